/*
 * Builds a disk-backed HTTP cache and hands out local proxy urls so videos can be played and
 * preloaded through it. Constructing the single instance creates a DiskLruCache in the directory
 * from FileUtils2.getExternalTinyVideoDir, initializes HttpCacheManager and the registries, and
 * starts a handler thread for preloads. Any failure along the way leaves caching disabled.
 * getProxyUrl then returns the input url unchanged, or an empty string for null, and preload does
 * nothing.
 */
package com.bokecc.dance.media.tinyvideo.player

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.bokecc.basic.utils.AesCrypto
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.cache.CacheIndexRegistry
import com.ixdatia.cache.CacheListener
import com.ixdatia.cache.CacheRegistry
import com.ixdatia.cache.DiskLruCache
import com.ixdatia.cache.HttpCacheManager
import com.ixdatia.cache.util.CacheIoUtils
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONObject

class VideoCacheManager private constructor() {
    /**
     * Set during init. It is true only when the disk cache was created and HttpCacheManager.init
     * did not throw.
     */
    private var cacheEnabled: Boolean
    /**
     * The thread and handler stay null while caching is disabled, so the safe-call post in preload
     * becomes a no-op.
     */
    private var cacheThread: HandlerThread? = null
    private var cacheHandler: Handler? = null

    companion object {

        /**
         * Created eagerly when the companion initializes, so the first access runs the whole setup
         * on the calling thread.
         */
        @JvmStatic
        val instance: VideoCacheManager = VideoCacheManager()

        /**
         * Returns null if the directory is unavailable or the DiskLruCache constructor throws. If
         * setMaxSize throws, the cache is still returned.
         */
        private fun createProxyServer(): DiskLruCache? {
            val parentDir: File = FileUtils2.getExternalTinyVideoDir() ?: return null
            if (!parentDir.exists()) {
                parentDir.mkdirs()
            }
            val lruCache = try {
                DiskLruCache(parentDir)
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            try {
                // 1024 * 1024 * 1024 = 1,073,741,824 bytes, which fits in an Int before being
                // widened to Long.
                val cacheSize: Long = 1024 * 1024 * 1024
                lruCache.setMaxSize(cacheSize)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return lruCache
        }
    }

    init {
        val diskCache = createProxyServer()
        // Caching depends on the disk cache being created. An exception from
        // HttpCacheManager.init disables caching, and prepare and the worker thread are skipped.
        cacheEnabled = diskCache != null

        if (cacheEnabled) {
            HttpCacheManager.setDiskCacheEnabled(false)
            HttpCacheManager.setMemoryCacheEnabled(false)
            // 添加CacheListener
            HttpCacheManager.setListener(CacheLogListener())
            // 初始化HttpCacheManager
            try {
                HttpCacheManager.init(diskCache, GlobalApplication.getAppContext())
                // The same value is passed for all three expire times.
                val expireTime: Long = 30000
                CacheIndexRegistry.getInstance().setExpireTimes(expireTime, expireTime, expireTime)
                CacheIndexRegistry.getInstance().setLimit(0x1fffff)
            } catch (e: Exception) {
                e.printStackTrace()
                cacheEnabled = false
            }
            // Checked again because the catch above can switch caching off after the first check.
            if (cacheEnabled) {
                CacheRegistry.getInstance().prepare()
                cacheThread = HandlerThread("vc_queue_t")
                cacheThread!!.start()
                cacheHandler = Handler(cacheThread!!.looper)
            }
        }


    }

    private fun isCacheableUrl(url: String): Boolean {
        return try {
            val urlObj = URL(url)
            CacheIoUtils.isCacheable(url) && !CommonUtils2.isEmpty(urlObj.host)
        } catch (e: MalformedURLException) {
            false
        }
    }

    /**
     * Runs on the cache handler thread, so the registry preload stays off the caller's thread.
     */
    private class PreloadTask(private val key: String, private val url: String) : Runnable {

        override fun run() {
            CacheIndexRegistry.getInstance().preload(key, arrayOf(url))
        }
    }

    /**
     * An input that is not http is decrypted first. The key defaults to the decrypted url.
     */
    fun preload(element: String, key: String?) {
        val actualUrl = if (CommonUtils2.isHttpUrl(element)) element else AesCrypto.decryptDefault(element)
        if (!isCacheableUrl(actualUrl)) {
            return
        }
        val realKey = key ?: actualUrl
        cacheHandler?.post(PreloadTask(realKey, actualUrl))
    }

    /**
     * In the disabled branch the input is returned without decryption, so an encrypted string
     * comes back unchanged.
     */
    fun getProxyUrl(url: String?, key: String?, restartOnCompleted: Boolean): String {
        if (!cacheEnabled) {
            return url ?: ""
        }
        val actualUrl = if (CommonUtils2.isHttpUrl(url)) url else AesCrypto.decryptDefault(url)
        val realKey = key ?: actualUrl
        return CacheRegistry.getInstance().getProxyUrl(false, restartOnCompleted, realKey, actualUrl)
    }

    fun cleanCache() {
        CacheRegistry.getInstance().clear()
    }


    /**
     * Only logs the cache callbacks it receives and changes no state.
     */
    private class CacheLogListener : CacheListener {

        override fun onRequestFinished(
            success: Boolean, e: IOException?, code: Int, responseCode: Long, postExecTime: Long,
            localIp: String?, remoteIp: String?, originalUrl: String?,
            finalUrl: String?
        ) {
            Log.d(
                "VideoCacheComponent",
                "onExecuteStatus responseCode:$responseCode postExecTime:$postExecTime localIp:$localIp remoteIp:$remoteIp originalUrl:$originalUrl" +
                        "finalUrl:$finalUrl"
            )
        }

        fun onCacheInfo(
            success: Boolean, key: String?, cacheHit: Boolean,
            remainLength: Int, totalLength: Int, cacheLength: Int, mpOffset: Int, mpRange: String?
        ) {
            Log.d(
                "VideoCacheComponent",
                "onCacheInfo key:$key cacheHit:$cacheHit remainLength:$remainLength totalLength:$totalLength" +
                        " cacheLength$cacheLength mpOffset:$mpOffset mpRange:$mpRange"
            )
        }

        override fun onExtraInfo(extra: JSONObject?) {
            Log.d("VideoCacheComponent", "on416 extra:$extra")
        }

        fun onSpeedInfo(success: Boolean, taskType: String?, downloadBytes: Int, costTime: Long) {
            Log.d("VideoCacheComponent", "onSpeedInfo taskType:$taskType downloadBytes:$downloadBytes costTime:$costTime")
        }

        fun onDownloadProgressUpdate(success: Boolean, key: String?, totalBytes: Int, downloadedBytes: Int) {
            Log.d(
                "VideoCacheComponent",
                "onDownloadProgressUpdate key:$key totalBytes:$totalBytes downloadedBytes:$downloadedBytes"
            )
        }

        fun onContentLengthNotMatch(
            success: Boolean,
            key: String?,
            oldContentLength: Int,
            newContentLength: Int
        ) {
            Log.d(
                "VideoCacheComponent",
                "onContentLengthNotMatch key:$key oldContentLength:$oldContentLength newContentLength:$newContentLength"
            )
        }
    }
}
