package com.valnevel.iso.xml;

/** CBEFF security block information. */
public class SBInfoType {
    private RegistryIDType format;

    public void setFormat(RegistryIDType format) { this.format = format; }
}
