/*
 * Stand-in for the renderer: brush, colour and width of the strokes; a NaN width takes the width
 * of each path point.
 */
package com.renreria.ink.rasterization;

public class StrokePaint {
    private StrokeBrush brush;
    private int color;
    private float width = Float.NaN;

    public void setStrokeBrush(StrokeBrush brush) {
        this.brush = brush;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    int getColor() {
        return color;
    }

    float getWidth() {
        return width;
    }
}
