package com.valnevel.awt.compatibility;

/**
 * Rectangle with public fields, in place of java.awt.Rectangle. The signature code stores the
 * right and bottom edges in width and height.
 */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle() {
    }

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
