/*
 * Writes log records to text files on its own thread: log() queues records, and the thread takes
 * them one at a time, appends each with a timestamp and level letter, and flushes. Files are named
 * app_1.txt to app_3.txt in logDir; when the current one passes 5 MiB the names are shifted down
 * so that at most three are kept. stop() interrupts the thread, which closes the writer and ends;
 * records offered before start or after the thread ends are dropped.
 */
package com.bokecc.basic.utils

import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/**
 * A logger thread used to log message to files.
 *
 * @param logDir The dir to put the log file.
 */
internal class LogWriter(val logDir: String) {
    private val queue = LinkedBlockingQueue<LogRecord>()
    private val thread: Thread = Thread({
        var writer: BufferedWriter? = null
        FileUtils2.ensureDirectory(File(logDir))
        // 记录日志文件目录
        val dir = File(logDir)

        try {
            while (true) {
                val record = queue.take()
                // The count of app_1, app_2 and app_3 files picks the file to append to: none or
                // one gives app_1.txt, two gives app_2.txt.
                val logFiles = dir.listFiles()?.filter {
                    it.name.startsWith("app_1") || it.name.startsWith("app_2") || it.name.startsWith("app_3")
                } ?: emptyList()
                val index = if (logFiles.isNotEmpty()) logFiles.size else 1
                var logName = "$logDir/app_${index}.txt"
                // The writer is opened once and reused; later loops replace it only after rotation
                // or when its file has disappeared.
                if (writer == null) {
                    // append to log file
                    writer = BufferedWriter(FileWriter(logName, true))
                }

                writeEntry(writer, record.date, record)
                writer.flush()

                // 5 * 1024 * 1024 is 5,242,880 bytes.
                if (FileUtils2.getSingleFileSize(File(logName)) > 5 * 1024 * 1024) {
                    StreamUtils.closeQuietly(writer)
                    // With three files, the oldest, app_1, is deleted and the others shift down
                    // one name, so new lines go to a fresh app_3.txt.
                    if (logFiles.size == 3) {
                        FileUtils2.deleteFileByPath("$logDir/app_1.txt")
                        FileUtils2.renameFile(
                            "$logDir/app_2.txt",
                            "$logDir/app_1.txt"
                        )
                        FileUtils2.renameFile(
                            "$logDir/app_3.txt",
                            "$logDir/app_2.txt"
                        )
                        logName = "$logDir/app_3.txt"
                    } else {
                        logName = "$logDir/app_${logFiles.size + 1}.txt"
                    }
                    // 如果日志文件不存在，需要创建
                    if (!FileUtils2.isFileExistsSafely(logName)) {
                        File(logName).createNewFile()
                    }
                    FileUtils2.createFileIfAbsent(File(logName))

                    // 重置writer
                    writer = BufferedWriter(FileWriter(logName, true))
                }

                // 日志文件被删除时，重新创建并重置writer
                if (!FileUtils2.isFileExistsSafely(logName)) {
                    File(logName).createNewFile()
                    StreamUtils.closeQuietly(writer)
                    writer = BufferedWriter(FileWriter(logName, true))
                }
            }
        } catch (e: InterruptedException) {
            StreamUtils.closeQuietly(writer)
        } catch (e: IOException) {
            Log.e(
                "LogUtils",
                "Write file error, quit log thread, e: $e"
            )
            StreamUtils.closeQuietly(writer)
        }
    }, "logThread")

    fun start() {
        if (!thread.isAlive) {
            thread.priority = Thread.MAX_PRIORITY
            thread.start()
        }
    }

    fun log(record: LogRecord) {
        // LinkedBlockingQueue is unbounded here, so offer never blocks the caller.
        if (isAlive) {
            queue.offer(record)
        }
    }

    val isAlive: Boolean
        get() = thread.isAlive

    fun stop() {
        thread.interrupt()
    }

    /**
     * Log.VERBOSE is 2, so VERBOSE through ASSERT (7) map to V, D, I, W, E, A; any other level
     * prints E.
     */
    private fun levelToChar(level: Int): Char {
        val chars = arrayOf('V', 'D', 'I', 'W', 'E', 'A')
        val index = level - Log.VERBOSE
        return if (index >= 0 && chars.size > index) {
            chars[index]
        } else 'E'
    }

    @Throws(IOException::class)
    private fun writeEntry(writer: BufferedWriter, date: Date, record: LogRecord) {
        val ts = SimpleDateFormat(
            "MM-dd HH:mm:ss.SSS",
            Locale.getDefault()
        ).format(date)
        // Produces timestamp:level:tag:message with no line break; AppLogger ends each message
        // with one before queuing it.
        writer.write(ts + ":" + levelToChar(record.level) + ":" + record.tag + ":" + record.message)
    }

}
