/*
 * Serializes a rate, a delta and a list of long pairs. write emits rate, delta and count as i32v.
 * For a non-empty list it then writes two bytes giving the bit widths needed for the largest first
 * and second values, then bit-packs every pair at those widths. read takes the same fields back in
 * the same order and rebuilds the list. reset must run before value, because value inserts into
 * the list that reset creates.
 */
package com.valnevel.sd.stream;

import com.valnevel.ut.BitPacker;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class TimeIndexStream extends Stream {

	public List<Pair<Long, Long>> m_vector;

	private long m_delta;

	private long m_rate;

	public TimeIndexStream(StreamId streamId) {
		super(streamId);
	}

	@Override
	public void read(Importer importer) {
		m_delta = 0;
		m_rate = 0;

		m_rate = importer.i32v();
		m_delta = importer.i32v();

		int size = importer.i32v();
		m_vector = new ArrayList<Pair<Long, Long>>();

		// An empty list carries no width bytes, so read skips them too and stays aligned with what
		// write produced.
		if (size > 0) {
			byte c = importer.i8();
			byte r = importer.i8();

			BitPacker bp = new BitPacker(importer);

			for (int i = 0; i < size; ++i) {
				Pair<Long, Long> pair = new Pair<Long, Long>();

				// First is read with i32 and widened to long, second with i32l, each at the width
				// read above.
				pair.setFirst((long) bp.i32(c));

				pair.setSecond(bp.i32l(r));

				m_vector.add(pair);
			}

		}
	}

	@Override
	public void write(Exporter exporter) {
		exporter.i32v((int) m_rate);
		exporter.i32v((int) m_delta);
		int size = m_vector.size();
		exporter.i32v(size);

		if (size > 0) {
			// Both maxima start at 0, so the widths come from the largest non-negative values in
			// the list.
			long c = 0;
			long r = 0;
			for (int i = 0; i < size; ++i) {
				Pair<Long, Long> pair = m_vector.get(i);

				if (pair.getFirst() > c) {
					c = pair.getFirst();
				}

				if (pair.getSecond() > r) {
					r = pair.getSecond();
				}
			}

			// Both maxima are narrowed to int before bits_needed sizes them, matching the int
			// values pushed below.
			c = Exporter.bits_needed((int) c);
			r = Exporter.bits_needed((int) r);

			exporter.i8((short) c);
			exporter.i8((short) r);

			BitPacker bp = new BitPacker(exporter);

			for (int i = 0; i < size; ++i) {
				Pair<Long, Long> pair = m_vector.get(i);

				bp.push(pair.getFirst().intValue(), (int) c);

				bp.push(pair.getSecond().intValue(), (int) r);

			}

			bp.flush();
		}
	}

	public void reset(int size, int rate, int delta) {
		m_vector = new ArrayList<Pair<Long, Long>>(size);

		m_rate = rate;

		m_delta = delta;
	}

	public void value(int i, int first, long second) {
		Pair<Long, Long> pair = new Pair<Long, Long>(Long.valueOf(first), Long.valueOf(second));
		// List.add(i, ...) shifts later entries right; i must lie between 0 and the current size,
		// or it throws IndexOutOfBoundsException.
		m_vector.add(i, pair);
	}

	public long delta() {
		return m_delta;
	}

	public long rate() {
		return m_rate;
	}

	/**
	 * Non-static inner holder, so a Pair can only be made through a TimeIndexStream instance; the
	 * no-arg constructor leaves both fields null until they are set.
	 */
	public class Pair<F, S> {

		public Pair() {
		}

		public Pair(F f, S s) {
			this.first = f;
			this.second = s;
		}

		public F getFirst() {
			return first;
		}

		public S getSecond() {
			return second;
		}

		public void setFirst(F first) {
			this.first = first;
		}

		public void setSecond(S second) {
			this.second = second;
		}

		private F first;
		private S second;
	}

}
