/*
 * Checked exception, with an optional message, that callers must catch or declare.
 */
package com.valnevel.sx.exception;

public class RenderBitmapException extends Exception {
	private static final long serialVersionUID = 1L; 
	
	public RenderBitmapException() {
		super();
	}
	
	public RenderBitmapException(String message) {
		super(message);
	}
}
