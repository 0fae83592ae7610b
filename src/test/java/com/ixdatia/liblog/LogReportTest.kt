package com.ixdatia.liblog

import android.app.Application
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.liblog.app.LogManager
import com.ixdatia.liblog.app.PageTracker
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.HashMap
import androidx.core.util.Supplier

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// A sandbox of its own: ApiClient binds the common-parameter function it first meets for good, and
// this test's function must not become the app's (nor the app's this test's).
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class LogReportTest {
    private val server = MockWebServer()
    private val sent = ArrayList<Pair<Int, HashMap<*, *>>>()

    @Before
    fun setUp() {
        server.start()
        ApiClient.setGlobalCommonFunc { linkedMapOf("uid" to "7", "version" to "1 2") }
        ApiClient.resetTDLogService(server.url("/").toString())
        // What the app's reporter does for these two types: one log-service call per report.
        LogManager.getInstance().setReporter(object : LogManager.LogReporter {
            override fun report(type: Int, logDataMap: HashMap<*, *>) {
                sent.add(type to logDataMap)
                @Suppress("UNCHECKED_CAST")
                val params = logDataMap as Map<String, Any>
                val service = ApiClient.getInstance().tdLogBasicService
                (if (type == 0) service.videoDisPlay(params) else service.pageView(params)).blockingFirst()
            }
        })
    }

    @After
    fun tearDown() = server.shutdown()

    private fun item(vid: String, uid: String) = object : ExposureItem {
        private var showRank: String? = null
        override fun getPage() = "1"
        override fun getRToken() = ""
        override fun getRuuid() = ""
        override fun getRmodelid() = ""
        override fun getRsource() = ""
        override fun getRecinfo() = ""
        override fun getRecsid() = ""
        override fun getStrategyid() = ""
        override fun getPosition() = "0"
        override fun getFrank() = ""
        override fun getShowRank() = showRank
        override fun getPosRank() = ""
        override fun setShowRank(showRank: String?) { this.showRank = showRank }
        override fun getVidGroup() = ""
        override fun getVid() = vid
        override fun getUid() = uid
        override fun getVid_type() = 1
        override fun getItem_type() = 1
        override fun getTemplate() = ""
        override fun getVideos(): List<ExposureItem>? = null
    }

    @Test
    fun exposuresAreCollectedAndSent() {
        server.enqueue(MockResponse().setBody("""{"code":0}"""))

        ExposureManager().putParam("c_page", "P001").exposeList(0, listOf(item("v1", "u1"), item("", "u2"), item("v3", "u3")))

        val url = server.takeRequest().requestUrl
        assertEquals("video_display", url.queryParameter("ac"))
        assertEquals("v1,v3", url.queryParameter("vid"))
        assertEquals("P001", url.queryParameter("c_page"))
    }

    @Test
    fun aThreeColumnStaggeredGridCanBeReported() {
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        list.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        val manager = ExposureManager()
        manager.register(list, object : ExposureAdapter {
            override fun getDataList() = listOf(item("v1", "u1"))
            override fun refreshHeader() = 0
        })

        manager.reportVisible()

        // Nothing is laid out, so nothing is on screen to report.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun pageViewsAreTimedAndSentWithTheSourcePage() {
        server.enqueue(MockResponse().setBody("""{"code":0}"""))
        server.enqueue(MockResponse().setBody("""{"code":0}"""))
        var now = 1_000L
        val tracker = PageTracker.getInstance()
        tracker.clear()
        tracker.setTimeSupplier(Supplier { now })

        tracker.setPage("home", "P001")
        tracker.startPage("home")
        now += 3_000
        tracker.endPage("home")
        tracker.setPage("detail", "P002")
        tracker.startPage("detail")
        now += 500
        tracker.endPage("detail")
        tracker.startPage("detail")
        now += 50
        tracker.endPage("detail")

        assertEquals(2, sent.size)
        assertEquals(5, sent[0].first)
        assertEquals(3_000L, sent[0].second["duration"])
        assertNull(sent[0].second["f_page"])
        val second = server.run { takeRequest(); takeRequest().requestUrl }
        assertEquals("page_view", second.queryParameter("ac"))
        assertEquals("P002", second.queryParameter("c_page"))
        assertEquals("P001", second.queryParameter("f_page"))
    }
}
