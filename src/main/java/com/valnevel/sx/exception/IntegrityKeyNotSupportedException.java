/*
 * Checked exception thrown by IntegrityKey.build when the requested integrity type matches no case
 * of its switch.
 */
package com.valnevel.sx.exception;

public class IntegrityKeyNotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public IntegrityKeyNotSupportedException() {
		super();
	}
	
	public IntegrityKeyNotSupportedException(String message) {
		super(message);
	}
	

}
