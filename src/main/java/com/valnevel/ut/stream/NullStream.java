/*
 * A stream type with no content: read consumes no input and write emits no output, leaving only
 * the StreamId.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

public class NullStream extends Stream {

    public NullStream(StreamId id) {
        super(id);
    }

    @Override
    public void read(Importer importer) {

    }

    @Override
    public void write(Exporter exporter) {

    }
}
