/*
 * Holds one string whose reading and writing are handed entirely to Utf8.read and Utf8.write, so
 * the byte layout is whatever that helper defines for the importer and exporter.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.Utf8;

public class Utf8Stream extends Stream {

    private String value;
    public Utf8Stream(StreamId id) {
        super(id);

    }


    @Override
    public void read(Importer importer) {
        value = Utf8.read(importer);
    }

    @Override
    public void write(Exporter exporter) {

        Utf8.write(value, exporter);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
