package com.valnevel.sd.stream;

import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.U32ArrayStream;

public class MetricStream extends U32ArrayStream {

	public MetricStream(StreamId id) {
		super(id, Encoding.Encoding_i32v);
	}

	public void reset(int min, int max, int resolution, int unit, int origin) {
		minimum(min);
		maximum(max);
		resolution(resolution);
		unit(unit);
		origin(origin);
	}

	private void put(int index, int v) {
		if (index < m_vector.size()) {
			m_vector.set(index, v);
		} else {
			m_vector.add(index, v);
		}
	}

	public void minimum(int v) {
		put(0, v);
	}

	public int minimum() {
		return m_vector.get(0);
	}
	
	public void maximum(int v) {
		put(1, v);
	}

	public int maximum() {
		return m_vector.get(1);
	}
	
	public void resolution(int v) {
		put(2, v);
	}

	public int resolution() {
		return m_vector.get(2);
	}
	
	public void unit(int v) {
		put(3, v);
	}

	public int unit() {
		return m_vector.get(3);
	}
	
	public void origin(int v) {
		put(4, v);
	}

	public int origin() {
		return m_vector.get(4);
	}
}
