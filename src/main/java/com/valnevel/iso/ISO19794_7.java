/*
 * Converts pen-signature data between a StreamStore of named channel streams and the ISO19794-7
 * binary record, in both directions. write() checks which header/data stream pairs exist and
 * builds a channel-inclusion bitmask. It then emits one channel description per included channel,
 * highest bit first, and then the samples interleaved point by point through an ISOExporter. For
 * import, BDB.read parses the bytes into ChannelDescriptions and SamplePoints, and
 * isoToStreamStore then turns that parsed BDB into header, data and metadata streams. Both
 * directions share the 16-bit scaling-value encoding, a 5-bit biased exponent with an 11-bit
 * mantissa.
 */
package com.valnevel.iso;

import com.renreria.signature.sdk.AdditionalImportIsoData;
import com.valnevel.sd.Types;
import com.valnevel.sd.stream.MetricStream;
import com.valnevel.sd.stream.StrokeStream;
import com.valnevel.sd.stream.TimeStream;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.SignatureTime;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.stream.U32ArrayStream;
import com.valnevel.ut.stream.Utf8Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ISO19794_7
{
	/**
	 * Preamble flags of a channel description. ChannelDescription.read walks them from 0x80 down,
	 * so values[0] holds scaling, values[1] the minimum and values[2] the maximum. Every set flag
	 * except constant, linear-removed and RFU is followed by one 16-bit value.
	 */
	public static final int channel_description_preamble_scaling_value                = (byte)0x80 ; //(=b10000000)
	public static final int channel_description_preamble_maximum_possible_channel_value = 0x20 ; //(=b00100000)
	public static final int channel_description_preamble_minimum_possible_channel_value = 0x40 ; //(=b01000000)
	public static final int channel_description_preamble_constant_value              = 0x04 ; //(=b00000100)
	public static final int channel_description_preamble_linear_component_removed    = 0x02 ; //(=b00000010)

	public static final int channel_description_preamble_mean_value_of_channel_values       = 0x10 ;
	public static final int channel_description_preamble_standard_deviation_of_channel_values = 0x08 ;
	public static final int channel_description_preamble_RFU                               = 0x01 ;

	/**
	 * One bit per channel, X highest. Channel descriptions and per-sample values are written and
	 * read in this bit order, highest bit first, so BDB.read maps bit 15 to
	 * channel_descriptions[0] and bit 0 to channel_descriptions[15].
	 */
	public static final int channel_inclusion_field_X = 0x8000 ; //(=b1000000000000000)
	public static final int channel_inclusion_field_Y = 0x4000 ; //(=b0100000000000000)
	public static final int channel_inclusion_field_Z = 0x2000 ; //(=b0010000000000000)
	public static final int channel_inclusion_field_VX = 0x1000 ; //(=b0001000000000000)
	public static final int channel_inclusion_field_VY = 0x0800 ; //(=b0000100000000000)
	public static final int channel_inclusion_field_AX = 0x0400 ; //(=b0000010000000000)
	public static final int channel_inclusion_field_AY = 0x0200 ; //(=b0000001000000000)
	public static final int channel_inclusion_field_T = 0x0100 ; //(=b0000000100000000)
	public static final int channel_inclusion_field_DT = 0x0080 ; //(=b0000000010000000)
	public static final int channel_inclusion_field_F = 0x0040 ; //(=b0000000001000000)
	public static final int channel_inclusion_field_S = 0x0020 ; //(=b0000000000100000)
	public static final int channel_inclusion_field_TX = 0x0010 ; //(=b0000000000010000)
	public static final int channel_inclusion_field_TY = 0x0008 ; //(=b0000000000001000)
	public static final int channel_inclusion_field_Az = 0x0004 ; //(=b0000000000000100)
	public static final int channel_inclusion_field_El = 0x0002 ; //(=b0000000000000010)
	public static final int channel_inclusion_field_R = 0x0001 ; //(=b0000000000000001)

	/**
	 * Both 4-byte arrays must match the input exactly in BDB.read or parsing stops with a
	 * ParseException.
	 */
	public static final byte [] BDB_format_identifer       = new byte[] {'S','D','I',0x00};
	public static final byte [] BDB_version_number         = new byte[] {' ', '1', '0', 0x00};
	/**
	 * BDB.read checks this same top bit of the body preamble to decide whether a 16-bit length and
	 * extended data bytes follow the samples.
	 */
	public static final byte body_preamble_extended_data   = (byte)0x80;


	/**
	 * Packs value as 2^e * (1 + m/2048): e plus a bias of 16 goes in bits 11-15, and m, rounded to
	 * nearest, goes in bits 0-10. For example, 10000 gives e = 13 and 10000/8192 = 1.220703125, so
	 * m = 452 and the result is 452 | (29 << 11) = 59844. This method does no range check; callers
	 * use encode_scaling_value for that.
	 */
	public static int encode_scaling_value_checked(double value)
	{
		int log_2 = (int)Math.floor(Math.log(value)/Math.log(2));
		int man = (int)((value * Math.pow(2,-log_2) - 1.0) * 2048 + 0.5 );

		log_2 += 0x10;
		int ret = (man & 0x7ff) | (( (log_2) & 0x01f) << 11);

		return ret;
	}

	public static boolean is_scaling_value_out_of_bounds(double f)
	{
		// The bounds are the smallest and largest values the 5-bit biased exponent and 11-bit
		// mantissa can hold: 2^-16 has exponent field 0, and 65520 = 2^15 * (1 + 2047/2048) has
		// exponent field 31. Zero and negatives fall below the lower bound.
		return f < Math.pow(2, -16) || f > 65520;
	}

	public static int encode_scaling_value(double f) throws ParseException
	{
		if (is_scaling_value_out_of_bounds(f))
		{
			throw new ParseException("ISO19794-7 scaling value exceeds bounds");
		}

		return encode_scaling_value_checked(f);
	}


	/**
	 * Inverse of encode_scaling_value_checked. For example, 59844 gives exponent field 29 - 16 =
	 * 13 and mantissa 452, so (1 + 452/2048) * 8192 = 10000.
	 */
	public static double decode_scaling_value(int value)
	{
		int log_2 = ((value & 0xf800) >> 11) - 0x10;
		int man = value & 0x07ff;
		return (1.0 + ((double)man / 2048)) * (Math.pow(2, log_2));
	}

	/**
	 * Each per-channel list is filled by its encode*Channel call while that channel's description
	 * is written. The lists are then read back together to interleave the sample body, so all
	 * channel descriptions precede every sample value.
	 */
	public static void write (StreamStore _streams, Exporter exp) throws ParseException
	{
		List <Integer> xs = new ArrayList<Integer>();
		List <Integer> ys = new ArrayList<Integer>();
		List <Integer> ts = new ArrayList<Integer>();
		List <Integer> fs = new ArrayList<Integer>();
		List <Integer> azs = new ArrayList<Integer>();
		List <Integer> els = new ArrayList<Integer>();
		List <Short> ss = new ArrayList<Short>();

		ISOExporter m_stream = new ISOExporter(exp);

		m_stream.push(BDB_format_identifer);
		m_stream.push(BDB_version_number);

		int channelInclusion = 0;
		// A channel is included only when both its header stream and its data stream exist. Time
		// is the exception: it also accepts an index stream in place of the data stream.
		if (_streams.streamExists(StreamId.StreamId_sd_XposHeader) && _streams.streamExists(StreamId.StreamId_sd_XposData))
		{
			channelInclusion = channel_inclusion_field_X;
		}

		if (_streams.streamExists(StreamId.StreamId_sd_YposHeader) && _streams.streamExists(StreamId.StreamId_sd_YposData))
		{
			channelInclusion |= channel_inclusion_field_Y;
		}

		if (_streams.streamExists(StreamId.StreamId_sd_TimeHeader)
				&& (_streams.streamExists(StreamId.StreamId_sd_TimeData)
				|| _streams.streamExists(StreamId.StreamId_sd_TimeIndex))
				)
		{
			channelInclusion |= channel_inclusion_field_T;
		}

		if (_streams.streamExists(StreamId.StreamId_sd_PresHeader) && _streams.streamExists(StreamId.StreamId_sd_PresData))
		{
			channelInclusion |= channel_inclusion_field_F;
		}

		if (_streams.streamExists(StreamId.StreamId_sd_StroData)  )
		{
			channelInclusion |= channel_inclusion_field_S;
		}

		if (_streams.streamExists(StreamId.StreamId_sd_OrieHeader) && _streams.streamExists(StreamId.StreamId_sd_OrieData))
		{
			channelInclusion |= channel_inclusion_field_Az;
		}
		if (_streams.streamExists(StreamId.StreamId_sd_TiltHeader) && _streams.streamExists(StreamId.StreamId_sd_TiltData))
		{
			channelInclusion |= channel_inclusion_field_El;
		}

		// The inclusion mask must be written before the descriptions, because a reader uses it to
		// know which descriptions follow.
		m_stream.push_16(channelInclusion);

		// Descriptions go out in descending bit order (X, Y, T, F, S, Az, El), matching the loop
		// in BDB.read that reads them from bit 15 downward.
		if ((channelInclusion & channel_inclusion_field_X) != 0)
		{
			encodeXChannel(m_stream, _streams, xs);
		}

		if ((channelInclusion & channel_inclusion_field_Y) != 0)
		{
			encodeYChannel(m_stream, _streams, ys);
		}

		if ((channelInclusion & channel_inclusion_field_T) != 0)
		{
			encodeTChannel(m_stream, _streams, ts);
		}

		if ((channelInclusion & channel_inclusion_field_F) != 0)
		{
			encodeFChannel(m_stream, _streams, fs);
		}

		if ((channelInclusion & channel_inclusion_field_S) != 0)
		{
			encodeSChannel(m_stream, _streams, ss);
		}

		if ((channelInclusion & channel_inclusion_field_Az) != 0)
		{
			encodeAZChannel(m_stream, _streams, azs);
		}

		if ((channelInclusion & channel_inclusion_field_El) != 0)
		{
			encodeElChannel(m_stream, _streams, els);
		}

		m_stream.push_8((short)0); //reserved
		m_stream.push_8((short)0); //body preamble

		// The point count is taken from the X list alone. Without an X channel the count is 0 and
		// no samples are written; other lists shorter than X just omit their value for the later
		// points.
		int sample_points = xs.size();

		// The count is written as a 24-bit field, so at most 16777215 points fit.
		if (sample_points > 0xffffff)
		{
			throw new ParseException("x's out of range");
		}

		m_stream.push_24(sample_points);

		// Each point writes its channels in the same fixed order as the descriptions. The stroke
		// channel is one byte and every other channel is two bytes, as BDB.read_sample_point
		// expects.
		for (int i = 0; i < sample_points; i++)
		{
			if (xs.size() > i)
			{
				m_stream.push_16(xs.get(i));
			}
			if (ys.size() > i)
			{
				m_stream.push_16(ys.get(i));
			}
			if (ts.size() > i)
			{
				m_stream.push_16(ts.get(i));
			}
			if (fs.size() > i)
			{
				m_stream.push_16(fs.get(i));
			}
			if (ss.size() > i)
			{
				m_stream.push_8(ss.get(i));
			}
			if (azs.size() > i)
			{
				m_stream.push_16(azs.get(i));
			}
			if (els.size() > i)
			{
				m_stream.push_16(els.get(i));
			}
		}
	}

	/**
	 * The pressure description carries minimum and maximum but no scaling value. Samples are
	 * copied unchanged from the pressure data stream.
	 */
	private static void encodeFChannel(ISOExporter m_stream, StreamStore _streams_, List<Integer> out)
	{
		m_stream.push_8((short)(channel_description_preamble_minimum_possible_channel_value | channel_description_preamble_maximum_possible_channel_value));
		MetricStream s = _streams_.getStream(StreamId.StreamId_sd_PresHeader, MetricStream.class);
		U32ArrayStream ms = _streams_.getStream(StreamId.StreamId_sd_PresData, U32ArrayStream.class);

		int min;
		int max;
		// Limits that fit 16 bits are written as they are. Otherwise both are scaled so the
		// maximum becomes 65535; for example, max 100000 and min 5000 give a scale of 0.65535, so
		// min 3276 and max 65535.
		if (s.maximum() < 65536)
		{
			min = s.minimum() & 0xffff;
			max = s.maximum() & 0xffff;
		}
		else
		{
			//bad it doesn't fit, but we have to do something
			double scale = (double)65535 / (double)s.maximum();
			min = (int)((double)s.minimum() * scale);
			max = (int)((double)s.maximum() * scale);
		}

		m_stream.push_16(min);
		m_stream.push_16(max);

		for (int i=0; i < ms.m_vector.size(); i++)
		{
			out.add(ms.getValue(i));
		}
	}

	private static void encodeTChannel(ISOExporter m_stream, StreamStore _streams_, List<Integer> out) throws ParseException
	{
		// SignatureTime builds elapsed seconds from the stream store's time streams. The last
		// entry is taken as the largest, so an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		SignatureTime st = new SignatureTime(_streams_);

		List<Double> tss = new ArrayList<>();
		st.getElapsedTimesSeconds(tss);
		double max = (double)tss.get(tss.size() - 1);

		double scale;
		// Picks ticks per second so the last timestamp stays under 65536. For example, 3.2 s uses
		// 10000 and gives 32000, and 40 s uses 1000 and gives 40000; longer signatures use
		// 65535/max.
		if (max < 6.5536)
		{
			scale = (double)10000;
		}
		else if (max < 65.536)
		{
			scale = (double)1000;
		}
		else
		{
			//bad it doesn't fit, but we have to do something
			scale = (double)65535 / max;
		}

		m_stream.push_8((short)(channel_description_preamble_scaling_value));
		// encode_scaling_value throws ParseException when the derived scale falls outside its
		// bounds, for example with a very long signature.
		m_stream.push_16(encode_scaling_value(scale));

		for (int i = 0; i < tss.size(); i++)
		{
			out.add((int)((double)tss.get(i) * scale));
		}
	}

	private static void encodeAZChannel(ISOExporter m_stream, StreamStore _streams_, List<Integer> out) throws ParseException
	{
		MetricStream s = _streams_.getStream(StreamId.StreamId_sd_OrieHeader, MetricStream.class);
		U32ArrayStream os = _streams_.getStream(StreamId.StreamId_sd_OrieData, U32ArrayStream.class);

		// Only a circle-unit orientation is encoded. For any other unit, nothing is pushed and out
		// stays empty.
		if (s.unit() == Types.unit_t.u_circle.getValue())
		{
			int min_offset = 0;
			// A minimum above the maximum marks a range that wraps past zero, so values are
			// shifted down by the minimum. Results that go negative are moved up by one
			// resolution, treating resolution as units per full turn.
			if  (s.minimum() > s.maximum() )
			{
				min_offset = -s.minimum() ;
			}
			// scale is source units per hundredth of a degree, so dividing gives hundredths of a
			// degree. For example, resolution 3600 gives scale 0.1 and maps raw 900 to 9000.
			double scale = (double)s.resolution() / (double)36000;
			m_stream.push_8((short)(channel_description_preamble_scaling_value));
			m_stream.push_16(encode_scaling_value(scale));

			for (int i=0; i < os.m_vector.size(); i++)
			{
				int val = os.getValue(i) + min_offset;
				if (val < 0)
				{
					val += s.resolution();
				}
				out.add((int)((double)val / scale));

			}
		}
	}

	private static void encodeElChannel(ISOExporter m_stream, StreamStore _streams_, List<Integer> out) throws ParseException
	{
		MetricStream s = _streams_.getStream(StreamId.StreamId_sd_TiltHeader, MetricStream.class);
		U32ArrayStream es = _streams_.getStream(StreamId.StreamId_sd_TiltData, U32ArrayStream.class);

		// Only circle-unit tilt is encoded. Other units push nothing and leave out empty.
		if (s.unit() == Types.unit_t.u_circle.getValue())
		{
			// The extra division by 4 makes the output 400 steps per degree, the same factor
			// written as the scaling value. For example, resolution 3600 gives scale 0.025 and
			// maps raw 90 to 3600.
			double scale = (double)s.resolution() / (double) 36000;
			scale /= 4;
			m_stream.push_8((short)(channel_description_preamble_scaling_value));
			m_stream.push_16(encode_scaling_value(400.0));

			for (int i=0; i < es.m_vector.size(); i++)
			{
				// Negative tilt readings are clamped to 0 before scaling.
				int val = es.getValue(i);
				if (val < 0)
				{
					val = 0;
				}
				out.add((int)((double)(val) / scale));
			}
		}
	}

	private static void encodeSChannel(ISOExporter m_stream, StreamStore _streams_, List<Short> out)
	{
		StrokeStream ss = _streams_.getStream(StreamId.StreamId_sd_StroData, StrokeStream.class);

		// The stroke description has an empty preamble, so no description values follow it. Each
		// sample becomes 1 while the pen is down and 0 otherwise, written as one byte.
		m_stream.push_8((short)0);

		for (int i=0; i < ss.m_vector.size(); i++)
		{
			out.add((short) (ss.isDown(i) ? 1 : 0));
		}
	}

	private static void encodeXYChannel(ISOExporter m_stream, StreamStore _streams_,
										StreamId headerId, StreamId dataId, List<Integer> out) throws ParseException
	{
		// The header's minimum and maximum bound the raw data. Coordinates are kept in a signed
		// 16-bit span offset by 0x8000, so a maximum above 32767 forces a shrink factor.
		MetricStream s = _streams_.getStream(headerId, MetricStream.class);
		U32ArrayStream xs = _streams_.getStream(dataId, U32ArrayStream.class);

		int ominX = s.minimum();
		int ominY = s.maximum();

		int origin = s.origin();

		double scale_val = 1; /* based on scale above - we may have to scale */

		int scale = (1 << 15) - 1;

		// For example, a maximum of 65534 gives scale_val = 32767/65534 = 0.5, so every value and
		// limit is halved.
		if (ominY > scale)
		{
			scale_val = (double)scale / (double)ominY;
		}

		//we know that the max will be scale
		m_stream.push_8((short)(channel_description_preamble_minimum_possible_channel_value | channel_description_preamble_maximum_possible_channel_value | channel_description_preamble_scaling_value));

		double converted_min = ominX * scale_val;
		double converted_max = ominY * scale_val;


		int unit = s.unit();
		double scaling;
		// The scaling value is source units per millimetre: resolution/1000 for metre-based
		// headers and resolution/25.4 for inch-based ones, times any shrink factor. Any other unit
		// yields 0, which encode_scaling_value rejects with a ParseException.
		if (unit == Types.unit_t.u_metre.getValue())
		{
			scaling = (s.resolution() / (double)1000);
			scaling *= scale_val;
		}
		else if (unit == Types.unit_t.u_inch.getValue())
		{
			scaling = (s.resolution() / 25.4);
			scaling *= scale_val;
		}
		else
		{
			scaling = 0;
		}
		m_stream.push_16(encode_scaling_value(scaling));

		//if the span out of our range we will have to re-scale. tough luck.
		m_stream.push_16((int)(converted_min + 0x8000));
		m_stream.push_16((int)(converted_max + 0x8000));


		for (int i=0; i < xs.m_vector.size(); i++)
		{
			int val = xs.getValue(i);
			// A non-zero origin mirrors the value inside [minimum, maximum]. For example, min 0,
			// max 20000 and raw 5000 give 15000, which is then written as 15000 + 32768 = 47768.
			if (origin != 0)
			{
				//flip the axis within its range
				val = ominY - (val - ominX );
			}
			if (scale_val != 1)
			{
				// The compound assignment truncates the scaled product back to int.
				val *= scale_val;
			}
			val += 0x8000;
			out.add(val);
		}
	}

	/**
	 * X and Y share one encoder and differ only in which header/data stream pair they read.
	 */
	private static void encodeXChannel(ISOExporter m_stream, StreamStore _streams, List<Integer> out) throws ParseException
	{
		encodeXYChannel(m_stream, _streams, StreamId.StreamId_sd_XposHeader, StreamId.StreamId_sd_XposData, out);
	}

	private static void encodeYChannel(ISOExporter m_stream, StreamStore _streams, List<Integer> out) throws ParseException
	{
		encodeXYChannel(m_stream, _streams, StreamId.StreamId_sd_YposHeader, StreamId.StreamId_sd_YposData, out);
	}

	/**
	 * Holds one decoded record point. Fields stay 0 for channels that are absent or flagged
	 * constant, because read_sample_point sets only what it reads.
	 */
	public static class SamplePoint
	{
		private int X;
		private int Y;
		private int Z;
		private int VX;
		private int VY;
		private int AX;
		private int AY;
		private int T;
		private int DT;
		private int F;
		private short S;
		private int TX;
		private int TY;
		private int Az;
		private int El;
		private int R;

		public void clear()
		{
			X = 0 ;
			Y = 0 ;
			Z = 0 ;
			VX = 0 ;
			VY = 0 ;
			AX = 0 ;
			AY = 0 ;
			T = 0 ;
			DT = 0 ;
			F = 0 ;
			S = 0 ;
			TX = 0 ;
			TY = 0 ;
			Az = 0 ;
			El = 0 ;
			R = 0 ;
		}
	}


	/**
	 * Requires both X and Y plus at least one time channel (T or DT), and checks this before
	 * adding anything to the store. The optional metadata streams go in first, then the driver
	 * tag, then X, Y, time, pressure and stroke. StreamStoreException is rethrown as
	 * ParseException so callers handle a single exception type.
	 */
	public static void isoToStreamStore(BDB bdb, StreamStore ss, AdditionalImportIsoData metadata) throws ParseException
	{
		if ((bdb.channel_inclusion_field & (channel_inclusion_field_X | channel_inclusion_field_Y)) != (channel_inclusion_field_X | channel_inclusion_field_Y) ||
				(bdb.channel_inclusion_field & (channel_inclusion_field_T | channel_inclusion_field_DT)) == 0)
		{
			throw new ParseException("BDB does not contain the necessary channel inclusion fields");
		}

		try {
			if (metadata != null) {
				// who and why are skipped when null or empty; when is skipped only when null.
				if (metadata.getWho() != null && !metadata.getWho().isEmpty()) {
					addWho(ss, metadata.getWho());
				}

				if (metadata.getWhy() != null && !metadata.getWhy().isEmpty()) {
					addWhy(ss, metadata.getWhy());
				}

				if (metadata.getWhen() != null) {
					addWhen(ss, metadata.getWhen());
				}
			}

			addDriver(ss);

			addX(ss, bdb);
			addY(ss, bdb);
			addTime(ss, bdb);
			addPres(ss, bdb);
			addStro(ss, bdb);
		}
		catch (StreamStoreException e)
		{
			throw new ParseException("ISO19794-7 stream store error: " + e.getMessage());
		}
	}

	private static void addDriver(StreamStore ss) throws StreamStoreException {
		Utf8Stream s = new Utf8Stream(StreamId.StreamId_sd_Driver);
		s.setValue("2.2 ;" + "ISO19794-7;");
		ss.addStream(s);
	}


	private static void addWho(StreamStore ss, String who) throws StreamStoreException
	{
		Utf8Stream s = new Utf8Stream(StreamId.StreamId_sd_Who);
		s.setValue(who);
		ss.addStream(s);
	}


	private static void addWhy(StreamStore ss, String why) throws StreamStoreException
	{
		Utf8Stream s = new Utf8Stream(StreamId.StreamId_sd_Why);
		s.setValue(why);
		ss.addStream(s);
	}


	/**
	 * Stores local wall-clock seconds together with the zone offset in minutes, both from the JVM
	 * default time zone at that instant. For example, at UTC+1 the offset is 3600000 ms, which
	 * adds 3600 s and records 60 minutes.
	 */
	private static void addWhen(StreamStore ss, Date when) throws StreamStoreException
	{
		TimeZone tz = TimeZone.getDefault();
		long timeInMLSecs = when.getTime();

		long offsets = tz.getOffset(timeInMLSecs);
		long timeInSecs = (timeInMLSecs + offsets) / 1000;

		int offsetInMins = (int) (offsets / 60000);

		TimeStream ts = new TimeStream(StreamId.StreamId_sd_When);
		ts.reset(timeInSecs, offsetInMins);

		ss.addStream(ts);
	}

	private static void addXY(StreamStore ss, BDB bdb, int channelID, boolean isX, StreamId metricStreamId, StreamId dataStreamId) throws StreamStoreException, ParseException {

		// The channel's scaling value is required here: scaling_value() throws ParseException when
		// the record has none.
		ChannelDescription channelDescription = bdb.channel_descriptions[channelID];
		double scale = channelDescription.scaling_value();
		// Scans the decoded signed samples for their minimum and maximum. With no samples, minX
		// stays 32767 and is then reset to 0 below.
		int minX = 32767;
		int maxX = -32768;
		for (SamplePoint _x: bdb.sample_points) {
			int v = isX ? _x.X : _x.Y;
			if (v < minX) {
				minX = v;
			}

			if (v > maxX) {
				maxX = v;
			}
		}

		//only a negative minimum shifts the coordinates
		if (minX >= 0) {
			minX = 0;
		}

		MetricStream xpos = new MetricStream(metricStreamId);
		// The output uses a resolution of 1000000 per metre, that is micrometres. Dividing by the
		// record's units per millimetre and multiplying by 1000 converts to that resolution; for
		// example, scale 10 and sample 250 give 25000.
		int resolution = 1000000;
		int type = Types.unit_t.u_metre.getValue();

		int minX_ = 0;
		int maxX_ = 0;
		int pressure_minimum = 0;


		if ((channelDescription.preamble & ISO19794_7.channel_description_preamble_minimum_possible_channel_value) != 0) {
			// The header limits are used only when their preamble flags are set, otherwise they
			// stay 0. values[1] and values[2] are raw unsigned fields, so 32768 is taken off to
			// match the signed samples.
			minX_ = (int)((((double)(channelDescription.values[1] + minX - 32768) / scale) * 1000));
		}

		if ((channelDescription.preamble & ISO19794_7.channel_description_preamble_maximum_possible_channel_value) != 0) {
			maxX_ = (int)((((double)(channelDescription.values[2] + minX - 32768) / scale) * 1000));
		}

		xpos.reset(minX_, maxX_, resolution, type, pressure_minimum);
		ss.addStream(xpos);

		// Values are added in sample order, one per point.
		U32ArrayStream xposAvailable = new U32ArrayStream(dataStreamId, U32ArrayStream.Encoding.Encoding_delta);
		for (SamplePoint _x: bdb.sample_points) {
			xposAvailable.setValue((int)((double)((isX ? _x.X : _x.Y) + minX) / scale * 1000));
		}
		ss.addStream(xposAvailable);
	}

	private static void addX(StreamStore ss, BDB bdb) throws StreamStoreException, ParseException {
		addXY(ss, bdb, 0, true, StreamId.StreamId_sd_XposHeader, StreamId.StreamId_sd_XposData);

	}

	private static void addY(StreamStore ss, BDB bdb) throws StreamStoreException, ParseException {
		addXY(ss, bdb, 1, false, StreamId.StreamId_sd_YposHeader, StreamId.StreamId_sd_YposData);

	}


	private static void addTime(StreamStore ss, BDB bdb) throws StreamStoreException, ParseException
	{
		// T takes precedence when both time channels are present; DT is used only when T is
		// absent.
		if ((bdb.channel_inclusion_field & ISO19794_7.channel_inclusion_field_T) != 0)
		{
			addT(ss, bdb);
		}
		else
		{
			addDT(ss, bdb);
		}
	}

	private static void addT(StreamStore ss, BDB bdb) throws StreamStoreException, ParseException {
		ChannelDescription cd = bdb.getChannelDescription(ISO19794_7.channel_inclusion_field_T);
		double scale = cd.scaling_value();

		MetricStream timeStamps = new MetricStream(StreamId.StreamId_sd_TimeHeader);
		// The time header declares 10000 units per second with limits of 0. Each raw T is divided
		// by its scaling value (ticks per second) and multiplied by 10000; for example, scale 1000
		// and T 1234 give 12340.
		timeStamps.reset(0, 0, 10000, Types.unit_t.u_second.getValue(), 0);
		ss.addStream(timeStamps);

		U32ArrayStream timeStampsAvailable = new U32ArrayStream(StreamId.StreamId_sd_TimeData, U32ArrayStream.Encoding.Encoding_delta);
		for (SamplePoint _x : bdb.sample_points) {
			timeStampsAvailable.setValue((int)((double)_x.T / scale * 10000));
		}
		ss.addStream(timeStampsAvailable);
	}


	/**
	 * The DT description is looked up, which throws when DT is not present. Every path then ends
	 * in a ParseException, so DT-only records cannot be imported.
	 */
	private static void addDT(StreamStore ss, BDB bdb) throws ParseException {
		bdb.getChannelDescription(ISO19794_7.channel_inclusion_field_DT);

		throw new ParseException("DT not impl");
	}

	private static void addPres(StreamStore ss, BDB bdb) throws StreamStoreException, ParseException {
		//can have min, max or constant values for pressure
		if ((bdb.channel_inclusion_field & ISO19794_7.channel_inclusion_field_F) == 0) {
			return;
		}
		ChannelDescription cd = bdb.getChannelDescription(ISO19794_7.channel_inclusion_field_F);
		// The call is made only for its exception, and a missing scaling value is ignored. The
		// scale is not applied, and pressure samples are stored in their raw units.
		try {
			cd.scaling_value();
		}
		catch(ParseException e)
		{
			// a scaling value is optional for pressure
		}
		int preamble_mask = (ISO19794_7.channel_description_preamble_minimum_possible_channel_value | ISO19794_7.channel_description_preamble_maximum_possible_channel_value);

		int pressure_minimum = 65535;
		int pressure_max = 0;
		// Unless both limit flags are present, the limits start at the 16-bit extremes and are
		// narrowed by scanning every sample. Any flagged limit then overrides the scanned value.
		if ((cd.preamble & preamble_mask) != (ISO19794_7.channel_description_preamble_minimum_possible_channel_value | ISO19794_7.channel_description_preamble_maximum_possible_channel_value))
		{
			for (SamplePoint _x : bdb.sample_points)
			{
				if (_x.F < pressure_minimum)
				{
					pressure_minimum =_x.F;
				}
				if (_x.F > pressure_max)
				{
					pressure_max = _x.F;
				}
			}
		}

		if ((cd.preamble & ISO19794_7.channel_description_preamble_minimum_possible_channel_value) != 0) {
			pressure_minimum =  cd.values[1] / 1;
		}

		if ((cd.preamble & ISO19794_7.channel_description_preamble_maximum_possible_channel_value) != 0) {
			pressure_max = cd.values[2] / 1;
		}

		MetricStream pres = new MetricStream(StreamId.StreamId_sd_PresHeader);

		// A resolution of 0 and an unknown unit mark pressure as unitless raw values.
		pres.reset(pressure_minimum, pressure_max, 0, Types.unit_t.u_unknown.getValue(), 0);
		ss.addStream(pres);
		U32ArrayStream pressureAvailable = new U32ArrayStream(StreamId.StreamId_sd_PresData, U32ArrayStream.Encoding.Encoding_delta);
		for (SamplePoint _x: bdb.sample_points) {
			pressureAvailable.setValue((int)((double)_x.F / (double)1));
		}
		ss.addStream(pressureAvailable);
	}



	private static void addStroS(StreamStore ss, BDB bdb) throws StreamStoreException {
		//the simplest case - value presence
		StrokeStream stroke = new StrokeStream(StreamId.StreamId_sd_StroData);

		// Every change of S between consecutive samples starts a new stroke number, so pen-up and
		// pen-down runs each get their own index. For example, S = 1,1,0,0,1 gives strokes
		// 0,0,1,1,2. An empty sample list makes get(0) throw IndexOutOfBoundsException.
		short last_value = bdb.sample_points.get(0).S;

		int stroke_count = 0;
		stroke.value(last_value != 0, stroke_count);
		List<SamplePoint> iter =  bdb.sample_points;
		for (int i=1; i<iter.size(); i++) {
			if (last_value != iter.get(i).S) {
				//stroke boundary
				++stroke_count;
			}

			stroke.value(iter.get(i).S != 0, stroke_count);
			last_value = iter.get(i).S;
		}
		ss.addStream(stroke);
	}


	private static void addStroPress(StreamStore ss, BDB bdb) throws ParseException {
		throw new ParseException("not impl");
	}

	/**
	 * Stroke boundaries come from the S channel when present. Pressure is the only other route
	 * tried, and with neither channel the import fails.
	 */
	private static void addStro(StreamStore ss, BDB bdb) throws StreamStoreException, ParseException
	{
		if ((bdb.channel_inclusion_field & ISO19794_7.channel_inclusion_field_S) != 0) {
			addStroS(ss, bdb);
		}
		else if ((bdb.channel_inclusion_field & ISO19794_7.channel_inclusion_field_F) != 0) {
			addStroPress(ss ,bdb);
		}
		else {
			throw new ParseException("no way to deermine stroke boundary");
		}
	}


	/**
	 * Holds one channel's preamble flags and up to eight 16-bit values, indexed by the position
	 * constants below, which follow the flag order 0x80 to 0x01.
	 */
	public static class ChannelDescription
	{
		public static final int  scaling_value_index                        = 0	;
		public static final int  minimum_possible_channel_value             = 1;
		public static final int  maximum_possible_channel_value             = 2;
		public static final int  mean_value_of_channel_values               = 3;
		public static final int  standard_deviation_of_channel_values       = 4;
		public static final int  constant_value                             = 5;
		public static final int  linear_component_removed                   = 6;
		public static final int  RFU                                        = 7;

		/**
		 * Read as one byte by read(). A flags check against it decides whether a value was
		 * present.
		 */
		private short preamble;//bitmask
		private int[] values = new int[8];

		public double scaling_value() throws ParseException
		{
			if ((preamble & ISO19794_7.channel_description_preamble_scaling_value) == 0)
			{
				throw new ParseException("ChannelDescription does not have a scaling value");
			}

			return ISO19794_7.decode_scaling_value(values[0]);
		}

		public void clear()
		{
			this.preamble = 0;
			Arrays.fill(values, 0);
		}
		public void read(ISOImporter importer) throws ParseException
		{
			// The value slots are filled in flag order, highest bit first, and only set flags
			// consume input. For example, preamble 0xE0 reads three values, into values[0],
			// values[1] and values[2].
			preamble  = importer.get8();

			int mask = 0x80;

			for (int i=0; i<8; i++,mask>>=1)
			{
				// Slots are reset on each read so values from an earlier record never persist.
				this.values[i] = 0; //flags without a value stay 0

				if ((preamble & mask) != 0 && (mask & (ISO19794_7.channel_description_preamble_constant_value | ISO19794_7.channel_description_preamble_linear_component_removed | ISO19794_7.channel_description_preamble_RFU))==0 )
					this.values[i] = importer.get16();

			}
		}
	}


	/**
	 * Parsed form of one record body. channel_descriptions always has 16 entries, one per
	 * inclusion bit, so index i belongs to bit 15 - i.
	 */
	public static class BDB
	{

		private byte [] format_identifier = new byte[4];
		private byte [] version_number = new byte[4];
		private int channel_inclusion_field;
		private ChannelDescription[] channel_descriptions = new ChannelDescription[16];
		private short reserved;
		private short preamble;
		private List<SamplePoint> sample_points = new ArrayList<SamplePoint>();
		private List<Byte> extended_data;

		/**
		 * Every slot is filled up front, so read() and getChannelDescription can index any channel
		 * without null checks.
		 */
		public BDB() {
			for (int i = 0; i < channel_descriptions.length; i++) {
				channel_descriptions[i] = new ChannelDescription();
			}

		}


		private void clear()
		{
			Arrays.fill(format_identifier, (byte)0);
			Arrays.fill(version_number, (byte)0);
			channel_inclusion_field = 0;
			for (int i=0; i<channel_descriptions.length; i++)
			{
				channel_descriptions[i].clear();
			}
			reserved=0;
			preamble=0;
			sample_points.clear();
			extended_data.clear();
		}

		/**
		 * Parsing follows the byte layout write() produces: identifier, version, inclusion mask,
		 * the descriptions of included channels, reserved byte, body preamble, 24-bit point count,
		 * points, then optional extended data.
		 */
		public void read (ISOImporter m_stream) throws ParseException
		{
			m_stream.get(format_identifier);
			if (!Arrays.equals(format_identifier,ISO19794_7.BDB_format_identifer))
				throw new ParseException("not BDB_format_identifer");

			m_stream.get(version_number);
			if (!Arrays.equals(version_number ,ISO19794_7.BDB_version_number))
				throw new ParseException("not BDB_version_number");

			channel_inclusion_field = m_stream.get16();

			int mask = 1 << 15;

			for (int i=0; i<16; i++,mask>>=1) {
				if ((channel_inclusion_field & mask) != 0) {
					channel_descriptions[i].read(m_stream);
				}
			}

			reserved = m_stream.get8();

			preamble = m_stream.get8();

			long sample_points = m_stream.get24();


			// Previous points are dropped, so a BDB can be read again without mixing records.
			this.sample_points.clear();

			for (int i=0; i<sample_points; i++) {
				//read the included channels of one point
				SamplePoint sp = new SamplePoint();
				this.read_sample_point(m_stream, sp);
				this.sample_points.add(sp);
			}

			// Extended data is read only when the body preamble's top bit is set: a 16-bit length
			// followed by that many bytes.
			if ((preamble & (byte)(~0x7f)) != 0) {
				int length = m_stream.get16();
				extended_data = m_stream.getV(length);
			}
		}


		/**
		 * Expects exactly one inclusion flag and throws when that channel is absent from this
		 * record. For a single set bit, the product with the constant, shifted right by 27, gives
		 * a 5-bit index whose table entry is that bit's position. For example, T (0x0100) yields
		 * position 8 and so channel_descriptions[7], the same slot read_sample_point uses for T.
		 */
		public ChannelDescription getChannelDescription(int channel_inclusion_field) throws ParseException
		{
			//return a channel description for X, Y , F etc
			if ((this.channel_inclusion_field & channel_inclusion_field) == 0)
			{
				throw new ParseException("requested channel_inclusion_field does not exist");//out-of-range
			}

			int bitfield[] =
					{
							0,//0
							1,//1
							28,//2
							2,//3
							29,//4
							14,//5
							24,//6
							3,//7
							30,//8
							22,//9
							20,//10
							15,//11
							25,//12
							17,//13
							4,//14
							8,//15
							31,//16
							27,//17
							13,//18
							23,//19
							21,//20
							19,//21
							16,//22
							7,//23
							26,//24
							12,//25
							18,//26
							6,//27
							11,//28
							5,//29
							10,//30
							9//31
					};


			// De Bruijn lookup of the bit position
			int fletcher = (int)(channel_inclusion_field * 0x077CB531L >> 27) & 0x1f;

			int idx = bitfield[fletcher];
			return this.channel_descriptions[15-idx];

		}
		/**
		 * Reads only the channels that are included and not flagged constant, in the same fixed
		 * order write() uses. Signed channels lose their 0x8000 offset, while Z, T, DT, F, S, Az,
		 * El and R stay unsigned.
		 */
		private void read_sample_point(ISOImporter m_stream, SamplePoint sp) throws ParseException
		{
			if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_X) != 0 &&
					(0 == (channel_descriptions[0].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.X = read_sample_point_signed_value16(m_stream);
			if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_Y) != 0 &&
					(0 == (channel_descriptions[1].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.Y = read_sample_point_signed_value16(m_stream);

			if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_Z) != 0 &&(0 == (channel_descriptions[2].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.Z = read_sample_point_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_VX) != 0 && (0 == (channel_descriptions[3].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.VX = read_sample_point_signed_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_VY) != 0 && (0 == (channel_descriptions[4].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.VY = read_sample_point_signed_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_AX) != 0 && (0 == (channel_descriptions[5].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.AX = read_sample_point_signed_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_AY) != 0 && (0 == (channel_descriptions[6].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.AY = read_sample_point_signed_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_T) != 0 && (0 == (channel_descriptions[7].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.T = read_sample_point_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_DT) != 0 && (0 == (channel_descriptions[8].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.DT = read_sample_point_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_F) != 0 && (0 == (channel_descriptions[9].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.F = read_sample_point_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_S) != 0 && (0 == (channel_descriptions[10].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.S = read_sample_point_value8(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_TX) != 0 && (0 == (channel_descriptions[11].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.TX = read_sample_point_signed_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_TY) != 0 && (0 == (channel_descriptions[12].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.TY = read_sample_point_signed_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_Az) != 0 && (0 == (channel_descriptions[13].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.Az = read_sample_point_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_El) != 0 && (0 == (channel_descriptions[14].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.El = read_sample_point_value16(m_stream);

		if ((channel_inclusion_field & ISO19794_7.channel_inclusion_field_R) != 0 && (0 == (channel_descriptions[15].preamble & ISO19794_7.channel_description_preamble_constant_value)))
				sp.R = read_sample_point_value16(m_stream);
	}

		private short read_sample_point_value8(ISOImporter m_stream) throws ParseException
		{
			return m_stream.get8();
		}

		private int read_sample_point_value16(ISOImporter m_stream) throws ParseException
		{
			return m_stream.get16();
		}

		/**
		 * Undoes the 0x8000 offset write() adds. For example, 47768 becomes 15000 and 0 becomes
		 * -32768.
		 */
		private int read_sample_point_signed_value16(ISOImporter m_stream) throws ParseException
		{
			int value = m_stream.get16();
			value -= 0x8000;
			return value;
		}

	}


}
