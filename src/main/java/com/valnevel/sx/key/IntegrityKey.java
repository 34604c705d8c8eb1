/*
 * Base type and factory for integrity checkers on one stream of a StreamStore. Build maps an
 * IntegrityType to a subclass, each of which wraps a matching store-integrity helper. Callers then
 * use set to record integrity data and check to get an IntegrityStatus. A checker returned by
 * build is already bound to its store and id.
 */
package com.valnevel.sx.key;

import com.valnevel.sx.exception.IntegrityKeyNotSupportedException;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;

import java.security.NoSuchAlgorithmException;

public abstract class IntegrityKey {

	/**
	 * The type is read from the stored stream via StoreIntegrity.getIntegrityType before
	 * delegating, so it reflects what the stream already uses, not a caller's choice.
	 */
	public static IntegrityKey build(StreamStore store, StreamId id, byte[] key) throws IntegrityKeyNotSupportedException {
		return build(store, id, StoreIntegrity.getIntegrityType(id, store), key);
	}

	/**
	 * Only MD5MAC consumes key; every other case ignores it. NONE yields KeyNone, which is not
	 * tied to id. A null type makes the enum switch throw NullPointerException, and any enum
	 * constant without a case here reaches default and throws IntegrityKeyNotSupportedException.
	 */
	public static IntegrityKey build(StreamStore store, StreamId id, StoreIntegrity.IntegrityType type, byte[] key) throws IntegrityKeyNotSupportedException {
		IntegrityKey rval = null;
		switch (type) {
			case NONE: rval = new KeyNone(store); break;
			case MD5: rval = new KeyMD5(store, id); break;
			case MD5MAC: rval = new KeyMD5MAC(store, id, key); break;
			case SHA1: rval = new KeySHA1(store, id); break;
			case SHA224: rval = new KeySHA224(store, id); break;
			case SHA256: rval = new KeySHA256(store, id); break;
			case SHA384: rval = new KeySHA384(store, id); break;
			case SHA512: rval = new KeySHA512(store, id); break;
			default: throw new IntegrityKeyNotSupportedException();
		}
		return rval;
	}

	public IntegrityKey(StreamStore handle, StreamId id) {
	}
	/**
	 * Both abstract methods may throw NoSuchAlgorithmException and StreamStoreException, which
	 * implementations pass on from their helpers.
	 */
	public abstract void set() throws NoSuchAlgorithmException, StreamStoreException;
	public abstract StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException;
}
