/*
 * Checked exception that carries an optional message and has no cause constructor.
 */
package com.valnevel.ut.exception;

public class StegException extends Exception {
	private static final long serialVersionUID = 1L;

	public StegException() {
	    super();
	}

	public StegException(String message) {
		super(message);
	}
}
