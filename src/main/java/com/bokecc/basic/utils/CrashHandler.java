/*
 * Installed as an uncaught-exception handler, it logs the crash and appends device model, OS
 * release and build fingerprint to the stack trace. When external storage is mounted, it empties
 * the crash directory from FileUtils2 and writes two timestamped files there: the enriched stack
 * trace and a logcat dump. It then passes the crash to whichever handler was the default when this
 * object was built.
 */
package com.bokecc.basic.utils;

import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {

    private UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Captures the default handler at construction, so create this instance before registering
        // it as the new default, or it would capture itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        AppLogger.error("CrashHandler", "App Crashed, thread:" + thread.getName()
                + " stack:", ex);

        // 附加机器信息
        StackTraceElement[] parentTrace = ex.getStackTrace();
        // Three extra frames follow the real ones, each with class "Android", the property name as
        // method, the build value as file name and line -1, so they print at the end of the trace.
        StackTraceElement[] trace = new StackTraceElement[parentTrace.length + 3];
        System.arraycopy(parentTrace, 0, trace, 0, parentTrace.length);
        trace[parentTrace.length + 0] = new StackTraceElement("Android",
                "MODEL", Build.MODEL, -1);
        trace[parentTrace.length + 1] = new StackTraceElement("Android",
                "VERSION", Build.VERSION.RELEASE, -1);
        trace[parentTrace.length + 2] = new StackTraceElement("Android",
                "FINGERPRINT", Build.FINGERPRINT, -1);
        // Replacing the trace on the throwable itself means the chained handler also sees the
        // device frames.
        ex.setStackTrace(trace);
        // 写入Printwriter
        ex.printStackTrace(pw);
        String stacktrace = sw.toString();
        pw.close();
        Log.e("CrashHandler", stacktrace);

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String legacyDir = FileUtils2.getCrashDir();

            // The directory is emptied first, so only the files from the latest crash remain
            // there.
            FileUtils2.deleteDirectoryContents(legacyDir);

            // crash log
            String crashLogName = legacyDir + "/ixdatia_crash";
            saveLog(stacktrace, crashLogName);

            // logcat log
            String logcatLogName = legacyDir + "/ixdatia_logcat";
            dumpLogcat(logcatLogName);
        }
        // Chaining keeps the platform's normal crash handling, such as ending the process, after
        // the logs are written.
        defaultHandler.uncaughtException(thread, ex);
    }

    private void saveLog(String log, String logName) {
        // Appends a yyyyMMdd_kkmmss timestamp and ".log", where kk is the hour in 1-24 form.
        logName = logName + "_"
                + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
        try {
            FileOutputStream fos = new FileOutputStream(logName);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(log);
            bw.newLine();
            bw.close();
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dumpLogcat(String logName) {
        logName = logName + "_"
                + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
        // "-d" dumps the current log buffer and exits, which lets the readLine loop reach end of
        // stream; "-v time" adds a timestamp to each line.
        String cmd[] = {"logcat", "-v", "time", "-d"};
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader isr = new InputStreamReader(
                    process.getInputStream());
            OutputStreamWriter osw = new OutputStreamWriter(
                    new FileOutputStream(logName));
            BufferedReader br = new BufferedReader(isr);
            BufferedWriter bw = new BufferedWriter(osw);
            String line;
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
            // Closing the BufferedWriter flushes it first, so the dump reaches the file before the
            // streams below it are closed.
            bw.close();
            osw.close();
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
