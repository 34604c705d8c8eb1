package com.valnevel.ut.exception;

/**
 * Checked exception with only default and message constructors, so no cause can be attached.
 */
public class UniformDeviateException extends Exception
{
	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default instance of the class
	 */
	public UniformDeviateException() {
	    super();
	}

	/**
	 * Exception type having message passed as parameter: 
	 * message
	 * @param message
	 */
	public UniformDeviateException(String message) {
		super(message);
	}
}
