/*
 * Abstract base for capture sources, holding only an empty InitData type.
 */
package com.valnevel.signature.capture;

public abstract class Capture {

    public static class InitData {

    }

}
