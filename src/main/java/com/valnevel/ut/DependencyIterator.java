/*
 * Walks an int array by index: reset binds an array and rewinds, isValid, getId and inc step
 * through it, and restart rewinds. Before the first reset the list is null, so isValid throws
 * NullPointerException.
 */
package com.valnevel.ut;

/*!
 * @brief helper to represent a list of dependencies
 *
 */
public class DependencyIterator {

    private int[] list;
    private int index;

    public DependencyIterator() {
        index = 0;
    }

    public boolean isValid() {
        return index < list.length;
    }

    public int getId() {
        return list[index];
    }

    public void inc() {
        ++index;
    }

    public void reset(int[] vector) {
        list = vector;
        index = 0;
    }

    public void restart() {
        index = 0;
    }
}
