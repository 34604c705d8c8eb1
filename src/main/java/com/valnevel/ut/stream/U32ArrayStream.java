/*
 * Holds a list of integers and writes it under one of three encodings, whose varint code comes
 * first. Code 0 writes a varint count and then fixed-width i32 values, code 1 a varint count and
 * then varint values, and code 2 hands the list to Delta. read replaces both the list contents and
 * the encoding with what the input declares, so a later write reuses the encoding that was read.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Delta;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

import java.util.ArrayList;
import java.util.List;

public class U32ArrayStream extends Stream {

    private Encoding m_encoding;
    /**
     * Public and mutable; callers may change it directly, alongside setValue and value.
     */
    public List<Integer> m_vector;

    public U32ArrayStream(StreamId id) {
        this(id, Encoding.Encoding_i32);
    }

    public U32ArrayStream(StreamId id, Encoding encoding) {
        this(id, encoding, 0);
    }

    public U32ArrayStream(StreamId id, Encoding encoding, int size) {

        super(id);

        this.m_encoding = encoding;
        if (size > 0) {
            m_vector = new ArrayList<Integer>();
        } else {
            m_vector = new ArrayList<Integer>(size);
        }
    }

    @Override
    public void read(Importer importer) {
        // Cleared first so that a repeated read does not append to an earlier result.
        m_vector.clear();

        m_encoding = Encoding.getEncoding(importer.i32v());

        switch (m_encoding) {

        case Encoding_i32:
            for (int i = 0, count = importer.i32v(); i < count; ++i) {
                m_vector.add(importer.i32());
            }
            break;
        case Encoding_i32v:
            for (int i = 0, count = importer.i32v(); i < count; ++i) {
                m_vector.add(importer.i32v());
            }
            break;
        case Encoding_delta:
            // Delta reads the values from the importer into m_vector.
            Delta.deltaCompression(importer, m_vector);
            break;
        default:
            throw new RuntimeException("invalid value for encoding in Stream_i32array::archive(Importer)");
        }
    }

    @Override
    public void write(Exporter exporter) {
        exporter.i32v(this.m_encoding.value);

        switch (m_encoding) {

        case Encoding_i32:
            exporter.i32v(m_vector.size());
            for (int i = 0; i < m_vector.size(); ++i) {
                exporter.i32(m_vector.get(i));
            }
            break;
        case Encoding_i32v:
            exporter.i32v(m_vector.size());
            for (int i = 0; i < m_vector.size(); ++i) {
                exporter.i32v(m_vector.get(i));
            }
            break;
        case Encoding_delta:
            // Writes the whole list, using its current size.
            Delta.deltaCompression(m_vector, m_vector.size(), exporter);
            break;
        default:
            throw new RuntimeException("invalid value for encoding in Stream_i32array::archive(Exporter)");
        }
    }

    /**
     * Discards all values and starts an empty list with room for size entries.
     */
    public void reset(int size) {

        m_vector = new ArrayList<Integer>(size);
    }

    /**
     * Overwrites an index inside the list; an index equal to the size appends (size 3, index 3),
     * while a larger index makes ArrayList.add throw IndexOutOfBoundsException.
     */
    public void setValue(int index, int value) {
        if (index < m_vector.size()) {
            m_vector.set(index, value);
        } else {
            m_vector.add(index, value);
        }
    }

    public void setValue(int value) {
        m_vector.add(value);
    }

    public int getValue(int index) {
        return m_vector.get(index);
    }

    /**
     * Same effect as setValue(int): appends to the end.
     */
    public void value(int value) {

        m_vector.add(value);
    }

    public Encoding getEncoding() {
        return m_encoding;
    }

    public void setEncoding(Encoding encoding) {
        this.m_encoding = encoding;
    }

    public enum Encoding {
        Encoding_i32(0), Encoding_i32v(1), Encoding_delta(2);

        private int value;

        private Encoding(int value) {
            this.value = value;
        }

        /**
         * Maps a wire code back to its constant; any code other than 0, 1 or 2 yields null.
         */
        public static Encoding getEncoding(int value) {

            Encoding encoding = null;
            switch (value) {
            case 0:
                encoding = Encoding_i32;
                break;
            case 1:
                encoding = Encoding_i32v;
                break;
            case 2:
                encoding = Encoding_delta;
                break;
            default:
                break;
            }

            return encoding;
        }
    }
}
