/*
 * Checked exception with only the implicit no-argument constructor and no message.
 */
package com.valnevel.ut.exception;

public class StreamException extends Exception {
	private static final long serialVersionUID = 1L;
}
