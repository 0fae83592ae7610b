package com.bokecc.basic.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.ixdatia.datasdk.model.BaseModel;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The API envelope {code, msg, datas}: code "0" gives the data, another code the server's error; code 2 is an expired login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RpcEnvelopeTest {

    private Application app;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        server.start();
        RpcClient.setApiUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppHost.stop();
    }

    @Test
    public void codeZeroGivesDataOtherCodesTheServersError() throws Exception {
        RpcHelper rpc = RpcHelper.getInstance(app);
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"datas\":{\"id\":\"5\",\"name\":\"dancer\"}}"));
        assertNotNull(rpc.login("3", "login", null, "13800000005", "123456", null, "+86", null));
        String sent = server.takeRequest().getPath();
        assertTrue(sent, sent.startsWith("/api.php?mod=user&type=3&ac=login&mobile=13800000005&pwd=123456&zone=86&"));
        assertTrue(sent, sent.contains("&os=android"));

        server.enqueue(new MockResponse().setBody("{\"code\":\"1\",\"msg\":\"wrong password\"}"));
        assertNull(rpc.login("3", "login", null, "13800000005", "bad", null, null, null));

        // as the upload and profile callers do with a raw response
        server.enqueue(new MockResponse().setBody("{\"code\":\"3\",\"msg\":\"no such video\"}"));
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mod", "video"));
        String body = rpc.get(params);
        assertTrue(RpcClient.isSuccessCode(body)); // true means "not a success": the callers then throw
        ApiException error = new ApiException();
        RpcClient.parseServerError(body, error);
        assertEquals(3, error.getErrorCode());
        assertEquals("no such video", error.getMessage());
    }

    @Test
    public void startConfigWithOneShareFieldIsApplied() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"datas\":{\"video_play_share\":\"5\"}}"));
        assertNotNull(RpcHelper.getInstance(app).loadStartConfig("0", ""));
        assertEquals(5, AppPrefs.getPlayShareTime(app));
    }

    @Test
    public void expiredLoginGoesToOnLoginInvalidThenOnFailure() throws Exception {
        final List<String> calls = new ArrayList<>();
        SimpleResponseCallback<String> callback = new SimpleResponseCallback<String>() {
            @Override
            public void onSuccess(String data, ResponseInfo info) {
                calls.add("success " + data + " " + info.getCode() + " " + info.getTag());
            }

            @Override
            public void onFailure(String message, int code) {
                calls.add("failure " + message + " " + code);
            }

            @Override
            public void onLoginInvalid(String message, int code) {
                calls.add("login invalid " + message + " " + code);
            }
        };
        BaseModel<String> ok = new BaseModel<>();
        ok.code = 0;
        ok.datas = "feed";
        ok.pagesize = 20;
        ok.endid = "99";
        BaseModel<String> expired = new BaseModel<>();
        expired.code = 2;
        expired.msg = "login expired";
        ApiRequestHelper.getInstance().requestWithLoader(null, Observable.just(ok), callback);
        ApiRequestHelper.getInstance().requestWithLoader(null, Observable.just(expired), callback);
        for (int i = 0; i < 100 && calls.size() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(calls.toString(), calls.contains("success feed 20 99"));
        int invalid = calls.indexOf("login invalid login expired 2");
        assertTrue(calls.toString(), invalid >= 0 && calls.indexOf("failure login expired 2") == invalid + 1);
    }
}
