package com.renreria.bootstrap.lib;

/**
 * Checked exception for an operation that the loaded licence does not allow.
 */
public class InvalidLicenseException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidLicenseException(String message) {
        super(message);
    }
}
