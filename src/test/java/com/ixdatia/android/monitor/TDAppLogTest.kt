package com.ixdatia.android.monitor

import android.app.Application
import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TDAppLogTest {

    @Test
    fun storedEventsAreUploadedToTheLogService() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("{}"))
        server.start()
        val log = TDAppLog(RuntimeEnvironment.getApplication(), server.url("/").toString(), "log/app", 1)

        log.logKeyValues("play", "vid", "v1")

        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/log/app", request.path)
        val event = JSONArray(request.body.readUtf8()).getJSONObject(0)
        assertEquals("play", event.getString("key"))
        assertEquals("v1", event.getJSONObject("param").getString("vid"))
        server.shutdown()
    }
}
