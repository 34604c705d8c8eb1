/*
 * Converts between raw byte arrays and the archived form of a StreamStore. Import wraps the bytes
 * in an ImporterImpl and passes it to store.archive. Export runs store.archive with an Exporter
 * and flattens its m_vector into an array. That array can then be rendered as Base64 or uppercase
 * hex text, and hexStringToByteArray reverses the hex rendering.
 */
package com.valnevel.ax;

import android.util.Base64;

import com.valnevel.ut.ArrayConversion;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.ImporterImpl;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.ExporterException;
import com.valnevel.ut.exception.ImporterException;

public class StreamConversion {

	public static void BytesToStrmStore(byte[] bytes, StreamStore store) throws ImporterException {
		// A null array leaves the store untouched and throws nothing.
		if (bytes != null) {
			store.archive(new ImporterImpl(bytes));
		}
	}

	public static byte[] StrmStoreToBytes(StreamStore store) throws ExporterException {
		Exporter exporter = new Exporter();
		store.archive(exporter);

		return ArrayConversion.toByteArray(exporter.m_vector);
	}

	public static String StrmStoreToText(StreamStore store, boolean base64) throws ExporterException {
		byte[] bytes = StrmStoreToBytes(store);

		String text;
		if (base64) {
			text = Base64.encodeToString(bytes, Base64.DEFAULT);
		} else {
			final StringBuilder result = new StringBuilder(bytes.length);
			for (byte val : bytes) {
				// %X prints a negative byte as its unsigned value, so every byte gives exactly two
				// characters, e.g. (byte)-1 gives "FF" and 10 gives "0A".
				result.append(String.format("%02X", val));
			}
			text = result.toString();
		}
		return text;
	}

	/* convert 1 hex string to byte array ("0102..AEBCCD" to [01][02][...][AE][BC][CD]) */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// The first character of each pair is the high nibble, e.g. "AE" gives (10 << 4) + 14
			// = 174, stored as the byte -82.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

}
