// Stand-in for OpenCV's Android loader (org.opencv:opencv has Android natives only): loads the natives of org.bytedeco:opencv.
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
    /** Loads the native library behind the org.opencv API; false if it cannot be loaded here. */
    public static boolean initDebug() {
        try {
            Loader.load(opencv_java.class);
            return true;
        } catch (LinkageError | RuntimeException e) {
            return false;
        }
    }
}
