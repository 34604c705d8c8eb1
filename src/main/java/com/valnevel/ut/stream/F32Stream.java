/*
 * Holds a single float for a stream identified by a StreamId; read and write consume and emit
 * nothing.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

public class F32Stream extends Stream {

    private float value;

    public F32Stream(StreamId streamId) {
        super(streamId);
    }

    @Override
    public void read(Importer importer) {



    }

    @Override
    public void write(Exporter exporter) {


    }
}
