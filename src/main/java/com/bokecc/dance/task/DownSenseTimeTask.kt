/*
 * Downloads a zip of native libraries into the app-private "libs" directory, then extracts it
 * there, loads the two shared libraries and reports the outcome to a LoadCallback. doInBackground
 * clears old files and hands the download to FileUtils2, whose progress goes through
 * onTaskProgress, onProgressUpdate and onProgress to the callback. onPostExecute extracts the zip
 * and, on success, calls loadLibs. loadLibs keeps any exception in loadError instead of throwing,
 * so the extraction callback reads it afterwards to choose between onComplete and onError.
 */
package com.bokecc.dance.task

import android.content.Context
import android.util.Log
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.BackgroundTask
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.RomUtils
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.interfacepack.LoadCallback
import com.ixdatia.recorder.utils.STLicenseUtils
import java.io.File

class DownSenseTimeTask : BackgroundTask() {

    private var context: Context? = null
    private var zipFileName: String? = null
    private var fileLibstMobile: String? = null
    var FILE_LIBSTMOBILEJNI: String? = null
        private set
    private var url: String? = null

    private var callback: LoadCallback? = null
    private var loadError: Exception? = null


    override fun onProgressUpdate(values: Any?) {
        // The progress value arrives untyped; anything that is not a Number throws
        // ClassCastException here.
        onProgress((values as Number).toInt())
    }

    override fun doInBackground(): Boolean? {
        return downloadLibs()
    }

    override fun onPostExecute(aBoolean: Any?) {
        // Routes the untyped result to the typed overload below.
        onPostExecute(aBoolean as Boolean?)
    }

    protected fun onPostExecute(downloaded: Boolean?) {
        super.onPostExecute(downloaded)
        try {
            // A null result throws here and reaches the catch below, which reports it through
            // reportError.
            if (downloaded!!) {
                // Falls back to the application context when no context was set.
                val dir = (context ?: GlobalApplication.getAppContext()).getDir("libs", Context.MODE_PRIVATE)
                val file = File(dir, zipFileName)
                val extractor = ZipExtractor(file.absolutePath, dir.absolutePath, object : ZipExtractor
                .ExtractCallback {
                    override fun onExtracted(success: Boolean) {
                        Log.i(TAG, "getCallback: 解压文件 成功？  " + success + "    getUrl = ")
                        if (success) {
                            loadLibs()
                            val error = loadError
                            // loadError is read only after loadLibs returns, because loadLibs
                            // catches its own exceptions and stores them instead of throwing.
                            if (error == null) callback?.onComplete() else reportError(error)
                        } else {
                            reportError(null)
                        }
                    }
                })
                extractor.extract()
            } else {
                reportError(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportError(e)
        }
    }


    /**
     * 报告错误
     *
     */
    private fun reportError(e: Exception?) {
        // Without a callback, errors are dropped silently.
        val errorCallback = callback
        if (errorCallback != null) {
            if (e != null) {
                errorCallback.onError(e)
            } else {
                // A missing cause is replaced by an empty Exception, so onError always receives a
                // non-null value.
                errorCallback.onError(Exception())
            }
        }
    }

    protected fun downloadLibs(): Boolean? {
        val contextWrapper = GlobalApplication.getAppContext()
        val dir = contextWrapper.getDir("libs", Context.MODE_PRIVATE)
        val soMobileJNI = File(dir, FILE_LIBSTMOBILEJNI)
        val soMobile = File(dir, fileLibstMobile)
        val zipFile = File(dir, zipFileName)

        // Old libraries and the old zip are removed first, so the new download and extraction do
        // not mix with files from an earlier run.
        if (soMobile.exists()) {
            Log.i(TAG, "delete so: soMobile" + soMobile.absolutePath)
            soMobile.delete()
        }
        if (soMobileJNI.exists()) {
            Log.i(TAG, "delete so: soMobileJNI " + soMobileJNI.absolutePath)
            soMobileJNI.delete()
        }
        if (zipFile.exists()) {
            Log.i(TAG, "delete zipFile " + zipFile.absolutePath)
            zipFile.delete()
        }
        // Completion is handled in onPostExecute from the returned Boolean, so onComplete does
        // nothing here.
        return FileUtils2.downloadToLibsDir(GlobalApplication.getAppContext(), url, zipFileName, object : LoadCallback {
            override fun onComplete() {}

            override fun onError(e: Exception) {
                Log.i(TAG, "downFailed ")
                callback?.onError(e)
            }

            // The first report is only recorded, and after that progress is forwarded only when it
            // rises; reports 0, 5, 5, 12, 100 forward 5, 12, then 100 twice (once for the rise,
            // once for reaching 100).
            private var lastProgress = -1
            override fun onProgress(progress: Int) {
                if (lastProgress != -1 && progress - lastProgress > 0) {
                    onTaskProgress(progress)
                }
                if (progress >= 100) {
                    onTaskProgress(100)
                }
                lastProgress = progress
            }
        })
    }

    protected fun onProgress(i: Int) {
        super.onProgressUpdate(i)
        if (callback != null) {
            callback!!.onProgress(i)
        }
    }


    fun loadLibs() {
        // Clears any error from an earlier call, so an old failure cannot turn a later success
        // into onError.
        loadError = null
        val mContext = GlobalApplication.getAppContext()
        try {
            var isSoMobileLoad = false
            var isSoMobileJniLoad = false
            val dir = mContext!!.getDir("libs", Context.MODE_PRIVATE)
            val soMobileJNI = File(dir, FILE_LIBSTMOBILEJNI)
            val soMobile = File(dir, fileLibstMobile)
            // On Oppo devices, libraries that are already loaded are found by name so that
            // System.load is not repeated; a path that contains both names counts only for the JNI
            // library, because that name is checked first.
            if (RomUtils.isOppo()) {
                val soList = MiscUtils.getLoadedSoLibs()
                //检测SO库是否已经被加载
                if (soList != null) {
                    for (lib in soList) {
                        if (lib.contains(FILE_LIBSTMOBILEJNI!!)) {
                            Log.i(TAG, " FILE_LIBSTMOBILEJNI already load")
                            isSoMobileJniLoad = true
                        } else if (lib.contains(fileLibstMobile!!)) {
                            Log.i(TAG, " FILE_LIBSTMOBILE already load")
                            isSoMobileLoad = true
                        }
                    }
                }
            }

            // The flag ends up true only if the file exists, so a library seen as loaded but
            // missing from disk still counts as not loaded.
            if (soMobile.exists()) {
                Log.i(TAG, "loadSo: soMobile" + soMobile.absolutePath)
                if (!isSoMobileLoad)
                    System.load(soMobile.absolutePath)
                isSoMobileLoad = true
            } else {
                isSoMobileLoad = false
            }

            if (soMobileJNI.exists()) {
                Log.i(TAG, "loadSo: soMobileJNI " + soMobileJNI.absolutePath)
                if (!isSoMobileJniLoad)
                    System.load(soMobileJNI.absolutePath)
                isSoMobileJniLoad = true
            } else {
                isSoMobileJniLoad = false
            }

            // Only when both libraries count as loaded is the preference set and the license
            // checked; a failed check is logged and leaves loadError null, so the caller still
            // reports onComplete.
            if (isSoMobileJniLoad && isSoMobileLoad) {
                //loadSo成功
                AppPrefs.setHasSense6112So(GlobalApplication.getAppContext(), true)
                val isLicenseOk = STLicenseUtils.checkLicense(GlobalApplication.getAppContext())
                if (!isLicenseOk) {
                    AppLogger.error(TAG, "checkSenseLicense fail")
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            loadError = e
        }
    }


    companion object {
        private val TAG = "DownSenseTimeTask"
    }


}
