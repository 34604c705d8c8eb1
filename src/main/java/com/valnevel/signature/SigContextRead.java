/*
 * Reads signing context from a stream store by identifier. Why, who, where, digitizer, driver and
 * OS text come from UTF-8 streams, the time from a time stream, the hash from a hash stream and
 * network data from a nic stream. Each reader looks up its stream with getStream. Every reader
 * except nic returns null when its stream is absent; nic returns an empty string instead.
 */
package com.valnevel.signature;

import com.valnevel.sd.stream.HashStream;
import com.valnevel.sd.stream.NicStream;
import com.valnevel.sd.stream.TimeStream;
import com.valnevel.sx.sigcom.Hash;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.stream.Utf8Stream;

public class SigContextRead {

    private StreamStore store;

    public SigContextRead(final StreamStore store) {
        // A null store is rejected up front, so no lookup below has to check it.
        if (store == null) {
            throw new IllegalArgumentException("Invalid store");
        }
        this.store = store;
    }

    public String why() {
        return get(StreamId.StreamId_sd_Why);
    }

    public String who() {
        return get(StreamId.StreamId_sd_Who);
    }

    public String where() {
        return get(StreamId.StreamId_sd_Where);
    }

    /**
     * Inner class, so instances come from a reader object, as when does.
     */
    public class TimeInfo {
        public long localTime;
        public int offset;

        public TimeInfo(long localTime, int offset) {
            this.localTime = localTime;
            this.offset = offset;
        }
    }

    public TimeInfo when() {
        final TimeStream timeStream = store.getStream(StreamId.StreamId_sd_When, TimeStream.class);
        return null != timeStream ? new TimeInfo(timeStream.getLocalTime(), timeStream.getOffset()) : null;
    }

    public Hash what() {
        final HashStream hashStream = store.getStream(StreamId.StreamId_sd_What, HashStream.class);
        Hash hash = null;
        if (null != hashStream) {
            hash = new Hash();
            // The stored numeric type is mapped back to an integrity type before the raw hash
            // bytes are attached.
            hash.setType(StoreIntegrity.IntegrityType.getType(hashStream.getType()));
            hash.setHash(hashStream.getValue());
        }
        return hash;
    }

    public String digitizer() {
        return get(StreamId.StreamId_sd_Digitizer);
    }

    public String driver() {
        return get(StreamId.StreamId_sd_Driver);
    }

    public String machineOS() {
        return get(StreamId.StreamId_sd_MachineOS);
    }

    public String nic() {
        final NicStream nic = store.getStream(StreamId.StreamId_sd_Nic, NicStream.class);
        // asString renders the blob as hex records joined by semicolons.
        return null != nic ? nic.asString() : "";
    }

    /**
     * Shared lookup for every text field; a missing stream gives null rather than an empty string.
     */
    private String get(StreamId streamId) {
        final Utf8Stream data = store.getStream(streamId, Utf8Stream.class);
        return null != data ? data.getValue() : null;
    }

}
