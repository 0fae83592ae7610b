package com.ixdatia.cache

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ixdatia.cache.index.CacheIndex
import com.ixdatia.cache.util.CacheKeys
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpCacheManagerTest {

    @Test
    fun cachesAResponseAndServesItAgain() {
        val ctx = RuntimeEnvironment.getApplication()
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("video-bytes"))
        server.start()
        val cache = DiskLruCache(File(ctx.cacheDir, "lru"))
        HttpCacheManager.init(cache, ctx)
        val codes = ArrayList<Int>()
        HttpCacheManager.setListener(object : CacheListener {
            override fun onExtraInfo(extra: JSONObject) {}
            override fun onRequestFinished(indexEnabled: Boolean, exception: IOException?, code: Int, startTime: Long,
                                           endTime: Long, localIp: String?, remoteIp: String?, originUrl: String?, finalUrl: String?) {
                codes.add(code)
            }
        })
        val url = server.url("/a.mp4").toString()

        HttpCacheManager.getHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val key = CacheKeys.toKey(url)
            cache.put(key, response.body()!!.byteStream())
            CacheIndex.getInstance(ctx).put(key, 0, cache.getFile(key).length())
        }
        val target = File(ctx.filesDir, "copy/a.mp4")

        assertTrue(HttpCacheManager.copyCachedFile(url, target.path))
        assertEquals("video-bytes", target.readText())
        assertFalse(HttpCacheManager.copyCachedFile(url, target.path))
        assertEquals("identity", server.takeRequest().getHeader("Accept-Encoding"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(200), codes)
        server.shutdown()
    }
}
