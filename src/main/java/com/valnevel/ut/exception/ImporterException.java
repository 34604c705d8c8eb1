package com.valnevel.ut.exception;

/**
 * Checked exception for data that cannot be read back into a StreamStore.
 */
public class ImporterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImporterException(String message) {
		super(message);
	}

	public ImporterException(Throwable cause) {
		super(cause);
	}
}
