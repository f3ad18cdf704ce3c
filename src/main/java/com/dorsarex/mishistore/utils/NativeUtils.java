/*
 * Loads the native keyvalue library when the class first initializes; a missing library fails
 * there.
 */
package com.dorsarex.mishistore.utils;

public class NativeUtils {

    static {
        System.loadLibrary("keyvalue");
    }

    public static native String keyValue();

}
