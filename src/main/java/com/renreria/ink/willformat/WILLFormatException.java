package com.renreria.ink.willformat;

/** Checked exception for content that breaks the WILL file format. */
public class WILLFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public WILLFormatException(String message) {
        super(message);
    }
}
