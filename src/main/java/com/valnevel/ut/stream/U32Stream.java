/*
 * Stores one int that read takes from and write gives to the varint form of Importer and Exporter;
 * it is 0 until read or set.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

public class U32Stream extends Stream {

    private int value;

    public U32Stream(StreamId id) {
        super(id);
    }

    @Override
    public void read(Importer importer) {
        value = importer.i32v();
    }

    @Override
    public void write(Exporter exporter) {
        exporter.i32v(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
