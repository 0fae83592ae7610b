/*
 * A static logging facade that sends each message both to a native logger and, filtered by a
 * console level, to Android's Log. init or initWithFile must succeed before anything reaches the
 * native side and before setConsoleLevel or setFileLevel take effect; until then, each native
 * write is replaced by a logcat warning. Levels run from 0 (verbose) to 4 (error), and a message
 * reaches the console when its level is at least consoleLevel.
 */
package com.ixdatia.recorder.log;

import android.text.TextUtils;
import android.util.Log;

import com.ixdatia.recorder.nativeapi.TDLoggerNative;

public class TDLog {
    private static TDLoggerNative nativeLogger = new TDLoggerNative();
    /**
     * Mirrors the level last passed to setConsoleLevel; 0 lets every level through to logcat, and
     * destroy resets it to 0.
     */
    private static int consoleLevel = 0;
    private static boolean initialized = false;

    /**
     * Tears down any previous native logger first, so calling init twice restarts it; initialized
     * stays false if the native init returns a negative value.
     */
    public static void init() {
        if (initialized)
            destroy();

        int ret = nativeLogger.init();
        if (ret < 0) {
            Log.e("TDLog", "init failed!");
        } else {
            initialized = true;
        }
    }

    /**
     * @param logFile
     * @param logFileSize max log file size
     * @param fileLogLevel the min write level
     */
    public static void initWithFile(String logFile, long logFileSize, int fileLogLevel) {
        if (initialized)
            destroy();

        int ret = nativeLogger.initWithFile(logFile, logFileSize, fileLogLevel);
        if (ret < 0) {
            Log.e("TDLog", "init failed!");
        } else {
            initialized = true;
        }
    }

    public static void debug(String tag, Object msg) {
        debug(tag, msg, null);
    }

    /**
     * msg must be non-null because toString is called on it; tr may be null.
     */
    public static void debug(String tag, Object msg, Throwable tr) {
        log(tag, msg.toString(), tr, 'd');
    }

    public static void info(String tag, Object msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, Object msg, Throwable tr) {
        log(tag, msg.toString(), tr, 'i');
    }


    public static void warn(String tag, Object msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, Object msg, Throwable tr) {
        log(tag, msg.toString(), tr, 'w');
    }

    public static void error(String tag, Object msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, Object msg, Throwable tr) {
        log(tag, msg.toString(), tr, 'e');
    }

    // levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    private static void log(String tag, String msg, Throwable tr, char level) {
        // Each level writes natively first, then to logcat if its number is at least consoleLevel.
        // For example, with consoleLevel 2, info and above reach logcat while debug goes only to
        // the native logger.
        switch (level) {
            case 'v':
                writeNative(0, tag, msg, tr);
                if (consoleLevel <= 0)
                    Log.v(tag, msg, tr);
                break;

            case 'd':
                writeNative(1, tag, msg, tr);
                if (consoleLevel <= 1)
                    Log.d(tag, msg, tr);
                break;

            case 'i':
                writeNative(2, tag, msg, tr);
                if (consoleLevel <= 2)
                    Log.i(tag, msg, tr);
                break;

            case 'w':
                writeNative(3, tag, msg, tr);
                if (consoleLevel <= 3)
                    Log.w(tag, msg, tr);
                break;

            case 'e':
                writeNative(4, tag, msg, tr);
                if (consoleLevel <= 4)
                    Log.e(tag, msg, tr);
                break;

            // Unknown level characters bypass the native logger and go to logcat as warnings,
            // regardless of consoleLevel.
            default:
                Log.w(tag, msg, tr);
                break;
        }
    }

    private static void writeNative(int level, String tag, String msg, Throwable tr) {
        if (!initialized) {
            Log.w(tag, "nativeLog: not init TDLog");
            return;
        }

        // Builds "tag: msg: throwable"; for example, tag "Cam", msg "open" and no throwable give
        // "Cam: open". An empty msg or a null throwable is left out together with its separator.
        StringBuilder sb = new StringBuilder(tag);
        if (!TextUtils.isEmpty(msg)) {
            sb.append(": ").append(msg);
        }
        if (tr != null) {
            sb.append(": ").append(tr.toString());
        }

        String fullMsg = sb.toString();

        if (TextUtils.isEmpty(fullMsg)) {
            Log.e(tag, "nativeLog: msg is null.");
            return;
        }

        int ret = nativeLogger.log(level, fullMsg);
        // On native failure, falls back to logcat at error level with the original message and
        // throwable.
        if (ret < 0) {
            Log.e(tag, "nativeLog: error, ret:" + ret + ", msg:" + msg, tr);
        }
    }


    /**
     * @param level
     *            minimum level shown on the console; verbose shows all the
     *            log.
     */
    public static void setConsoleLevel(int level) {
        if (!initialized) {
            Log.w("TDLog", "setConsoleLevel: not init TDLog");
            return;
        }

        // Stored before the native call, so the console filter changes even if the native logger
        // rejects the level.
        consoleLevel = level;
        int ret = nativeLogger.setConsoleLevel(level);
        if (ret < 0) {
            Log.e("TDLog", "setConsoleLevel: error, ret:" + ret);
        }
    }

    /**
     * @param level
     *            file log level
     */
    public static void setFileLevel(int level) {
        if (!initialized) {
            Log.w("TDLog", "setFileLevel: not init TDLog");
            return;
        }

        int ret = nativeLogger.setFileLevel(level);
        if (ret < 0) {
            Log.e("TDLog", "setFileLevel: error, ret:" + ret);
        }
    }

    /**
     * The native destroy runs only when initialized, but the state is reset either way, even if
     * the native call fails.
     */
    public static void destroy() {
        if (initialized) {
            if (nativeLogger.destroy() < 0) {
                Log.e("TDLog", "destroy: failed");
            }
        }

        consoleLevel = 0;
        initialized = false;
    }
}
