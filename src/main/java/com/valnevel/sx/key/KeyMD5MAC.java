/*
 * Keyed MD5 integrity checker: the constructor passes the store, stream id and key bytes to a
 * StoreIntegrityMD5MAC, and set and check simply call through to it.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegrityMD5MAC;

import java.security.NoSuchAlgorithmException;

public class KeyMD5MAC extends IntegrityKey {
	private StoreIntegrityMD5MAC imd5Mac;

	/**
	 * The key bytes go only to the helper; this is the one factory case that uses the key
	 * argument.
	 */
	public KeyMD5MAC(StreamStore handle, StreamId id, byte[] key) {
		super(handle, id);
		imd5Mac = new StoreIntegrityMD5MAC(handle, id, key);
	}

	@Override
	public void set() throws NoSuchAlgorithmException, StreamStoreException {
		imd5Mac.set();
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException {
		// Result and exceptions come unchanged from the MAC helper.
		return imd5Mac.check();
	}
}
