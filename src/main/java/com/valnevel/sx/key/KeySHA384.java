/*
 * SHA-384 integrity checker for one stream: the constructor builds a StoreIntegritySHA384 for the
 * store and id, and set and check call it directly.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegritySHA384;

import java.security.NoSuchAlgorithmException;

public class KeySHA384 extends IntegrityKey {
	/**
	 * Built once per checker, so repeated set and check calls reuse the same helper.
	 */
	private StoreIntegritySHA384 iSha384;

	public KeySHA384(StreamStore handle, StreamId id) {
		super(handle, id);
		iSha384 = new StoreIntegritySHA384(handle, id);
	}

	@Override
	public void set() throws NoSuchAlgorithmException, StreamStoreException {
		iSha384.set();
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException {
		// Status and any exception come unchanged from the SHA-384 helper.
		return iSha384.check();
	}
}
