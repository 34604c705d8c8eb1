/*
 * Holds a local time and an offset. write emits the time as i64v and then the offset as i16. read
 * takes the offset only when the time is non-zero and exactly two bytes remain; otherwise offset
 * keeps its previous value.
 */
package com.valnevel.sd.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.Stream;

public class TimeStream extends Stream {

	long localTime;
	int offset;
	
	public TimeStream(StreamId streamId) {
		super(streamId);
	}

	@Override
	public void read(Importer importer) {
		
		if((localTime = importer.i64v()) != 0)
			if(importer.size() == 2)
				offset = importer.i16();
	}

	@Override
	public void write(Exporter exporter) {
		exporter.i64v(localTime);
		exporter.i16(offset);
	}
	
	public long getLocalTime() {
		return localTime;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public void reset(long t, int offset) {
		this.localTime = t;
		this.offset = offset;
	}

}
