package com.bokecc.dance.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * A web page opened in WebViewActivity asks the app's JS bridge for the user's data and gets it back; a page of
 * another host it goes on to gets neither that data nor the login token; a page saves an image into the image folder;
 * a page's GET request goes out with the parameters it gave.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewBridgeTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void pageGetsUserInfoThroughTheBridge() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        String page = StubServer.baseUrl() + "web/bridge.html";
        IntentUtils.startWebViewWithParams(host, page, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView web = a.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page));

        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        assertNotNull(bridge);
        bridge.getClass().getMethod("getData", String.class, String.class)
                .invoke(bridge, java.net.URLEncoder.encode("{\"datatype\":200}", "UTF-8"), "7");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("receiveMessage") && js.contains("\"uid\":\"" + AccountUtils.getUserId() + "\""));
    }

    @Test
    public void pageOfAnotherHostGetsNoLoginToken() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.startWebViewWithParams(host, StubServer.baseUrl() + "web/bridge.html", null);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = a.findViewById(R.id.webView);
        assertTrue(web.getSettings().getUserAgentString().contains("USER-INFO-"));

        String other = "https://www.example.org/news.html";
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        web.loadUrl(other);
        assertFalse(web.getSettings().getUserAgentString().contains("USER-INFO-"));
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("getData", String.class, String.class)
                .invoke(bridge, java.net.URLEncoder.encode("{\"datatype\":200}", "UTF-8"), "7");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("receiveMessage"));
    }

    @Test
    public void pageSavesAnImageIntoTheImageFolder() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.startWebViewWithParams(host, StubServer.baseUrl() + "web/bridge.html", null);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = a.findViewById(R.id.webView);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("saveImage", String.class, String.class)
                .invoke(bridge, "{\"data\":\"aGVsbG8=\",\"filename\":\"posters/today\"}", "8");
        Robolectric.buildActivity(PermissionsActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"callbackId\":8"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new java.io.File(FileUtils2.getImageDir(), "today.png").exists());
    }

    @Test
    public void pageRequestSendsEachParameterWhole() throws Exception {
        WebCallBack.RequestData data = JsonHelper.getInstance().fromJson("{\"url\":\"" + StubServer.baseUrl()
                + "web/bridge.html\",\"method\":\"GET\",\"params\":{\"vids\":\"2001,2002\",\"page\":\"1\"}}",
                WebCallBack.RequestData.class);
        CompletableFuture<HttpUrl> sent = new CompletableFuture<>();
        WebViewRequestUtil.request(data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sent.complete(call.request().url());
            }

            @Override
            public void onResponse(Call call, Response response) {
                sent.complete(call.request().url());
            }
        });
        HttpUrl url = sent.get(5, TimeUnit.SECONDS);
        assertEquals("2001,2002", url.queryParameter("vids"));
        assertEquals("1", url.queryParameter("page"));
    }

    @Test
    public void pageRequestSendsANumberParameterAsItsDigits() throws Exception {
        WebCallBack.RequestData data = JsonHelper.getInstance().fromJson("{\"url\":\"" + StubServer.baseUrl()
                + "web/bridge.html\",\"method\":\"GET\",\"params\":{\"vid\":20010001,\"page\":1}}",
                WebCallBack.RequestData.class);
        CompletableFuture<HttpUrl> sent = new CompletableFuture<>();
        WebViewRequestUtil.request(data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sent.complete(call.request().url());
            }

            @Override
            public void onResponse(Call call, Response response) {
                sent.complete(call.request().url());
            }
        });
        HttpUrl url = sent.get(5, TimeUnit.SECONDS);
        assertEquals("20010001", url.queryParameter("vid"));
        assertEquals("1", url.queryParameter("page"));
    }

    @Test
    public void fileChooserGivesTheCameraAContentUriForThePhoto() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        showFileChooserWithCamera(host, uris -> { });

        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.ixdatia.fitness.fileprovider", output.getAuthority());
    }

    @Test
    public void photoTakenFromTheFileChooserReachesThePage() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        Uri[][] given = new Uri[1][];
        SystemWebViewUtil util = showFileChooserWithCamera(host, uris -> given[0] = uris);

        util.onActivityResult(2, Activity.RESULT_OK, new Intent()); // the camera answers with no data
        assertNotNull(given[0]);
        assertEquals("file", given[0][0].getScheme());
        assertTrue(given[0][0].getPath().endsWith(".jpg"));
    }

    private static final java.nio.file.Path PHONE_STORAGE = new File(System.getProperty("java.io.tmpdir"),
            "phone-storage-" + System.nanoTime()).toPath();

    private static SystemWebViewUtil showFileChooserWithCamera(Activity host, android.webkit.ValueCallback<Uri[]> callback) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        AppHost.storage();
        // a phone's public folders are under its external storage (Robolectric keeps the two apart)
        ShadowEnvironment.setExternalStorageDirectory(PHONE_STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(PHONE_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        WebView web = new WebView(host);
        SystemWebViewUtil util = new SystemWebViewUtil(host, web, StubServer.baseUrl() + "web/bridge.html", null);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        return util;
    }
}
