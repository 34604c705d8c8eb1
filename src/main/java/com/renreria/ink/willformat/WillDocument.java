package com.renreria.ink.willformat;

/** A WILL document; density converts document units to pixels. */
public class WillDocument {
    public float density;

    public WillDocument(float density) {
        this.density = density;
    }
}
