/*
 * Holds a public constant label string and a private static enabled flag that starts false.
 */
package com.ixdatia.recorder.config;

public class RecorderFlags {
    public final static String label = "a";
    private static boolean enabled = false;

}
