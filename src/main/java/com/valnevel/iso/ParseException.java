/*
 * Checked exception with a message, raised by ISOImporter when a read would pass the buffer's end.
 */
package com.valnevel.iso;

public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
