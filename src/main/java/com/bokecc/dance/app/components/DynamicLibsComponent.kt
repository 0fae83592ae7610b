/*
 * Loads three groups of native libraries at runtime, first downloading and unzipping a group into
 * the app's private "libs" directory when its files are absent. Each group is addressed by index
 * 0, 1 or 2, and that index picks its file list, URL, preference flag and state subject alike.
 * Callers read an observe property, and observeLib then loads from disk, starts downloadLib or
 * just returns the stream. Each outcome is pushed as a Progress, Error or Success state into that
 * group's BehaviorSubject.
 */
package com.bokecc.dance.app.components

import android.annotation.SuppressLint
import android.content.Context
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.ZipUtils
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.android.downloader.event.SingleFileDownloadTask
import com.ixdatia.recorder.utils.STLicenseUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.Single
import java.io.File
import java.io.FileNotFoundException
import java.security.InvalidParameterException
import java.util.concurrent.Callable

class DynamicLibsComponent : BaseComponent() {

    companion object {

        /**
         * Keep the index order in step with downloadUrls and with the when branches in isLibReady
         * and setLibFlag; files are loaded in list order.
         */
        private val libGroups = arrayOf(listOf("libst_mobile.so", "libstmobile_jni.so"),
                listOf("libksylive.so", "libksyapm.so"),
                listOf("libagora-crypto.so", "libagora-rtc-sdk-jni.so"))

        private val downloadUrls = arrayOf("http://downloads.example/app/st6112/st6112_6.zip",
                "http://downloads.example/app/libkslive5.0.zip",
                "http://downloads.example/app/agora1.1.zip")

        val component = DynamicLibsComponent()

    }

    /**
     * Reading this can load group 0 synchronously or start its download before the stream is
     * returned.
     */
    val observeSenseLib: Observable<LibState>
        get() = observeLib(0)

    val isSenseLoaded: Boolean
        get() = loadedFlags[0]

    /**
     * Reads the stored preference flag, not the files; loadLibs checks the files themselves.
     */
    val hasSenseFiles: Boolean
        get() = isLibReady(0)

    val observeKsyLib: Observable<LibState>
        get() = observeLib(1)

    val isKsyLoaded: Boolean
        get() = loadedFlags[1]

    val hasKsyFiles: Boolean
        get() = isLibReady(1)

    val observeAgoraLib: Observable<LibState>
        get() = observeLib(2)

    val isAgoraLoaded: Boolean
        get() = loadedFlags[2]

    val hasAgoraFiles: Boolean
        get() = isLibReady(2)

    /**
     * A BehaviorSubject replays the latest state to late subscribers; having no value yet means
     * nothing was tried for that group in this process.
     */
    private val stateSubjects: Array<io.reactivex.subjects.BehaviorSubject<LibState>> = Array(3) { io.reactivex.subjects.BehaviorSubject.create<LibState>() }

    /**
     * Set after every file of a group has passed System.load; kept in memory only, so it is false
     * again in each new process.
     */
    private val loadedFlags = Array(3) { false }

    private var licenseChecked: Boolean = false

    init {
        AdPlatformResolver.initialize(GlobalApplication.getAppContext())
    }

    /**
     * A loaded group returns at once. A never-tried group whose flag says its files exist loads on
     * the calling thread, falling back to a download on FileNotFoundException and publishing Error
     * for any other Throwable. Otherwise a download starts when the flag is clear and none is in
     * progress, or when the last state was Error, so observing again retries.
     */
    private fun observeLib(index: Int): Observable<LibState> {
        val hasFiles = this.isLibReady(index)
        val subject = stateSubjects[index]
        if (loadedFlags[index]) {
            return subject.hide()
        }
        if (!subject.hasValue() && hasFiles) {
            try {
                this.loadLibs(index, false)
            } catch (e: FileNotFoundException) {
                this.downloadLib(index)
            } catch (e: Throwable) {
                subject.onNext(LibState.Error(index, e))
            }

        } else if ((!hasFiles && subject.value !is LibState.Progress) || subject.value is LibState.Error) {
            downloadLib(index)
        }
        return subject.hide()
    }

    private fun isLibReady(index: Int): Boolean {
        return when (index) {
            0 -> AppPrefs.hasSense6112So(context)
            1 -> AppPrefs.hasKs50So(context)
            2 -> AppPrefs.hasAgora10So(context)
            else -> throw InvalidParameterException("Index is not invalid")
        }
    }

    private fun setLibFlag(index: Int, value: Boolean) {
        when (index) {
            0 -> AppPrefs.setHasSense6112So(context, value)
            1 -> AppPrefs.setHasKs50So(context, value)
            2 -> AppPrefs.setHasAgora10So(context, value)
        }
    }

    private fun downloadLib(index: Int) {
        val subject = stateSubjects[index]
        val url = downloadUrls[index]
        val extension = url.substring(url.indexOf(".") + 1)
        val task = SingleFileDownloadTask(url, context.cacheDir.toString() + "/" + index.toString() + "." + extension)
        // Published before the work starts so that a repeat observeLib sees Progress and does not
        // start a second download.
        subject.onNext(LibState.Progress(index, 0))
        task.progress.onBackpressureLatest().map(ProgressMapper.Instance).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressConsumer(subject, index))
        // Runs on the io scheduler, and state is read right after start() returns; a thrown
        // exception reaches ErrorConsumer as an Error state.
        Single.fromCallable(Callable {
            task.start()
            val targetDir = context.getDir("libs", Context.MODE_PRIVATE)
            // state 3 means the download has completed
            if (task.state == 3) {
                ZipUtils.unzipFile(task.outputPath, targetDir.toString())
                File(task.outputPath).delete()
            } else {
                throw Exception("Download library failed")
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Boolean> {
            // Back on the main thread; downloaded = true makes Success report that the files came
            // from this download.
            setLibFlag(index, true)
            loadLibs(index, true)
        }, ErrorConsumer(subject, index))
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private fun loadLibs(index: Int, downloaded: Boolean) {
        // The flag can claim files that are gone; clearing it and throwing FileNotFoundException
        // lets observeLib switch to a download.
        if (!hasLibFiles(index)) {
            setLibFlag(index, false)

            loadedFlags[index] = false
            throw FileNotFoundException("Some library missed, index: $index")
        }
        val libDir = context.getDir("libs", Context.MODE_PRIVATE)
        for (libFile in libGroups[index]) {
            System.load(File(libDir, libFile).absolutePath)
        }
        setLibFlag(index, true)

        val subject = stateSubjects[index]
        subject.onNext(LibState.Success(index, downloaded))
        loadedFlags[index] = true

        // Only group 0 gets a license check, and licenseChecked keeps it from running again once
        // it has passed.
        if (index == 0) {
            if (!licenseChecked && STLicenseUtils.checkLicense(GlobalApplication.getAppContext())) {
                licenseChecked = true
            } else {
                AppLogger.error("DynamicLibsComponent", "checkSenseLicense fail")
            }
        }
    }

    private fun hasLibFiles(index: Int): Boolean {
        val libDir = context.getDir("libs", Context.MODE_PRIVATE)
        for (libFile in libGroups[index]) {
            if (!File(libDir, libFile).exists()) {
                return false
            }
        }
        return true
    }

    sealed class LibState(val index: Int) {
        val isSuccess: Boolean
            get() = this is Success

        val isError: Boolean
            get() = this is Error

        /**
         * fromCache takes the downloaded argument of loadLibs: true right after a download, false
         * when the files were already on disk.
         */
        class Success(index: Int, val fromCache: Boolean) : LibState(index)

        class Progress(index: Int, val percent: Int) : LibState(index)

        class Error(index: Int, private val error: Throwable) : LibState(index)
    }
}
