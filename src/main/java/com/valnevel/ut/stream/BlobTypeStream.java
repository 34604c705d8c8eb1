/*
 * Puts a varint type in front of the BlobStream layout; a type of 0 means no length or payload
 * follows, so writing type 0 emits a single varint and reading it leaves the inherited value
 * untouched.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

public class BlobTypeStream extends BlobStream {

    private int type;
    public BlobTypeStream(StreamId id) {

        super(id);
    }

    @Override
    public void read(Importer importer) {

        type = importer.i32v();
        if (type != 0) {
            super.read(importer);
        }        
    }

    @Override
    public void write(Exporter exporter) {

        exporter.i32v(type);
        if (type != 0) {
            super.write(exporter);
        }        
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
