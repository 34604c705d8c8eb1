/*
 * SHA-1 integrity checker for one stream: the constructor binds a StoreIntegritySHA1 to the store
 * and id, and set and check delegate to it unchanged.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegritySHA1;

import java.security.NoSuchAlgorithmException;

public class KeySHA1 extends IntegrityKey {
	/**
	 * Built once per checker, so repeated set and check calls reuse the same helper.
	 */
	private StoreIntegritySHA1 iSha1;

	public KeySHA1(StreamStore handle, StreamId id) {
		super(handle, id);
		iSha1 = new StoreIntegritySHA1(handle, id);
	}

	@Override
	public void set() throws NoSuchAlgorithmException, StreamStoreException {
		iSha1.set();
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException {
		// Status and any exception pass straight through from the SHA-1 helper.
		return iSha1.check();
	}
}
