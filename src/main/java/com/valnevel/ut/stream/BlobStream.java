/*
 * Holds one byte array encoded as a varint length followed by the raw bytes. A zero or negative
 * length on read leaves an empty array, and setValue(Exporter) takes the exporter's accumulated
 * bytes as the new payload.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

public class BlobStream extends Stream {

    private byte[] value;
    public BlobStream(StreamId id) {
        super(id);
    }

    @Override
    public void read(Importer importer) {
        int count = importer.i32v();
        if (count > 0) {
            this.value = new byte[count];
            // The payload is copied only when the importer's size() equals the declared length.
            if (importer.size() == count) {
                importer.blob(count, this.value);
            }
        } else {
            this.value = new byte[0];
        }
    }

    @Override
    public void write(Exporter exporter) {
        exporter.i32v(value.length);
        exporter.blob(value);
    }

    public void setValue(Exporter exporter) {
        value = exporter.toByteArray();
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
