/*
 * Reads or writes bit fields of any width from 1 to 32, most significant bit first, through a
 * 32-bit window held in m_value. m_bits counts the bits still unread in the window (reading) or
 * still free in it (writing), and 32 means the window is empty. Reading pulls only the bytes a
 * field needs from the Importer. Writing emits all 4 bytes once the window is full, and flush
 * emits only the bytes that were started. An instance built on an Importer can only read, and one
 * built on an Exporter can only write.
 */
package com.valnevel.ut;

/*!
 * @brief local functionality to pack bits
 *
 */
public class BitPacker
{
    int m_bits;
    long m_value;
    Importer m_ar;
    Exporter m_ex;

    public BitPacker(Importer ar)
    {
        m_bits = 32;
        m_ar = ar;
    }

    public BitPacker(Exporter ex)
    {
        m_bits=32;
        m_ex = ex;
    }

    private void pop(int bits)
    {
        int val = (int)m_value;
        // Bits left in the partly used byte; only the rest must be fetched, and each new byte goes
        // to the position that matches how far the window is consumed.
        int b = m_bits&7;//open bits
        int bitstoread = bits-b;//bits to be read
        if(m_bits >= 32 && bitstoread>0)
        {
            val |= (m_ar.i8()&0xff)<<24;
            bitstoread-=8;
        }
        if(m_bits >= 24 && bitstoread>0)
        {
            val |= (m_ar.i8()&0xff)<<16;
            bitstoread-=8;
        }
        if(m_bits >= 16 && bitstoread>0)
        {
            val |= (m_ar.i8()&0xff)<<8;
            bitstoread-=8;
        }
        if(m_bits >= 8 && bitstoread>0)
        {
            val |= (m_ar.i8()&0xff);
        }
        m_value = val;
        m_value &= 0xffffffffL;
    }

    /**
     * Returns an unsigned field. Trace from an empty window, reading 5 bits twice: the first read
     * fetches one byte and returns its top 5 bits, leaving m_bits at 27; the second read has 3
     * bits left in that byte, fetches the next byte into bits 16 to 23, and returns bits 22 to 26.
     */
    public long i32l(int bits)
    {
        long bits_mask = 0xffffffffL;
        bits_mask >>= 32-bits;
        long high = 0;
        // When the field spans two words, the unread low bits of the current word become the high
        // part of the result, then a new word is started for the remaining bits.
        if(bits > m_bits)
        {
            pop(bits);
            bits -= m_bits;
            high = m_value << bits;
            high &= bits_mask;
            m_bits = 32;
            m_value = 0;
        }
        pop(bits);
        int shift = m_bits-bits;
        m_bits = shift;
        long val = (m_value>>shift);
        val &= bits_mask;
        val |= high;
        if(m_bits == 0) {
            m_bits = 32;
            m_value = 0;
        }
        return val;
    }

    public int i32(int bits)
    {
        long val = i32l(bits);
        // Sign extension: for a 5-bit field 11110 (30) the top bit is set, so the high bits are
        // filled with ones and the result is -2.
        if(val>>(bits-1)!=0)//sig bit set?
        {
            long bits_mask = 0xffffffffL;
            bits_mask >>= 32-bits;
            val |= ~bits_mask;
        }
        return (int)val;
    }

    public void push(int valueP, int bits)
    {
        long value = valueP;
        // Splits a value that does not fit: with 3 bits free and a 5-bit value 10110, the top 3
        // bits 101 complete the word and it is emitted, m_bits becomes 30, and the low 2 bits land
        // at the top of the new word.
        if(m_bits < bits)
        {
            long a = 0xffffffffL>>(32-m_bits);
            a &= (value>>(bits-m_bits));
            m_value |= a;
            push();
            m_bits -=(bits-32);
            m_value = value<<m_bits;
        }
        else
        {
            m_bits -=bits;
            long a = 0xffffffffL>>(32-bits);
            a &= value;
            a <<= m_bits;
            m_value |= a;
            if(m_bits == 0)
            {
                push();
                m_bits = 32;
                m_value = 0;
            }
        }
    }

    private void push()
    {
        // Emits the window's low 32 bits big-endian; higher bits left in m_value by the spill
        // shift are dropped here.
        m_ex.i8(to_short((m_value>>24)&0xff));
        m_ex.i8(to_short((m_value>>16)&0xff));
        m_ex.i8(to_short((m_value>>8)&0xff));
        m_ex.i8(to_short(m_value&0xff));
    }

    private short to_short(long v)
    {
        return (short)v;
    }

    public void flush()
    {
        // Only the bytes that hold written bits are emitted: with m_bits at 27, after a single
        // 5-bit push, exactly one byte is written.
        if(m_bits < 32)
            m_ex.i8(to_short(m_value>>24));
        if(m_bits < 24)
            m_ex.i8(to_short((m_value>>16)&0xff));
        if(m_bits < 16)
            m_ex.i8(to_short((m_value>>8)&0xff));
        if(m_bits < 8)
            m_ex.i8(to_short(m_value&0xff));
        reset();
    }

    public void reset()
    {
        m_bits=32;
        m_value=0;
    }
}
