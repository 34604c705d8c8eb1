/*
 * Builds a binary blob in a growable byte list. Fixed-width integers are written little-endian,
 * variable-length integers use 7-bit groups, and strings carry a length-plus-one prefix. The
 * result can be read back with toByteArray, hashed with MD5, or appended to another Exporter.
 */
package com.valnevel.ut;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/*!
 * prepare data for export into binary blob
 *
 */
public class Exporter {
    public List<Byte> m_vector;

    public Exporter()
    {
        m_vector = new ArrayList<Byte>();
    }

    private <T extends Number> void unchecked_insert(byte[] val)
    {
        for(int i=0; i<val.length; ++i)
            m_vector.add(val[i]);
    }

    private <T extends Number> void unchecked_i8(T val)
    {
        // byteValue keeps only the low 8 bits, so the shifted calls in i16, i32 and i64 write
        // little-endian; i16(0x1234) gives 34 12.
        unchecked_i8(val.byteValue(),-1);
    }

    /**
     * A negative offset appends; otherwise the byte is inserted at that index and later bytes move
     * up.
     */
    private void unchecked_i8(byte val, int offset) {
        if(offset<0)
            m_vector.add(val);
        else
            m_vector.add(offset, val);
    }

    private <T extends Number> void unchecked_iv(T v)
    {
        // Worked example: 300 is written as 0xAC 0x02. A negative value is never above 0x7F, so
        // only its low byte is written.
        long vc = v.longValue();
        // 7 bits per byte, high bit marks a following byte
        while(vc>0x7F)
        {
            unchecked_i8(0x80 | (vc&0x7F));
            vc>>=7;
        }
        unchecked_i8(vc);
    }

    public void i8(short val) { unchecked_i8(val); }
    public void i8(byte val, int position) { unchecked_i8(val, position); }

    public void i16(int val) {
        unchecked_i8(val);
        unchecked_i8(val >> 8);
    }

    public void i32(long val) {
        unchecked_i8(val);
        unchecked_i8(val >> 8);
        unchecked_i8(val >> 16);
        unchecked_i8(val >> 24);
    }

    public void i64(long val) {
        unchecked_i8(val);
        unchecked_i8(val>>8);
        unchecked_i8(val>>16);
        unchecked_i8(val>>24);
        unchecked_i8(val>>32);
        unchecked_i8(val>>40);
        unchecked_i8(val>>48);
        unchecked_i8(val>>56);
    }

    public void i32v(int val) { unchecked_iv(val); }
    public void i64v(long val) { unchecked_iv(val); }

    public void f32(float val) { i32(Float.floatToIntBits(val)); }
    public void f64(double val) { i64(Double.doubleToLongBits(val)); }

    public void s8(String val)
    {
        // An empty string writes only a zero length.
        if(val.isEmpty())
        {
            i16(0);
            return;
        }
        int l = val.length();
        // Caps the length so that length + 1 still fits the 16-bit prefix: at most 65534 chars.
        if (l > (1<<16) - 2)
        {
            throw new RuntimeException("string too big for exporter");
        }
        ++l;
        // Each char is written as its low byte only, so "ab" becomes 03 00 61 62.
        i16((short)l);
        for (int i = 0; i < val.length(); ++i)
            unchecked_i8((short) val.charAt(i));
    }

    public <T extends Number> void blob(byte[] val)
    {
        unchecked_insert(val);
    }

    /**
     * MD5 of the bytes collected so far; returns null if MD5 is unavailable.
     */
    public byte[] getChecksum() {
        MessageDigest md5 = null;
        byte[] res = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            res = md5.digest(this.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            // Thrown on creating the MessageDigest with incorrect algo name
        }
        return res;
    }

    public byte[] toByteArray()
    {
        byte[] out_array = new byte[m_vector.size()];
        for(int i=0; i< m_vector.size(); ++i)
            out_array[i] = m_vector.get(i);
        return out_array;
    }

    /**
     * Appends the other exporter's bytes; the other exporter is left unchanged.
     */
    public void push(Exporter ex)
    {
        for(int i=0; i< ex.m_vector.size(); ++i)
            m_vector.add(ex.m_vector.get(i));
    }

    /**
     * Same prefix as s8, but each char takes 2 little-endian bytes: "A" becomes 02 00 41 00.
     */
    public void pushString(String str)
    {
        if(!str.isEmpty())
        {
            i16(str.length()+1);
            for(char c:str.toCharArray())
            {
                i16((short) c);
            }
        }
        else
            i16(0);
    }

    /**
     * Magnitude bits plus one sign bit: 5 needs 4, -5 needs 4, 1 needs 2, and 0 needs 1.
     */
    public static int bits_needed(int value)
    {
        if(value<0)
        {
            value=-value;
        }

        if(value==0)
            return 1; //0 takes one bit!

        int bitCount = 2; //sign bit and highest set bit
        while((value>>>=1) != 0)
            ++bitCount;
        return bitCount;
    }

}
