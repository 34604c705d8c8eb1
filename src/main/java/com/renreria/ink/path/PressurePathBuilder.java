package com.renreria.ink.path;

import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Path builder whose point width follows the pen pressure.
 */
public class PressurePathBuilder extends PathBuilder {
    private float minPressure = 0f;
    private float maxPressure = 1f;
    private float movementThreshold;
    private float minWidth = 1f;
    private float maxWidth = 1f;
    private float initialWidth = Float.NaN;
    private float finalWidth = Float.NaN;
    private float functionParameter = 1f;
    private boolean flip;

    private final FloatBuffer part = Utils.createNativeFloatBufferBySize(3);
    private int partSize;
    private float lastX;
    private float lastY;

    public void setNormalizationConfig(float minPressure, float maxPressure) {
        this.minPressure = minPressure;
        this.maxPressure = maxPressure;
    }

    /** Moves shorter than this distance (pixels) add no point. */
    public void setMovementThreshold(float movementThreshold) {
        this.movementThreshold = movementThreshold;
    }

    /**
     * Width ranges from minValue (no pressure) to maxValue (full pressure); initial and final
     * values, when not NaN, replace the width of the first and the last point; flip inverts the
     * mapping.
     */
    public void setPropertyConfig(PropertyName name, float minValue, float maxValue, float initialValue,
                                  float finalValue, PropertyFunction function, float functionParameter, boolean flip) {
        this.minWidth = minValue;
        this.maxWidth = maxValue;
        this.initialWidth = initialValue;
        this.finalWidth = finalValue;
        this.functionParameter = functionParameter;
        this.flip = flip;
    }

    /**
     * Adds a point and returns the new part (x, y, width); getPathPartSize() tells its floats, 0
     * when a move stayed under the threshold.
     */
    public FloatBuffer addPoint(PathUtils.Phase phase, float x, float y, float pressure) {
        partSize = 0;
        clearAdded();
        if (phase == PathUtils.Phase.BEGIN) {
            reset();
        } else if (phase == PathUtils.Phase.MOVE && Math.hypot(x - lastX, y - lastY) < movementThreshold) {
            return part;
        }
        float width = width(pressure);
        if (phase == PathUtils.Phase.BEGIN && !Float.isNaN(initialWidth)) {
            width = initialWidth;
        } else if (phase == PathUtils.Phase.END && !Float.isNaN(finalWidth)) {
            width = finalWidth;
        }
        part.put(0, x).put(1, y).put(2, width);
        partSize = getStride();
        lastX = x;
        lastY = y;
        if (phase == PathUtils.Phase.END) {
            setFinished();
        }
        return part;
    }

    public int getPathPartSize() {
        return partSize;
    }

    private float width(float pressure) {
        float range = maxPressure - minPressure;
        float p = range > 0 ? (pressure - minPressure) / range : 1f;
        p = Math.max(0f, Math.min(1f, p));
        // Sigmoid: logistic curve centred on 0.5, scaled so that 0 and 1 map to 0 and 1.
        double k = 6 * functionParameter;
        double lo = 1 / (1 + Math.exp(k * 0.5));
        double hi = 1 / (1 + Math.exp(-k * 0.5));
        p = (float) ((1 / (1 + Math.exp(-k * (p - 0.5))) - lo) / (hi - lo));
        if (flip) {
            p = 1 - p;
        }
        return minWidth + (maxWidth - minWidth) * p;
    }
}
