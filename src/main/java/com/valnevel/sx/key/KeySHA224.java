/*
 * SHA-224 integrity checker for one stream: the constructor builds a StoreIntegritySHA224 for the
 * store and id, and set and check call it directly.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegritySHA224;

import java.security.NoSuchAlgorithmException;

public class KeySHA224 extends IntegrityKey {
	/**
	 * Built once per checker, so repeated set and check calls reuse the same helper.
	 */
	private StoreIntegritySHA224 iSha224;

	public KeySHA224(StreamStore handle, StreamId id) {
		super(handle, id);
		iSha224 = new StoreIntegritySHA224(handle, id);
	}

	@Override
	public void set() throws NoSuchAlgorithmException, StreamStoreException {
		iSha224.set();
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException {
		// Status and any exception come unchanged from the SHA-224 helper.
		return iSha224.check();
	}
}
