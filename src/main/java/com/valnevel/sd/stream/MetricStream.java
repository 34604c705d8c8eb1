/*
 * Stores five integers in fixed slots of an i32v-encoded array stream: minimum at 0, maximum at 1,
 * resolution at 2, unit at 3 and origin at 4. Setters write through setValue, while getters read
 * m_vector directly by slot.
 */
package com.valnevel.sd.stream;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.U32ArrayStream;

public class MetricStream extends U32ArrayStream {

	public MetricStream(StreamId id) {
		super(id, Encoding.Encoding_i32v);
	}

	/**
	 * Writes the slots in index order 0 to 4, one setter per slot.
	 */
	public void reset(int min, int max, int resolution, int unit, int origin) {
		minimum(min);
		maximum(max);
		resolution(resolution);
		unit(unit);
		origin(origin);
	}

	public void minimum(int v) {
		setValue(0, v);
	}

	public int minimum() {
		return m_vector.get(0);
	}
	
	public void maximum(int v) {
		setValue(1, v);
	}

	public int maximum() {
		return m_vector.get(1);
	}
	
	public void resolution(int v) {
		setValue(2, v);
	}

	public int resolution() {
		return m_vector.get(2);
	}
	
	public void unit(int v) {
		setValue(3, v);
	}

	public int unit() {
		return m_vector.get(3);
	}
	
	public void origin(int v) {
		setValue(4, v);
	}

	public int origin() {
		return m_vector.get(4);
	}
}
