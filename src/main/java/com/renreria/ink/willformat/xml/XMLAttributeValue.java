package com.renreria.ink.willformat.xml;

import android.graphics.Matrix;

/**
 * Mutable holder for one parsed attribute value, whose public fields are read directly by callers.
 */
public class XMLAttributeValue {
    public boolean parseSuccess;
    public int type;
    public int unit;
    public String strValue;
    public int intValue;
    public float floatValue;
    public Matrix matrix;
    public XMLAttributeValue[] array;

    /**
     * Resets the scalar fields to sentinels (unit 1, MIN_VALUE, NaN) for reuse, but matrix and
     * array keep their contents.
     */
    public void clear() {
        parseSuccess = false;
        type = 0;
        unit = 1;
        strValue = null;
        intValue = Integer.MIN_VALUE;
        floatValue = Float.NaN;
    }

    /**
     * Needs array to be set; copies each element's floatValue in order.
     */
    public float[] floatArray() {
        float[] floatArray = new float[array.length];
        for (int i = 0; i < floatArray.length; i++) {
            floatArray[i] = array[i].floatValue;
        }
        return floatArray;
    }

    public String[] stringArray() {
        String[] strArray = new String[array.length];
        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = array[i].strValue;
        }
        return strArray;
    }
}
