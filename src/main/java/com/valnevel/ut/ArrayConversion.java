/*
 * Unboxes a list of Byte or Integer into a primitive array of the same length and order; a null
 * element throws NullPointerException at unboxing.
 */
package com.valnevel.ut;

import java.util.List;

public class ArrayConversion {
    public static byte[] toByteArray(List<Byte> list) {
        byte[] array = new byte[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
