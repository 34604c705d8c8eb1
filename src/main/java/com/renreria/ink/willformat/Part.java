package com.renreria.ink.willformat;

/** A part of the WILL package: its path and content type. */
public class Part {
    public final String path;
    public final ContentType contentType;

    public Part(String path, ContentType contentType) {
        this.path = path;
        this.contentType = contentType;
    }
}
