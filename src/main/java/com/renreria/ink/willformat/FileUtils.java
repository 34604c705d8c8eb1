/*
 * Reads a whole file into a byte array by handing a stream over it to LicenseBootstrap.readFully.
 */
package com.renreria.ink.willformat;

import com.renreria.bootstrap.lib.LicenseBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
    public static byte[] readFile(File file) throws IOException {
        return LicenseBootstrap.readFully(new FileInputStream(file));
    }
}
