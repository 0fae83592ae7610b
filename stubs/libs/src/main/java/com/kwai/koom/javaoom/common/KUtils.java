// Stand-in for KOOM (com.kwai.koom:java-oom, not served): the time-stamp key of dump files.
package com.kwai.koom.javaoom.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KUtils {
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.US).format(new Date());
    }
}
