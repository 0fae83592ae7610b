/*
 * Routes log calls at each level to logcat and, when file logging is on, to a background LogWriter
 * that appends them to rotating files. Every message passes through print, which adds the TD_ tag
 * prefix, filters by the enabled flag and minimum level, and splits long text into 1024-character
 * pieces. setFileLog owns the LogWriter: it starts one for the chosen directory, keeps it when it
 * is already running there, and stops it when file logging is turned off.
 */
package com.bokecc.basic.utils

import android.os.Environment
import android.util.Log
import com.bokecc.dance.app.GlobalApplication
import java.io.File

/**
 * @desc 日志工具
 */
object AppLogger {
    @Volatile
    private var enabled = true

    @Volatile
    private var fileLogEnabled = false

    private var minLevel = Log.DEBUG
    private var tag = "TD_UNKOWN"
    private var fileLogger: LogWriter? = null


    /**
     * Replaces all settings at once; omitted arguments fall back to VERBOSE and the default tag
     * rather than to the current values, and file logging is started or stopped to match.
     */
    @JvmStatic
    @JvmOverloads
    fun configure(enabled: Boolean, fileLog: Boolean = false, minLevel: Int = Log.VERBOSE, tag: String = "ixdatiaTag") {
        this.enabled = enabled
        fileLogEnabled = fileLog
        this.minLevel = minLevel
        this.tag = tag
        this.setFileLog(fileLogEnabled)
    }

    @JvmStatic
    fun setLogEnabled(enable: Boolean) {
        setFileLog(enable)
    }

    @JvmStatic
    @Synchronized
    fun setFileLog(enabled: Boolean, logDir: String? = null) {
        fileLogEnabled = enabled
        if (!fileLogEnabled) {
            fileLogger?.stop()
            fileLogger = null
            return
        }
        // A given directory is used only if FileUtils2.ensureDirectory succeeds for it; otherwise,
        // and when none is given, the cache-based logDir is used.
        val path = if (logDir == null) this.logDir else if (!FileUtils2.ensureDirectory(File(logDir))) this.logDir else logDir
        // An existing writer is kept only if it targets the same path and its thread is still
        // running, so repeated calls do not stop and restart the thread.
        if (null != fileLogger && fileLogger?.logDir == path && fileLogger?.isAlive == true) {
            return
        }
        fileLogger?.stop()
        fileLogger = LogWriter(path)
        fileLogger?.start()
    }

    @JvmStatic
    fun setMinLevel(level: Int) {
        minLevel = level
    }

    @JvmStatic
    fun debug(msg: Any?) {
        debug(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, msg: Any?, tr: Throwable? = null) {
        print(tag, msg?.toString(), tr, Log.DEBUG)
    }

    @JvmStatic
    fun info(msg: Any?) {
        info(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, msg: Any?, tr: Throwable? = null) {
        print(tag, msg?.toString(), tr, Log.INFO)
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, msg: Any?, tr: Throwable? = null) {
        print(tag, msg?.toString(), tr, Log.WARN)
    }

    @JvmStatic
    fun errorWithCaller(msg: Any?) {
        tag = callerTag()
        error(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: Any?, tr: Throwable? = null) {
        print(tag, msg?.toString(), tr, Log.ERROR)
    }

    @JvmStatic
    val logDir: String
        get() =  // mnt/sdcard/Android/data/包名/cache/log/
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                (GlobalApplication.getAppContext().externalCacheDir?.path ?: GlobalApplication.getAppContext().cacheDir.path) + File.separator + "log" + File.separator
            } else {
                // 如果sd卡不存在或无法使用，则写入应用内部缓存目录
                GlobalApplication.getAppContext().cacheDir.path + File.separator + "log" + File.separator
            }

    @JvmStatic
    val errorDir: String
        get() =  // mnt/sdcard/Android/data/包名/cache/error/
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                (GlobalApplication.getAppContext().externalCacheDir?.path ?: GlobalApplication.getAppContext().cacheDir.path) + File.separator + "error" + File.separator
            } else {
                // 如果sd卡不存在或无法使用，则写入应用内部缓存目录
                GlobalApplication.getAppContext().cacheDir.path + File.separator + "error" + File.separator
            }

    /**
     * Return the tag from the caller: Classname.methodname(L:linenumber)
     *
     * @return Tag used for auto log
     */
    private fun callerTag(): String {
        // Index 0 is this method and 1 is errorWithCaller, so 2 is the code that called
        // errorWithCaller.
        val caller = Throwable().stackTrace[2]
        val classNameStr = caller.className
        // Drops everything up to the first dot: com.example.Foo becomes example.Foo, giving a tag
        // like example.Foo.bar(L:42).
        val className = classNameStr.substring(classNameStr.indexOf(".") + 1)
        return String.format("%s.%s(L:%d)", className, caller.methodName, caller.lineNumber)
    }

    private fun print(tag: String, msg: String?, tr: Throwable?, level: Int) {
        var tag = tag
        var msg = msg
        msg = msg ?: "--Log message is null--"
        // A tag that already contains TD_ anywhere is left as it is; Foo becomes TD_Foo.
        if (!tag.contains("TD_")) {
            tag = "TD_$tag"
        }
        if (enabled && level >= minLevel) {
            // A 2500-character message goes out as chunks of 1024, 1024 and 452; an empty message
            // still yields one empty entry.
            for (log in msg.chunked(1024).ifEmpty { listOf("") }) {
                printLog(level, tag, log)
                if (fileLogEnabled) {
                    // Each chunk is written to file followed by a line break and the stack trace;
                    // Log.getStackTraceString returns an empty string for a null throwable.
                    enqueue(level, tag, log + "\n" + Log.getStackTraceString(tr))
                }
            }
        }
    }

    private fun printLog(level: Int, tag: String?, msg: String?) {
        // Levels outside VERBOSE to ERROR, such as ASSERT, print nothing to logcat.
        when (level) {
            Log.VERBOSE -> Log.v(tag, msg)
            Log.DEBUG -> Log.d(tag, msg)
            Log.INFO -> Log.i(tag, msg)
            Log.WARN -> Log.w(tag, msg)
            Log.ERROR -> Log.e(tag, msg)
        }
    }

    @Synchronized
    private fun enqueue(level: Int, tag: String?, msg: String?) {
        if (msg == null) {
            return
        }
        fileLogger?.log(LogRecord(level, tag, msg))
    }



    // The same levels under the other names callers use.

    @JvmStatic
    fun log(msg: Any?) = debug(msg)

    @JvmStatic
    fun log(tag: String, msg: Any?) = debug(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: Any?) = debug(tag, msg)

    @JvmStatic
    fun print(tag: String, msg: Any?) = debug(tag, msg)

    @JvmStatic
    fun debugWithTag(tag: String, msg: Any?) = debug(tag, msg)

    @JvmStatic
    fun infoWithTag(tag: String, msg: Any?) = info(tag, msg)
}
