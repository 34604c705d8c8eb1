/*
 * Adapts a signature Key to the integrity-key factory. The static build method reads the key's
 * type and value and passes them, with the store and stream id, to IntegrityKey.build, which
 * chooses the concrete checker. BuildData bundles the Key with a default integrity type.
 */
package com.valnevel.sx;

import com.valnevel.sx.exception.IntegrityKeyNotSupportedException;
import com.valnevel.sx.key.IntegrityKey;
import com.valnevel.sx.sigcom.Key;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.integrity.StoreIntegrity;

public class AxKey extends IntegrityKey {

	public AxKey(StreamStore handle, StreamId id) {
		super(handle, id);
	}
	
	/**
	 * Holds the Key used by build together with an integrity type; the one-argument constructor
	 * fills that type with NONE.
	 */
	public static class BuildData {
		public Key key;
		public StoreIntegrity.IntegrityType defaultType;
		
		public BuildData(Key key) {
			this(key, StoreIntegrity.IntegrityType.NONE);
		}
		
		public BuildData(Key key, StoreIntegrity.IntegrityType defaultIntegrety) {
			this.key = key;
			defaultType = defaultIntegrety;
		}
	}
	
	/**
	 * Result is whichever IntegrityKey subclass the factory picks for buildData.key.getType(); a
	 * null buildData or key fails with NullPointerException before the factory runs, and an
	 * unhandled type raises IntegrityKeyNotSupportedException.
	 */
	public static IntegrityKey build(StreamStore store, StreamId id, BuildData buildData) throws IntegrityKeyNotSupportedException {
			return IntegrityKey.build(store, id, buildData.key.getType(), buildData.key.getvalue());
	}
	
	@Override
	public void set() {
	}

	@Override
	public StoreIntegrity.IntegrityStatus check()  {
		return null;
	}
}
