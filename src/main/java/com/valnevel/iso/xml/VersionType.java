package com.valnevel.iso.xml;

/** CBEFF version element: Major and Minor. */
public class VersionType {
    private int major;
    private int minor;

    public void setMajor(int major) { this.major = major; }
    public void setMinor(int minor) { this.minor = minor; }
}
