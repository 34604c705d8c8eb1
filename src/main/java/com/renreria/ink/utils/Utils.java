package com.renreria.ink.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Utils {
    /**
     * Direct float buffer in native byte order, as the native ink code reads it.
     */
    public static FloatBuffer createNativeFloatBufferBySize(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
