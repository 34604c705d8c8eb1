package com.valnevel.ut.exception;

/**
 * Throwable exception type for the exporter classes.
 * 
 *
 */
public class ExporterException extends Exception {
	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default instance of the class
	 */
	public ExporterException() {
	    super();
	}

	/**
	 * Exception type having message passed as parameter: 
	 * message
	 */
	public ExporterException(String message) {
		super(message);
	}

	/**
	 * Exception type having message and cause passed as parameter
	 * @param message
	 * @param cause
	 */
	public ExporterException(String message, Throwable cause) {
		// Keeps the underlying failure as the cause, so its stack trace is reported with the
		// exporter message.
		super(message, cause);
	}

	/**
	 * Exception type having cause passed as parameter
	 * @param cause
	 */
	public ExporterException(Throwable cause) {
		// The message defaults to the cause's toString when a cause is given.
		super(cause);
	}
}
