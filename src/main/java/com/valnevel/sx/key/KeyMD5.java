/*
 * MD5 integrity checker for one stream: the constructor binds a StoreIntegrityMD5 to the store and
 * id, and set and check hand over to it directly.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.integrity.StoreIntegrity;
import com.valnevel.ut.integrity.StoreIntegrityMD5;

import java.security.NoSuchAlgorithmException;

public class KeyMD5 extends IntegrityKey {
	/**
	 * Created once in the constructor and reused by every set and check call.
	 */
	private StoreIntegrityMD5 imd5;

	public KeyMD5(StreamStore handle, StreamId id) {
		super(handle, id);
		imd5 = new StoreIntegrityMD5(handle, id);
	}

	@Override
	public void set() throws NoSuchAlgorithmException, StreamStoreException {
		imd5.set();
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() throws NoSuchAlgorithmException, StreamStoreException {
		// Status comes straight from the MD5 helper; nothing is cached here.
		return imd5.check();
	}
}
