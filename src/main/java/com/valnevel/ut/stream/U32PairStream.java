/*
 * Holds two integers written and read as two varints, value0 first and then value1. The
 * index-based accessors accept only 0 and 1 and throw IllegalArgumentException for any other
 * index, while the named getters and setters reach each field directly.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

public class U32PairStream extends Stream {

    private int value0;
    private int value1;

    public U32PairStream(StreamId id) {
        super(id);
    }

    @Override
    public void read(Importer importer) {
        this.value0 = importer.i32v();
        this.value1 = importer.i32v();
    }

    @Override
    public void write(Exporter exporter) {
        exporter.i32v(value0);
        exporter.i32v(value1);
    }

    /**
     * For example, index 2 or -1 throws instead of being ignored.
     */
    public void setValue(int index, int value) {

        if (index == 0) {
            value0 = value;
        } else  if (index == 1){
            value1 = value;
        } else {
            throw new IllegalArgumentException("Index out of range");
        }
    }

    public int getValue(int index) {

        if (index == 0) {
            return value0;
        } else  if (index == 1){
            return value1;
        } else {
            throw new IllegalArgumentException("Index out of range");
        }
    }

    public int getValue0() {
        return value0;
    }

    public int getValue1() {
        return value1;
    }

    public void setValue0(int value0) {
        this.value0 = value0;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }
}
