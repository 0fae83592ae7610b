package com.ixdatia.cache

import android.app.Application
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpCacheManagerTest {
    private val content = "0123456789abcdefghij"
    private val server = MockWebServer()
    private val ranges = ArrayList<String?>()
    private val client = OkHttpClient()

    @Before
    fun setUp() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val range = request.getHeader("Range")
                ranges.add(range)
                if (range == null) return MockResponse().setBody(content)
                val (from, to) = range.removePrefix("bytes=").split("-").let { it[0].toInt() to (it[1].toIntOrNull() ?: content.length - 1) }
                return MockResponse().setResponseCode(206)
                    .setHeader("Content-Range", "bytes $from-$to/${content.length}")
                    .setBody(content.substring(from, to + 1))
            }
        })
        server.start()
        val ctx = RuntimeEnvironment.getApplication()
        HttpCacheManager.init(DiskLruCache(File(ctx.cacheDir, "lru")), ctx)
        CacheRegistry.getInstance().prepare()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun get(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.string() }

    @Test
    fun cachesAResponseAndServesItAgain() {
        val codes = ArrayList<Int>()
        HttpCacheManager.setListener(object : CacheListener {
            override fun onExtraInfo(extra: JSONObject) {}
            override fun onRequestFinished(indexEnabled: Boolean, exception: IOException?, code: Int, startTime: Long,
                                           endTime: Long, localIp: String?, remoteIp: String?, originUrl: String?, finalUrl: String?) {
                codes.add(code)
            }
        })
        val proxyUrl = CacheRegistry.getInstance().getProxyUrl(false, false, "vid1", server.url("/a.mp4").toString())

        assertEquals(content, get(proxyUrl))
        val deadline = System.currentTimeMillis() + 5000
        while (codes.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(content, get(proxyUrl))

        assertEquals(1, server.requestCount)
        assertEquals("identity", server.takeRequest().getHeader("Accept-Encoding"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(200), codes)
        val target = File(RuntimeEnvironment.getApplication().filesDir, "copy/vid1.mp4")
        assertTrue(HttpCacheManager.copyCachedFile("vid1", target.path))
        assertEquals(content, target.readText())
        assertFalse(HttpCacheManager.copyCachedFile("vid1", target.path))
    }

    @Test
    fun preloadedHeadIsServedFromCacheAndTheRestFetched() {
        val url = server.url("/b.mp4").toString()
        CacheIndexRegistry.getInstance().setLimit(4)

        CacheIndexRegistry.getInstance().preload("vid2", arrayOf(url))
        val played = get(CacheRegistry.getInstance().getProxyUrl(false, false, "vid2", url))

        assertEquals(content, played)
        assertEquals(listOf("bytes=0-3", "bytes=4-"), ranges)
    }
}
