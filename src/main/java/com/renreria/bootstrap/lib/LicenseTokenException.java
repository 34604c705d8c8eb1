package com.renreria.bootstrap.lib;

/**
 * Checked exception for a licence token that cannot be read, verified or accepted.
 */
public class LicenseTokenException extends Exception {
    private static final long serialVersionUID = 1L;

    public LicenseTokenException(String message) {
        super(message);
    }
}
