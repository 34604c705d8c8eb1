/*
 * Getter and setter pairs for an element's width and height.
 */
package com.renreria.ink.willformat.aspects;

public interface Measurable {
    float getWidth();
    float getHeight();
    void setWidth(float width);
    void setHeight(float height);
}
