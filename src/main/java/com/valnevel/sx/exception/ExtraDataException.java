/*
 * Unchecked exception, with or without a message; callers need not declare it.
 */
package com.valnevel.sx.exception;

public class ExtraDataException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public ExtraDataException() {
		super();
	}
	
	public ExtraDataException(String message) {
		super(message);
	}
	

}
