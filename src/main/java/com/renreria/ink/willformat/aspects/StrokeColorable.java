/*
 * Accessors for an element's stroke colour, its RGB and opacity parts, and whether a stroke colour
 * is set.
 */
package com.renreria.ink.willformat.aspects;

public interface StrokeColorable {
    int getStrokeColor();
    void setStrokeColor(int color);
    int getStrokeColorRGB();
    void setStrokeColorRGB(int color);
    int getStrokeOpacity();
    void setStrokeOpacity(int opacity);
    boolean hasStrokeColor();
}
