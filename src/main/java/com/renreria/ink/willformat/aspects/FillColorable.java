/*
 * Accessors for an element's fill colour, its RGB and opacity parts taken apart, and checks for
 * whether colour, opacity or a gradient is set.
 */
package com.renreria.ink.willformat.aspects;

public interface FillColorable {
    int getFillColor();
    void setFillColor(int color);
    int getFillColorRGB();
    void setFillColorRGB(int color);
    int getFillOpacity();
    void setFillOpacity(int opacity);
    boolean hasFillColor();
    boolean hasFillOpacity();
    boolean hasFillGradient();
}
