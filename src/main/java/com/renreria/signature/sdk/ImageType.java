package com.renreria.signature.sdk;

/**
 * Image format of a rendered signature.
 */
public enum ImageType {
    JPG,
    PNG
}
