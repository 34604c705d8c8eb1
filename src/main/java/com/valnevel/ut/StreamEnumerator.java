package com.valnevel.ut;

/**
 * Receives the id of each stream of a StreamStore, in store order.
 */
public interface StreamEnumerator {
    void setId(int id);
}
