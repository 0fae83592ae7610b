/*
 * Declares a native logger in tdrecorder_jni with plain or file setup (the file limited by a size
 * and a file count), separate levels, a format pattern, logging and teardown.
 */
package com.ixdatia.recorder.nativeapi;

public class TDLoggerNative {
    static {
        System.loadLibrary("tdrecorder_jni");
    }

    public native int init();

    public native int initWithFile(String name, long file_size,
                                   int max_file_count);

    public native int log(int level, String message);

    public native int setLevel(int level);

    public native int setFileLevel(int level);

    public native int setConsoleLevel(int level);

    public native int setFormat(String pattern);

    public native int destroy();
}
