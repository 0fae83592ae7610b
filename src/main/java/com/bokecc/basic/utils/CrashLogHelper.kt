/*
 * Trims old logs, then starts a logcat process that writes error output and the three listed tags
 * into a timestamped file in the error directory.
 */
package com.bokecc.basic.utils

import java.io.File
import java.io.IOException

object CrashLogHelper {
    @JvmStatic
    fun dumpErrorLog() {
        val path = AppLogger.errorDir
        FileUtils2.ensureDirectory(File(path))

        //最多保留2次app的日志
        if (File(path).listFiles()?.filter { it.name.startsWith("app_") }?.size ?: 0 > 2) {
            // Reached only with more than two app_ files. Everything except the last two entries
            // from listFilesSortedByDate is deleted, so five entries lose indices 0 to 2.
            val sortedFiles = FileUtils2.listFilesSortedByDate(path)
            sortedFiles.forEachIndexed { index, file ->
                if (index < sortedFiles.size - 2) {
                    FileUtils2.deleteFile(file)
                }
            }
        }
        val pid = android.os.Process.myPid()
        val fileName =
            path + File.separator + "app_" + TimeUtils.formatNow("yyyyMMdd_HH_mm") + "_" + pid + ".txt"
        // log tag
        val tagArray: MutableList<String> =
            mutableListOf("CrashHandler", "AndroidRuntime", "System.err")
        // -s silences the default filter, *:E then admits errors from every tag, and each tag
        // appended below is admitted at all levels.
        val cmds = StringBuffer()
        // 设置想要输入的额外参数
        cmds.append("logcat -f $fileName -v threadtime -s *:E ")
        // 设置tag log
        for (s in tagArray) {
            cmds.append("$s:V ")
        }
        // exec returns without waiting, so logcat keeps writing after this method returns.
        try {
            //清空缓存
            Runtime.getRuntime().exec("logcat -c")
            //重新打开logcat输出日志文件
            Runtime.getRuntime().exec(cmds.toString())
            AppLogger.info("PrintErrorLog", "printLog: $cmds")
        } catch (e: IOException) {
            e.printStackTrace()
            AppLogger.error("PrintErrorLog", "printLog: " + e.message)
        }

    }
}
