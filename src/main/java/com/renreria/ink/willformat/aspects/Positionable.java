/*
 * Getter and setter pairs for an element's x and y position.
 */
package com.renreria.ink.willformat.aspects;

public interface Positionable {
    float getX();
    float getY();
    void setX(float x);
    void setY(float y);
}
