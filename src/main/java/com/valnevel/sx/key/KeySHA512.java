/*
 * SHA-512 integrity checker for one stream: the constructor builds a StoreIntegritySHA512 for the
 * store and id, and set and check call it directly.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegritySHA512;

import java.security.NoSuchAlgorithmException;

public class KeySHA512 extends IntegrityKey {
	/**
	 * Built once per checker, so repeated set and check calls reuse the same helper.
	 */
	private StoreIntegritySHA512 iSha512;

	public KeySHA512(StreamStore handle, StreamId id) {
		super(handle, id);
		iSha512 = new StoreIntegritySHA512(handle, id);
	}

	@Override
	public void set() throws NoSuchAlgorithmException, StreamStoreException {
		iSha512.set();
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException {
		// Status and any exception come unchanged from the SHA-512 helper.
		return iSha512.check();
	}
}
