/*
 * Keeps a set of render flags as a bit mask in one U32 stream of the given store, under the
 * render-hint identifier. set ORs a flag in and creates the stream on first use. clear(Hint)
 * removes one flag and deletes the stream once no bits remain. Every query fetches the stream
 * through modifyStream and treats a missing stream as a zero mask, so an absent stream and an
 * empty mask read the same.
 */
package com.valnevel.signature;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.stream.U32Stream;

public class RenderHint {

	/**
	 * Each value is a separate single bit, so hints combine freely in one mask; CrossOut plus Move
	 * gives 2 + 16 = 18.
	 */
	public enum Hint{
		Evaluation(1<<0),
		CrossOut(1<<1),
		Corrupt(1<<2),
		BadIntegrity(1<<3),
		Move(1<<4);
		private int value;

		Hint(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};
	
	private StreamStore sigStore;
	
	public RenderHint(StreamStore store){
		sigStore = store;
	}
	
	public void set(Hint h) throws StreamStoreException {
		U32Stream u32Stream = sigStore.modifyStream(StreamId.StreamId_sc_RenderHint, U32Stream.class);
		if (u32Stream != null){
			int existingHint = u32Stream.getValue();
			// The new flag is ORed into the stored mask, so flags already set stay set and setting
			// the same hint twice changes nothing.
			u32Stream.setValue(existingHint |= h.getValue());
		}
		else {
			u32Stream = new U32Stream(StreamId.StreamId_sc_RenderHint);
			u32Stream.setValue(h.getValue());
			sigStore.addStream(u32Stream);
		}
	}
	
	public void clear(Hint h) {
		U32Stream u32Stream = sigStore.modifyStream(StreamId.StreamId_sc_RenderHint, U32Stream.class);
		if (u32Stream != null){
			int existingHint = u32Stream.getValue();
			existingHint = existingHint&~h.getValue();
			// Deleting the stream instead of storing zero keeps it absent when empty, which
			// getHint and isSet already treat as no hints.
			if (existingHint == 0)
				sigStore.deleteStream(StreamId.StreamId_sc_RenderHint);
			else
				u32Stream.setValue(existingHint);
		}
	}
	
	public void clear() {
		// Removes every hint at once by dropping the whole stream; when no stream exists this does
		// nothing.
		if (sigStore.streamExists(StreamId.StreamId_sc_RenderHint) == true)
			sigStore.deleteStream(StreamId.StreamId_sc_RenderHint);
	}
	
	public boolean isSet(Hint h) {
		boolean isSet = false;
		U32Stream u32Stream = sigStore.modifyStream(StreamId.StreamId_sc_RenderHint, U32Stream.class);
		if (u32Stream != null){
			int existingHint = u32Stream.getValue();
			if((existingHint&h.getValue()) != 0) {
				isSet = true;
			}
		}
		return isSet;
	}
	
	public int getHint() {
		U32Stream u32Stream = sigStore.modifyStream(StreamId.StreamId_sc_RenderHint, U32Stream.class);
		if (u32Stream != null){
			return u32Stream.getValue();
		}
		else {
			return 0;
		}
		
	}
}
