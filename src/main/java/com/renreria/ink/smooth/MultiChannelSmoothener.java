package com.renreria.ink.smooth;

import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * Moving average over the last few points of each enabled channel; other channels pass through.
 */
public class MultiChannelSmoothener {
    private static final int WINDOW = 4;

    private final int stride;
    private final boolean[] enabled;
    private final float[][] history;
    private int count;
    private FloatBuffer out = Utils.createNativeFloatBufferBySize(64);

    public MultiChannelSmoothener(int stride) {
        this.stride = stride;
        this.enabled = new boolean[stride];
        this.history = new float[stride][WINDOW];
    }

    public void enableChannel(int channel) {
        enabled[channel] = true;
    }

    /** Forgets the points of the previous stroke. */
    public void reset() {
        count = 0;
    }

    /**
     * Smooths size floats of points; the result has as many points. The average holds no point
     * back, so the last part of a stroke needs nothing more.
     */
    public SmoothingResult smooth(FloatBuffer points, int size, boolean last) {
        if (out.capacity() < size) {
            out = Utils.createNativeFloatBufferBySize(size);
        }
        for (int p = 0; p < size; p += stride) {
            int n = Math.min(count + 1, WINDOW);
            for (int c = 0; c < stride; c++) {
                float v = points.get(p + c);
                history[c][count % WINDOW] = v;
                if (enabled[c]) {
                    float sum = 0;
                    for (int i = 0; i < n; i++) {
                        sum += history[c][i];
                    }
                    v = sum / n;
                }
                out.put(p + c, v);
            }
            count++;
        }
        return new SmoothingResult(out, size);
    }

    public static class SmoothingResult {
        private final FloatBuffer points;
        private final int size;

        SmoothingResult(FloatBuffer points, int size) {
            this.points = points;
            this.size = size;
        }

        public FloatBuffer getSmoothedPoints() {
            return points;
        }

        public int getSize() {
            return size;
        }
    }
}
