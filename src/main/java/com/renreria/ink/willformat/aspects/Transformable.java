/*
 * Gets and sets an element's transform as an Android Matrix.
 */
package com.renreria.ink.willformat.aspects;

import android.graphics.Matrix;

public interface Transformable {
    void setTransform(Matrix transform);
    Matrix getTransform();
}
