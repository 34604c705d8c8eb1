package com.valnevel.ut;

/*!
 * read data written by Exporter from a binary blob
 *
 */
public interface Importer {
    /** Next byte, signed. */
    byte i8();

    /** Little-endian 16 bits, sign-extended. */
    int i16();

    /** Little-endian 32 bits. */
    int i32();

    /** 7 bits per byte, low group first, high bit marks a following byte. */
    int i32v();

    long i64v();

    /** Bytes not yet read. */
    int size();

    /** Copies the next n bytes into dst. */
    void blob(int n, byte[] dst);

    /** Inverse of Exporter.pushString: i16 length plus 1 (0 for empty), then 16-bit chars. */
    String popString();
}
