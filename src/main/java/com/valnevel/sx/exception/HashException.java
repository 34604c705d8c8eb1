/*
 * Unchecked exception, created with or without a message, needing no throws clause.
 */
package com.valnevel.sx.exception;

public class HashException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public HashException() {
		super();
	}
	
	public HashException(String message) {
		super(message);
	}
	

}
