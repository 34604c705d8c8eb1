/*
 * Checked exception, created bare or with a message, that callers must catch or declare.
 */
package com.valnevel.sx.exception;

public class SigDataNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public SigDataNotFoundException() {
		super();
	}
	
	public SigDataNotFoundException(String message) {
		super(message);
	}
	

}
