/*
 * A fixed-size set of bits stored in a byte array, where bit id lives in byte id >> 3 at position
 * id & 7, least significant bit first.
 */
package com.valnevel.ut;

import java.util.Arrays;

/*!
 * @brief bit vector
 *
 */
public class BitVec {
    private int bits;
    private byte[] vector;

    public BitVec() {
    }

    public BitVec(int bits) {
        this.bits = bits;
        vector = new byte[getBytes()];
    }

    public void clear() {
        vector = new byte[getBytes()];
    }

    public void setAll() {
        // Also sets the padding bits past the last valid id in the final byte.
        Arrays.fill(vector, (byte) 0xff);
    }

    public void reset(int id) {
        // ids are not checked against bits: padding ids in the last byte are accepted, and ids
        // past the array throw ArrayIndexOutOfBoundsException.
        int slot = id >> 3;
        vector[slot] &= ~(1 << (id & 7));
    }

    public void set(int id) {
        int slot = id >> 3;
        vector[slot] |= (1 << (id & 7));
    }

    public boolean has(int id) {
        int slot = id >> 3;
        return (vector[slot] & (1 << (id & 7))) != 0;
    }

    public int getBits() {
        return bits;
    }

    public int getBytes() {
        // For example, 10 bits need 2 bytes.
        return (bits + 7) >> 3; // round up to whole bytes
    }
}
