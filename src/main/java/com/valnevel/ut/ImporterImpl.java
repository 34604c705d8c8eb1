/*
 * Reads little-endian and varint values in order from a byte array through one cursor, pos, that
 * every read advances; all numeric reads go through i8, so running past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.valnevel.ut;

/**
 * Importer over a byte array. data is the whole buffer, read from the start.
 */
public class ImporterImpl implements Importer {
    final byte[] data;
    private int pos;

    public ImporterImpl(byte[] data) {
        this.data = data;
    }

    public static Importer getImporter(byte[] data) {
        return new ImporterImpl(data);
    }

    @Override
    public byte i8() {
        return data[pos++];
    }

    @Override
    public int i16() {
        int lo = i8() & 0xff;
        // Only the high byte keeps its sign: bytes 0x00,0x80 give -32768.
        return (short) (lo | (i8() << 8));
    }

    @Override
    public int i32() {
        int v = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            v |= (i8() & 0xff) << shift;
        }
        return v;
    }

    @Override
    public int i32v() {
        return (int) i64v();
    }

    @Override
    public long i64v() {
        long v = 0;
        int shift = 0;
        byte b;
        do {
            b = i8();
            // Each byte adds 7 bits at the next position: 0xAC,0x02 gives 44 + (2 << 7) = 300.
            v |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    @Override
    public int size() {
        return data.length - pos;
    }

    @Override
    public void blob(int n, byte[] dst) {
        System.arraycopy(data, pos, dst, 0, n);
        pos += n;
    }

    @Override
    public String popString() {
        int length = i16() & 0xffff;
        StringBuilder sb = new StringBuilder();
        // Starting at 1 skips the extra count, so a length of 0 or 1 gives an empty string.
        for (int i = 1; i < length; i++) {
            sb.append((char) i16());
        }
        return sb.toString();
    }
}
