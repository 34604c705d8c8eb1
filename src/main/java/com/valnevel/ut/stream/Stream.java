/*
 * Base for every stream kind: each carries a StreamId fixed at construction and an optional
 * StreamStore set afterwards, and each subclass defines read and write for its own layout.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamException;

public abstract class Stream {

    private StreamId id;
    /**
     * Null until setStore is called; DependencyStream uses it to validate references while
     * reading.
     */
    private StreamStore store;
    public abstract void read(Importer importer) throws StreamException;
    public abstract void write(Exporter exporter);

    public Stream(StreamId id) {
        this.id = id;
    }

    public StreamId getId() {
        return id;
    }

    public StreamStore getStore() {
        return store;
    }

    public void setStore(StreamStore store) {
        this.store = store;
    }
}
