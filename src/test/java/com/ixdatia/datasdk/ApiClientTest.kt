package com.ixdatia.datasdk

import android.app.Application
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.app.ApiClient2
import com.ixdatia.datasdk.app.UrlApiClient
import com.ixdatia.datasdk.client.HttpCommonQueryInterceptor
import com.ixdatia.datasdk.utils.MD5Utils
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// A sandbox of its own: ApiClient binds the common-parameter function it first meets for good, and
// this test's function must not become the app's (nor the app's this test's).
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class ApiClientTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        ApiClient.setGlobalCommonFunc { linkedMapOf("uid" to "7", "version" to "1 2") }
        ApiClient.resetBaseUrl(server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun requestCarriesCommonParamsAndSignatureAndParsesEnvelope() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","datas":{"isreg":"1"}}"""))

        val model = ApiClient.getInstance().basicService.isreg("13800000000", "86").blockingFirst()

        assertEquals(0, model.code)
        assertEquals("1", model.datas.isreg)
        val url = server.takeRequest().requestUrl
        assertEquals("7", url.queryParameter("uid"))
        assertEquals("1_2", url.queryParameter("version"))
        val signed = "mod=user&ac=isreg&mobile=13800000000&zone=86&uid=7&version=1_2SIGN_SALT_PLACEHOLDER"
        assertEquals(MD5Utils.getMD5(signed), url.queryParameter("hash"))
    }

    @Test
    fun aNullCommonParamIsSignedAsTheEmptyValueTheUrlCarries() {
        server.enqueue(MockResponse().setBody("{}"))
        val client = OkHttpClient.Builder()
            .addInterceptor(HttpCommonQueryInterceptor { linkedMapOf<String, String?>("uid" to null) })
            .build()

        client.newCall(Request.Builder().url(server.url("/?a=1")).build()).execute().close()

        val url = server.takeRequest().requestUrl
        assertEquals("", url.queryParameter("uid"))
        assertEquals(MD5Utils.getMD5("a=1&uid=SIGN_SALT_PLACEHOLDER"), url.queryParameter("hash"))
    }

    @Test
    fun emptyStringDatasReplacesTheWholeEnvelope() {
        server.enqueue(MockResponse().setBody("""{"code":1,"msg":"none","datas":""}"""))

        val model = ApiClient.getInstance().basicService.isreg("13800000000", "86").blockingFirst()

        assertNull(model.msg)
        assertNull(model.datas)
    }

    @Test
    fun apiClient2ReadsAnEmptyArrayDatasAsNoDatas() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","datas":[]}"""))
        ApiClient2.getInstance()
        ApiClient2.resetBaseUrl(server.url("/").toString())

        val model = ApiClient2.getInstance().getBasicService(null).isreg("13800000000", "86").blockingFirst()

        assertEquals("ok", model.msg)
        assertNull(model.datas)
    }

    @Test
    fun urlApiClientReadsAnEmptyArrayDatasAsNoDatas() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","datas":[]}"""))
        UrlApiClient.getInstance().resetBaseUrl(server.url("/").toString())

        val model = UrlApiClient.getInstance().getUrlService(null).isreg("13800000000", "86").blockingFirst()

        assertEquals("ok", model.msg)
        assertNull(model.datas)
    }
}
