package com.valnevel.awt.compatibility;

/**
 * Integer point with public coordinates, in place of java.awt.Point (not on Android).
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
