/*
 * Gathers log files chosen by the flags bits, plus every crash file and every .zip in the log
 * directory, into one new zip, deletes the gathered files and uploads the zip. The zip is deleted
 * only in the upload success callback. Its path is made by string concatenation onto logDir, so
 * when logDir ends with a separator a zip left by a failed upload is picked up by the .zip filter
 * on the next run. mode 1 shows a toast for the result. The task returns the zip path, or "" when
 * there was nothing to send.
 */
package com.bokecc.dance.task

import android.os.AsyncTask
import android.os.Build
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ZipUtils
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.client.ProgressRequestBody
import com.ixdatia.datasdk.utils.FilePercent
import java.io.File

// flags 位：0x1 应用日志，0x10 错误日志，0x100 播放器日志，0x1000 推送日志
class LogUploadTask(private val flags: Int = 0x11111, val mode: Int = 0) : AsyncTask<Void, Void, String>() {
    val tag = "UploadLogTask"

    override fun doInBackground(vararg voids: Void): String {
        val dir = AppLogger.logDir
        FileUtils2.ensureDirectory(File(dir))
        val files = ArrayList<File>()
        // Each category is a hex bit tested with a bitwise and; for example flags 0x101 collects
        // only app_ and player_ files, and the default 0x11111 sets all four bits tested here.
        if (flags and 0x1 > 0) {
            files.addAll(File(dir).listFiles()?.filter { it.name.startsWith("app_") } ?: emptyList())
        }
        if (flags and 0x10 > 0) {
            val errorDir = AppLogger.errorDir
            FileUtils2.ensureDirectory(File(errorDir))
            files.addAll(File(errorDir).listFiles()?.filter { it.name.startsWith("app_") } ?: emptyList())
        }
        if (flags and 0x100 > 0) {
            files.addAll(File(dir).listFiles()?.filter { it.name.startsWith("player_") } ?: emptyList())
        }
        if (flags and 0x1000 > 0) {
            files.addAll(File(dir).listFiles()?.filter { it.name.startsWith("push_") } ?: emptyList())
        }
        // Crash files are added whatever the flags are.
        val file = File(FileUtils2.getCrashDir())
        if (file.exists() && file.isDirectory) {
            val crashFiles = file.listFiles()
            if (crashFiles != null && crashFiles.size != 0) {
                files.addAll(file.listFiles())
            }
        }
        // Earlier zips are always added, so they end up nested inside the new zip and are then
        // deleted as sources.
        files.addAll(File(dir).listFiles()?.filter { it.name.endsWith(".zip") } ?: emptyList())
        // With no files, nothing is zipped or uploaded.
        if (files.isEmpty()) return ""
        val filePaths = ArrayList<String>()
        val datetime = TimeUtils.formatNow("yyyyMMdd_HHmmss")
        val uid = AccountUtils.getUserId()
        val deviceId = DeviceInfo.getDeviceId(GlobalApplication.getAppContext())
        // Spaces in the device model are replaced with underscores for the file name.
        val model = Build.MODEL.replace(" ", "_")
        val zipPath = dir + "log_" + datetime + "_uid" + uid + "_diu" + deviceId + "_" + model + ".zip"
        for (f in files) {
            filePaths.add(f.absolutePath)
        }
        ZipUtils.zipFiles(filePaths, zipPath)
        // The source files are deleted before the upload result is known, so after a failed upload
        // their content survives only inside the zip.
        for (f in files) {
            FileUtils2.deleteFile(f)
        }
        val fileStr = FileUtils2.formatFileSize(FileUtils2.getSingleFileSize(File(zipPath)))
        AppLogger.debug(tag, "开始上传 doInBackground: file size  -- $fileStr   filePath  =  $zipPath")
        val filePercents = ArrayList<FilePercent>()
        val part = FilePercent()
        part.mFile = File(zipPath)
        part.mPercent = 1f
        filePercents.add(part)
        val callback = object : ProgressRequestBody.UploadCallbacks {
            override fun onProgressUpdate(progress: Int, total: Int) {
            }

            override fun onUploadFinish(index: Int) {
                AppLogger.warn(tag, "onUploadFinish: ")
            }

            override fun onUploadError() {
            }
        }
        val body = ApiRequestHelper.buildUploadParts(filePercents, callback)
        val observable = ApiRequestHelper.getBasicService2().uploadLog(body)
        val requestHelper = ApiRequestHelper.getInstance()
        // The return value below does not depend on the upload result, which is handled only in
        // these callbacks.
        requestHelper.requestWithLoader(null, observable, object : SimpleResponseCallback<Any>() {
            override fun onSuccess(data: Any?, info: ResponseCallback.ResponseInfo?) {
                AppLogger.warn(tag, "onSuccess: $data")
                // 清空已经上传的文件
                FileUtils2.deleteFileByPath(zipPath)
                if (mode == 1) {
                    ToastUtil.getInstance().showToast5("上传成功")
                }

            }

            override fun onFailure(message: String?, code: Int) {
                AppLogger.error(tag, "onFailure: $code - $message")
                if (mode == 1) {
                    ToastUtil.getInstance().showToast5("上传失败")
                }
            }
        })

        return zipPath
    }

    companion object
}
