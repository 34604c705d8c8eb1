/*
 * Encodes and decodes an int sequence as its count, its first value and the differences between
 * neighbours, bit-packed in runs. Each run starts with a signed counter and a difference: a
 * counter c of 0 or more means that difference repeats c + 1 times, and a counter of -n means the
 * difference is followed by n further literal differences. The counter and difference widths are
 * written as two bytes, followed by the byte length of the packed data.
 */
package com.valnevel.ut;

import java.util.List;

/*!
* @brief compression for values with a constant delta in between
*
*/
public class Delta {

    public static void deltaCompression(Importer ar, List<Integer> vec) {
        vec.clear();
        // Count 0 leaves the list empty, and count 1 yields only the first value.
        int count = ar.i32v();
        byte bits1;
        byte bits2;
        int s1;
        int s2;
        if (count > 0) {
            int val = ar.i32v();
            vec.add(val);
            if (count > 1) {
                bits1 = ar.i8();
                bits2 = ar.i8();
                // The packed byte length is read only to advance past it; the BitPacker reads the
                // bits that follow.
                int s = ar.i32v();
                BitPacker bp = new BitPacker(ar);
                s1 = 0;
                s2 = 0;
                for (int i = 1; i < count; ++i) {
                    if (s1 == 0) {
                        s1 = bp.i32(bits1);
                        s2 = bp.i32(bits2);
                    } else if (s1 > 0) {
                        --s1;
                    } else if (s1 < 0) {
                        s2 = bp.i32(bits2);
                        ++s1;
                    }
                    val += s2;
                    vec.add(val);
                }
            }
        }
    }

    /**
     * The second argument is used as the number of leading values to encode.
     */
    public static void deltaCompression(List<Integer> v, int offset, Exporter ex) {
        int[] array = new int[v.size()];
        for(int o = 0; o < v.size(); o++)
            array[o] = v.get(o);
        deltaCompression(array, offset, ex);
    }

    public static void deltaCompression(int[] v, int count, Exporter ex) {
        if (count == 0) {
            ex.i32v(0);
            return;
        }

        int [] delta = new int[count-1];
        int maxDiff = Integer.MIN_VALUE;
        int minDiff = Integer.MAX_VALUE;
        int fl = 0;
        int minfl = 0;
        int maxfl = 0;
        // First pass: collects every difference and tracks its min and max, plus the most negative
        // and most positive run counters, to size diffBits and countBits.
        for (int i = 0; i < count - 1; ++i) {
            int d = v[i + 1] - v[i];
            delta[i] = d;
            if (d < minDiff)
                minDiff = d;
            if (d > maxDiff)
                maxDiff = d;
            if (i != 0) {
                if (d == delta[i - 1]) {
                    ++fl;
                    if (fl <= 0) {
                        if (fl < minfl)
                            minfl = fl;
                        fl = 1;
                    }
                } else {
                    if (fl > 0) {
                        if (fl > maxfl)
                            maxfl = fl;
                        fl = 0;
                    } else
                        --fl;
                }
            }
        }

        if (fl > maxfl)
            maxfl = fl;
        if (fl < minfl)
            minfl = fl;

        // bits_needed includes a sign bit, so negative differences and counters round-trip through
        // BitPacker.i32.
        int diffBits = Exporter.bits_needed(minDiff);
        int b = Exporter.bits_needed(maxDiff);
        if (b > diffBits)
            diffBits = b;

        int countBits = Exporter.bits_needed(minfl);
        int countBits2 = Exporter.bits_needed(maxfl);
        if (countBits2 > countBits)
            countBits = countBits2;
        ex.i32v(count);
        ex.i32v(v[0]);
        if (count > 1) {
            ex.i8(to_short(countBits));
            ex.i8(to_short(diffBits));

            fl = 0;
            int start = 0;
            Exporter tmp = new Exporter();
            BitPacker bp = new BitPacker(tmp);
            int i;
            // Second pass, worked example: values 10, 15, 16, 17, 18 give differences 5, 1, 1, 1,
            // which are written as the runs (0, 5) and (2, 1), meaning 5 once, then 1 three times.
            for (i = 1; i < count - 1; ++i) {
                if (delta[i] == delta[i - 1]) {
                    if (fl < 0) {
                        // Closes the pending literal run before the repeat starts; fl + 1 keeps
                        // the counter equal to the number of literals after the first one.
                        bp.push(fl+1, countBits);
                        for (int k = start; k < i-1; ++k)
                            bp.push(delta[k], diffBits);
                        fl = 1;
                    } else
                        ++fl;
                } else {
                    if (fl > 0) {
                        bp.push(fl, countBits);
                        bp.push(delta[i - 1], diffBits);
                        fl = 0;
                        start = i;
                    } else
                        --fl;
                }
            }
            // Emits the run still open when the loop ends, covering the last difference.
            if (fl < 0) {
                bp.push(fl, countBits);
                for (int k = start; k < i; ++k)
                    bp.push(delta[k], diffBits);
            } else {
                bp.push(fl, countBits);
                bp.push(delta[i-1], diffBits);
            }
            bp.flush();
            // Packed bits go to a temporary Exporter first so their byte length can precede them.
            ex.i32v(tmp.m_vector.size());
            ex.push(tmp);
        }
    }

    private static short to_short(int v)
    {
        return (short)v;
    }

    /**
     * Widens without sign extension, so -1 becomes 4294967295.
     */
    public static long getUnsignedInt(int x) {
        return x & 0xffffffffL;
    }

    /**
     * Byte -1 becomes 255.
     */
    public static short toUnsignedByte(byte data){
        int i = (int)data & 0xFF;
        return (short)i;
    }
}
