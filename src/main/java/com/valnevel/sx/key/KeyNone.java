/*
 * Checker for streams with no integrity scheme: nothing is recorded, and every check reports the
 * stream as lacking integrity data.
 */
package com.valnevel.sx.key;

import com.valnevel.ut.StreamStore;
import com.valnevel.ut.integrity.StoreIntegrity;

public class KeyNone extends IntegrityKey {
	
	public KeyNone(StreamStore handle) {
		// No stream id is needed because nothing is read or written.
		super(handle, null);
	}

	@Override
	public void set() {
		/* No-op */
	}

	@Override
	public StoreIntegrity.IntegrityStatus check() {
		// MISSING signals absent integrity data rather than a failed comparison.
		return StoreIntegrity.IntegrityStatus.MISSING;
	}
}
