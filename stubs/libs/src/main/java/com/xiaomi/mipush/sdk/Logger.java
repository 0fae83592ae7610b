// Stand-in for the Xiaomi MiPush SDK logger, which no registry serves: there is no MiPush to log.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {
    private static LoggerInterface logger;

    private Logger() {}

    /** Where MiPush's own log lines go. */
    public static void setLogger(Context context, LoggerInterface newLogger) { logger = newLogger; }
}
