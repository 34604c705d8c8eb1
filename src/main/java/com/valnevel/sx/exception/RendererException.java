/*
 * Unchecked exception, created bare or with a message, needing no throws clause.
 */
package com.valnevel.sx.exception;

public class RendererException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public RendererException() {
		super();
	}
	
	public RendererException(String message) {
		super(message);
	}
	

}
