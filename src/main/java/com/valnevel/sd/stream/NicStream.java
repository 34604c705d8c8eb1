/*
 * Holds a byte blob copied from an Exporter's buffer and turns it into text. The blob is read as a
 * run of records, each an i32v length followed by that many bytes. Each record prints as uppercase
 * two-digit hex, and records are joined by semicolons.
 */
package com.valnevel.sd.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.ImporterImpl;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.BlobStream;

public class NicStream extends BlobStream {

    public NicStream(StreamId streamId) {
        super(streamId);
    }

    public void reset(Exporter exporter) {
        // Each Exporter element is narrowed with byteValue, so only its low 8 bits are kept.
        byte[] b = new byte[exporter.m_vector.size()];
        for (int i = 0; i < b.length; ++i) {
            b[i] = exporter.m_vector.get(i).byteValue();
        }
        this.setValue(b);
    }

    public String asString() {
        final Importer importer = new ImporterImpl(getValue());
        StringBuilder sb = new StringBuilder(importer.size());
        boolean first = true;

        while (importer.size() > 0) {
            final int len = importer.i32v();
            // A length larger than the bytes left ends the loop, so a short final record is
            // dropped; with 3 bytes left and len 4, nothing more is appended.
            if (importer.size() >= len) {
                if (first)
                    first = false;
                else
                    sb.append(";");
                for (int i = 0; i < len; ++i) {
                    // A negative byte prints as its unsigned value, so -1 gives FF.
                    sb.append(String.format("%02X", importer.i8()));
                }
            } else {
                break;
            }
        }
        return sb.toString();
    }

}
