package com.valnevel.awt.compatibility;

/**
 * Width and height with public fields, in place of java.awt.Dimension.
 */
public class Dimension {
    public int width;
    public int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
