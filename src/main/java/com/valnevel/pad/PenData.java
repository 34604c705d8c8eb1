package com.valnevel.pad;

/**
 * One pen sample: time in milliseconds, position in pixels, pressure 0..1 and whether the pen
 * touches the surface (sw). The last constructor flag (the pen is in range) is always true and
 * is not kept.
 */
public class PenData {
    private final long time;
    private final float x;
    private final float y;
    private final float pressure;
    private final boolean sw;

    public PenData(long time, float x, float y, float pressure, boolean sw, boolean rdy) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.sw = sw;
    }

    public long getTime() {
        return time;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPressure() {
        return pressure;
    }

    public boolean isSw() {
        return sw;
    }
}
