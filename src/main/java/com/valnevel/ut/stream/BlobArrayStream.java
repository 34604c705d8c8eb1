/*
 * Holds an array of byte blobs and moves it through an Importer and Exporter in one layout: a
 * varint count, then for each blob a varint length followed by its bytes. read checks each count
 * and length against the importer's size() before allocating, so an out-of-range prefix throws
 * BlobArrayStreamException before any array of that size is created.
 */
package com.valnevel.ut.stream;

import com.valnevel.sd.exception.BlobArrayStreamException;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

public class BlobArrayStream extends Stream {

    /**
     * Null until read runs; write and setValue both need it already allocated.
     */
    private byte[][] value;

    public BlobArrayStream(StreamId id) {
        super(id);
    }

    @Override
    public void read(Importer importer) throws BlobArrayStreamException {
        int count = importer.i32v();
        // A count above size() is rejected; for example, with size() 2 a count of 3 throws.
        if (count < 0 || count > importer.size()) {
            throw new BlobArrayStreamException();
        }
        value = new byte[count][];
        for (int i = 0; i < count; i++) {
            int length = importer.i32v();
            if (length < 0 || importer.size() < length) {
                throw new BlobArrayStreamException();
            }

            value[i] = new byte[length];
            importer.blob(length, value[i]);
        }
    }

    @Override
    public void write(Exporter exporter) {
        exporter.i32v(value.length);
        for (int i = 0; i < value.length; i++) {
            exporter.i32v(value[i].length);
            // An empty blob adds only its zero length prefix.
            if (value[i].length > 0) {
                exporter.blob(value[i]);
            }
        }
    }

    /**
     * Fills slot index with all size() bytes of the importer; index must lie within the array that
     * read sized.
     */
    public void setValue(int index, Importer importer) {
        value[index] = new byte[importer.size()];
        importer.blob(importer.size(), value[index]);
    }
}
