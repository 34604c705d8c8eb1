/*
 * Delta-encoded array stream in which each stored value packs an index shifted left by one, with a
 * down flag in bit 0.
 */
package com.valnevel.sd.stream;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.U32ArrayStream;

public class StrokeStream extends U32ArrayStream {

    public StrokeStream(StreamId streamId) {
        super(streamId, Encoding.Encoding_delta);
    }

    public boolean isDown(int i) {
        return (m_vector.get(i) & 1) != 0;
    }

    public void value(boolean isDown, int index) {
        // For example, index 5 with isDown true stores 11; getValue then returns 5 and isDown
        // reports true.
        setValue((index << 1) | (isDown ? 1 : 0));
    }

    @Override
    public int getValue(int idx) {
        return super.getValue(idx) >> 1;
    }
}
