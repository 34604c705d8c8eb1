/*
 * Writes signing context into a stream store. Text fields go through set: null or empty text
 * deletes the stream, and any other text updates the UTF-8 stream modifyStream finds or else adds
 * a new one. setWhat applies the same pattern to the hash stream, storing the integrity type's
 * numeric value and the hash bytes. It deletes that stream when the hash is null or its type is
 * NONE. Because each setter reuses an existing stream before creating one, a second call updates
 * the stream already there.
 */
package com.valnevel.signature;

import com.valnevel.sd.stream.HashStream;
import com.valnevel.sx.sigcom.Hash;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.stream.Utf8Stream;

import java.security.NoSuchAlgorithmException;

public class SigContextWrite {

    private StreamStore store;

    public SigContextWrite(final StreamStore store) {
        // A null store is rejected here, so the setters never check it.
        if (store == null) {
            throw new IllegalArgumentException("Invalid store");
        }
        this.store = store;
    }

    public void setWhy(final String why) throws StreamStoreException {
        set(why, StreamId.StreamId_sd_Why);
    }

    public void setWho(final String who) throws StreamStoreException {
        set(who, StreamId.StreamId_sd_Who);
    }

    public void setWhere(final String where) throws StreamStoreException {
        set(where, StreamId.StreamId_sd_Where);
    }

    public void setWhat(final Hash hash) throws NoSuchAlgorithmException, StreamStoreException {
        // A null hash and a hash of type NONE both mean remove the stored hash.
        if (null != hash && hash.getType() != StoreIntegrity.IntegrityType.NONE) {
            // Type and bytes are written together in both branches, so the stream never keeps a
            // type from one hash with the bytes of another.
            final HashStream hashStream = store.modifyStream(StreamId.StreamId_sd_What, HashStream.class);
            if (null != hashStream) {
                hashStream.setType(hash.getType().getValue());
                hashStream.setValue(hash.getHash());
            } else {
                final HashStream newHashStream = new HashStream(StreamId.StreamId_sd_What);
                newHashStream.setType(hash.getType().getValue());
                newHashStream.setValue(hash.getHash());
                store.addStream(newHashStream);
            }
        } else {
            store.deleteStream(StreamId.StreamId_sd_What);
        }
    }

    public void setEsealUrl(final String url) {

	}

	public void setEsealImg(final byte[] img) {

	}

	public void setEsealDsp() {

	}

	public void setEsealUpdate() {

	}

    private void set(String value, StreamId streamId) throws StreamStoreException {
        // Empty text counts as absent, so setWho("") removes the who stream just as null does.
        if (value == null || value.isEmpty())
            store.deleteStream(streamId);
        else {
            final Utf8Stream currentStream;
            currentStream = store.modifyStream(streamId, Utf8Stream.class);
            if (currentStream != null) {
                currentStream.setValue(value);
            } else {
                final Utf8Stream newStream = new Utf8Stream(streamId);
                newStream.setValue(value);
                store.addStream(newStream);
            }
        }
    }

}
