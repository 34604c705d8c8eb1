package com.renreria.ink.path;

import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Builds a stroke path as points of stride floats: x, y and the width. Points are added one part
 * at a time; the part may be smoothed before it joins the path.
 */
public abstract class PathBuilder {
    /** Point property driven by the input. */
    public enum PropertyName {
        Width
    }

    /** Curve that maps the normalised input (0..1) to the property range. */
    public enum PropertyFunction {
        Sigmoid
    }

    private static final int STRIDE = 3;

    private FloatBuffer path = Utils.createNativeFloatBufferBySize(256 * STRIDE);
    private int pathSize;
    private int lastUpdatePosition;
    private int addedPointsSize;
    private boolean finished;

    public int getStride() {
        return STRIDE;
    }

    /** Starts a new path. */
    protected void reset() {
        pathSize = 0;
        lastUpdatePosition = 0;
        addedPointsSize = 0;
        finished = false;
    }

    protected void setFinished() {
        finished = true;
    }

    protected void clearAdded() {
        addedPointsSize = 0;
    }

    /**
     * Appends size floats of part to the path.
     */
    public void addPathPart(FloatBuffer part, int size) {
        if (pathSize + size > path.capacity()) {
            FloatBuffer larger = Utils.createNativeFloatBufferBySize(Math.max(path.capacity() * 2, pathSize + size));
            for (int i = 0; i < pathSize; i++) {
                larger.put(i, path.get(i));
            }
            path = larger;
        }
        for (int i = 0; i < size; i++) {
            path.put(pathSize + i, part.get(i));
        }
        lastUpdatePosition = pathSize;
        addedPointsSize = size;
        pathSize += size;
    }

    public boolean hasFinished() {
        return finished;
    }

    public FloatBuffer getPathBuffer() {
        return path;
    }

    /** Floats in the path. */
    public int getPathSize() {
        return pathSize;
    }

    /** Float position where the last added part starts. */
    public int getPathLastUpdatePosition() {
        return lastUpdatePosition;
    }

    /** Floats added by the last part, 0 when the last point added nothing. */
    public int getAddedPointsSize() {
        return addedPointsSize;
    }
}
