package com.valnevel.ut;

public class Utf8 {
	/**
	 * Encode string in UTF8 format, and write into an Exporter object.
	 * 
	 * @param str string to encode
	 * @param exporter exporter object to write the encoded data
	 */
	public static void encode(String str, Exporter exporter) {
		for (char unicode: str.toCharArray()) {
			if (unicode < 0x80) {
				exporter.i8((short) unicode);
			}
			else if (unicode < 0x800) {
				exporter.i8((short) (0xc0 | (unicode >> 6)));
				exporter.i8((short) (0x80 | (unicode & 0x3f)));
			}
			else if (unicode < 0x10000) {
				exporter.i8((short) (0xe0 | (unicode >> 12)));
				exporter.i8((short) (0x80 | ((unicode >> 6) & 0x3f)));
				exporter.i8((short) (0x80 | (unicode & 0x3f)));
			}
		}
	}

	/**
	 * Decode string in UTF8 format, from an Importer object
	 * 
	 * @param importer importer object to read encoded data
	 * @return decoded string, or null if a multi-byte sequence is truncated
	 */
	public static String decode(Importer importer)
	{
		StringBuilder builder = new StringBuilder(importer.size());
	    while (importer.size() > 0) {
	        int unicode = importer.i8() & 0xff;
	        if (unicode < 0x80) {
	            builder.append((char)unicode);
	            continue;
	        }
	        if ((unicode & 0xe0) == 0xc0) {
	            unicode = (unicode & 0x1f) << 6;
	            if (importer.size() == 0) {
	                return null;
	            }
	            unicode |= importer.i8() & 0x3f;
	            builder.append((char) unicode);
	            continue;
	        }
	        if ((unicode & 0xf0) == 0xe0) {
	            unicode = (unicode & 0xf) << 12;
	            if (importer.size() == 0) {
	                return null;
	            }
	            unicode |= (importer.i8() & 0x3f) << 6;
	            if (importer.size() == 0) {
	                return null;
	            }
	            unicode |= importer.i8() & 0x3f;
	            builder.append((char) unicode);
	            continue;
	        }
	    }	    
		return builder.toString();
	}

	/**
	 * Write string in UTF8 format into an exporter
	 * 
	 * @param str string to be written
	 * @param exporter exporter
	 */
	public static void write(String str, Exporter exporter)
	{
		if (str.length() > 0) {
			Exporter utf8 = new Exporter();
			encode(str, utf8);
			exporter.i32v(utf8.m_vector.size() & 0xffffffff);
			exporter.push(utf8);
		}
		else {
			exporter.i32v(0);
		}
	}

	/**
	 * Read string in UTF8 format from an importer
	 * 
	 * @param importer importer
	 * @return the string read, or null if empty or not enough data
	 */
	public static String read(Importer importer) {
        int size = importer.i32v();
        if ((size > 0) && (importer.size() >= size)) {
        	byte[] utf8 = new byte[size];
            importer.blob(size, utf8);
        	Importer tmp = new ImporterImpl(utf8);
        	return decode(tmp);
        }
        return null;
	}
}
