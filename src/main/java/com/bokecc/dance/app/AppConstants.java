/*
 * Holds a single global, mutable string flag that starts out empty.
 */
package com.bokecc.dance.app;

public class AppConstants {
    public static String liteFlag = "";
}
