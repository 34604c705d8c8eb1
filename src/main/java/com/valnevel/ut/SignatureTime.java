package com.valnevel.ut;

import com.valnevel.iso.ParseException;
import com.valnevel.sd.stream.MetricStream;
import com.valnevel.ut.stream.U32ArrayStream;

import java.util.List;

/**
 * Sample times of a captured signature, from the time header (ticks per second) and the time
 * data stream.
 */
public class SignatureTime {
    private final StreamStore store;

    public SignatureTime(StreamStore store) {
        this.store = store;
    }

    /**
     * Adds one entry per sample: seconds elapsed since the first sample.
     */
    public void getElapsedTimesSeconds(List<Double> out) throws ParseException {
        MetricStream header = store.getStream(StreamId.StreamId_sd_TimeHeader, MetricStream.class);
        U32ArrayStream data = store.getStream(StreamId.StreamId_sd_TimeData, U32ArrayStream.class);
        if (header == null || data == null || data.m_vector.isEmpty() || header.resolution() <= 0) {
            throw new ParseException("No time data");
        }
        int first = data.getValue(0);
        for (int i = 0; i < data.m_vector.size(); i++) {
            out.add((double) (data.getValue(i) - first) / header.resolution());
        }
    }
}
