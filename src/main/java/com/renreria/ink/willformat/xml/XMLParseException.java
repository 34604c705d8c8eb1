package com.renreria.ink.willformat.xml;

/** Checked exception for WILL document XML that cannot be read or written. */
public class XMLParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLParseException(String message) {
        super(message);
    }
}
