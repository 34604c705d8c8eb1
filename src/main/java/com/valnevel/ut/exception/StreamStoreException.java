package com.valnevel.ut.exception;

/**
 * Throwable exception type for the StreamStore class 
 * 
 *
 */
public class StreamStoreException extends Exception {
	/**
	 * Checked exception. Store calls such as getStreamBinary and addStream throw it; it has no
	 * cause constructor.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default instance of the class
	 */
	public StreamStoreException() {
	    super();
	}

	/**
	 * Exception type having message passed as parameter: 
	 * message
	 * @param message
	 */
	public StreamStoreException(String message) {
	    super(message);
	}
}
