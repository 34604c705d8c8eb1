package com.renreria.ink;

import android.util.Log;

/**
 * WILLLoader is used to load WILL library if you have it placed somewhere else 
 * then the default library path.
 *
 * <p>
 * Call {@link #setLibraryPath(String)} and specify absolute path of the will library before any other usse of any will class!
 * </p>
 */
public class WILLLoader {
    /**
     * Only read by loadLibrary, so a path set after the library is loaded does not take effect.
     */
    public static final String WILL_LIBRARY_PATH = "will.library.path";

    /**
     * Set the absolute path of the WILL library.
     *
     * <p>
     * Call this method before any other access to any of the will classes!
     * </p>
     *
     * @param path absolute path to WILL library
     */
    public static void setLibraryPath(String path) {
        System.setProperty(WILL_LIBRARY_PATH, path);
    }

    public static void loadLibrary() {
        String path = System.getProperty(WILL_LIBRARY_PATH);
        if (path != null) {
            try {
                // Runtime.load needs an absolute file path, not a bare library name.
                Runtime.getRuntime().load(path);
            }
            catch (UnsatisfiedLinkError e) {
                // A failed custom load is only logged, not rethrown; native methods then fail at
                // their first call.
                Log.e("WILL", "Failed to load WILL from custom location: " + path);
                e.printStackTrace();
            }
        }
        else {
            Runtime.getRuntime().loadLibrary("InkingEngine");
        }
    }
}
