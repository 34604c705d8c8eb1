/*
 * Blob-typed stream with no behaviour of its own; it only hands its identifier to the parent.
 */
package com.valnevel.sd.stream;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.BlobTypeStream;

public class HashStream extends BlobTypeStream{

	public HashStream(StreamId id) {
		super(id);
	}

}
