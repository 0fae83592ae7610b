package com.ixdatia.android.downloader

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.ixdatia.android.downloader.db.DownloadDao
import com.ixdatia.android.downloader.db.DownloadDbHelper
import com.ixdatia.android.downloader.event.MultiPartDownloadTask
import com.ixdatia.android.downloader.event.SingleFileDownloadTask
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IxdatiaDownloaderTest {
    private val content = ByteArray(300 * 1024) { (it % 251).toByte() }
    private val server = MockWebServer()
    private val ranges = java.util.Collections.synchronizedList(ArrayList<String>())
    private var throttle = false

    @Before
    fun setUp() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val range = request.getHeader("Range")
                val response = if (range == null) MockResponse().setBody(Buffer().write(content)) else {
                    ranges.add(range)
                    val (from, to) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                    val end = minOf(to, content.size - 1)
                    if (from >= content.size) MockResponse().setResponseCode(416) else MockResponse().setResponseCode(206).setBody(Buffer().write(content, from, end - from + 1))
                }
                if (throttle) response.throttleBody(20 * 1024, 50, TimeUnit.MILLISECONDS)
                return response
            }
        })
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // the app builds its one downloader later in this process (DownloadComponent)
        IxdatiaDownloader::class.java.getDeclaredField("sInstanceCreated").apply { isAccessible = true }.setBoolean(null, false)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    @Test
    fun downloadsInPartsAndRecordsTheTask() {
        val ctx = RuntimeEnvironment.getApplication()
        val out = File(ctx.filesDir, "video.mp4")
        val downloader = IxdatiaDownloader(ctx, { it.toString().toByteArray() }, { _, data -> String(data) }, null)
        val task = DownloadTask(server.url("/v.mp4").toString(), out.path, "vid-1", 0, "tag")

        downloader.addTask(task, 2)

        val dao = DownloadDao(DownloadDbHelper(ctx))
        waitFor { dao.queryRecent().firstOrNull()?.state == 3 }
        assertArrayEquals(content, out.readBytes())
        assertEquals(listOf("bytes=0-102400", "bytes=102401-204800", "bytes=204801-307200"), ranges.sorted())
        val row = dao.queryRecent().single()
        assertEquals("vid-1", row.uniqueId)
        assertEquals(content.size.toLong(), row.contentSize)
        assertEquals("tag", String(row.extraData))
    }

    @Test
    fun resumedPartsKeepTheirLastByte() {
        val out = File.createTempFile("video", ".mp4")
        out.delete()
        // part 0 (bytes 0-102400) stopped one byte short; part 2 (bytes 204801-) is complete
        File("${out.path}-part0").writeBytes(content.copyOfRange(0, 102400))
        File("${out.path}-part2").writeBytes(content.copyOfRange(204801, content.size))
        val task = MultiPartDownloadTask(server.url("/v.mp4").toString(), out.path, content.size.toLong())

        task.start()

        assertEquals(3, task.state)
        assertArrayEquals(content, out.readBytes())
    }

    @Test
    fun resumesAfterAStop() {
        val out = File.createTempFile("song", ".mp3")
        val url = server.url("/s.mp3").toString()
        throttle = true
        val first = SingleFileDownloadTask(url, out.path, content.size.toLong())
        val thread = Thread { first.start() }
        thread.start()
        waitFor { out.length() > 0 }
        first.stop()
        thread.join(5_000)
        assertEquals(4, first.state)
        val kept = out.length()
        assertTrue(kept in 1 until content.size)

        throttle = false
        val second = SingleFileDownloadTask(url, out.path, content.size.toLong())
        second.start()

        assertEquals(3, second.state)
        assertEquals("bytes=$kept-${content.size}", ranges.last())
        assertArrayEquals(content, out.readBytes())
    }
}
