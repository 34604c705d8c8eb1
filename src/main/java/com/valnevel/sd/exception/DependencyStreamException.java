/*
 * Stream exception subtype that adds nothing beyond its serial version.
 */
package com.valnevel.sd.exception;

import com.valnevel.ut.exception.StreamException;

public class DependencyStreamException extends StreamException {
	private static final long serialVersionUID = 1L;
}
