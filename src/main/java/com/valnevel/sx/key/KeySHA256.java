/*
 * SHA-256 integrity checker for one stream: the constructor builds a StoreIntegritySHA256 for the
 * store and id, and set and check call it directly.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegritySHA256;

import java.security.NoSuchAlgorithmException;

public class KeySHA256 extends IntegrityKey {
	/**
	 * Built once per checker, so repeated set and check calls reuse the same helper.
	 */
	private StoreIntegritySHA256 iSha256;

	public KeySHA256(StreamStore handle, StreamId id) {
		super(handle, id);
		iSha256 = new StoreIntegritySHA256(handle, id);
	}

	@Override
	public void set() throws NoSuchAlgorithmException, StreamStoreException {
		iSha256.set();
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException {
		// Status and any exception come unchanged from the SHA-256 helper.
		return iSha256.check();
	}
}
