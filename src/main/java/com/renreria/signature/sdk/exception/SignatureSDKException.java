package com.renreria.signature.sdk.exception;

/**
 * Checked exception through which the signature SDK reports every failure to the caller.
 */
public class SignatureSDKException extends Exception {
    private static final long serialVersionUID = 1L;

    public SignatureSDKException(String message) {
        super(message);
    }
}
