/*
 * Names the signature encodings: FSS, ISO binary and ISO XML.
 */
package com.renreria.signature.sdk;

public enum SignatureFormat {
    FSS,
    ISO_BINARY,
    ISO_XML
}
