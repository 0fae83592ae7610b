package com.bokecc.dance.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.VideoUploader;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.sdk.mobile.upload.VideoInfo;
import com.bokecc.stubserver.StubServer;
import com.bokecc.stubserver.UploadTunnel;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.PolicyModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;

/**
 * Publish with the policy the API gives (cdn 5: QiniuUploader to its zone's upload host). With no way to the upload
 * host the upload fails and asks for a retry; once the device's network leads to this machine (its proxy and
 * trusted-certificate settings), the retry my space makes from the error broadcast uploads the file to the stand-in's
 * upload endpoint, the video is added through the API and the finished broadcast arrives.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QiniuPublishTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() {
        for (String p : new String[]{"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(p);
        }
        UploadTunnel.stop();
        AppHost.stop();
    }

    private Intent await(String action, int status) throws Exception {
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(b.getAction()) && (status < 0 || b.getIntExtra("status", -1) == status)) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void failedQiniuUploadIsRetriedToTheUploadHostAndTheVideoAdded() throws Exception {
        // the device trusts the upload host's certificate (its trust-store setting); its network has no way there yet
        int proxyPort = UploadTunnel.start(URI.create(StubServer.baseUrl()).getPort());
        System.setProperty("javax.net.ssl.trustStore", UploadTunnel.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", UploadTunnel.PASSWORD);
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        PolicyModel policy = ApiClient.getInstance().getBasicService()
                .getPolicy("1", "", new HashMap<>()).execute().body().getDatas();
        assertEquals(5, policy.getCdn());

        File video = new File(app.getCacheDir(), "publish.mp4");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(300 * 1024);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String cover = new File(app.getCacheDir(), "cover.png").getPath();
        BitmapUtils.savePngToPath(cover, Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888));
        String uploadId = "U_" + System.currentTimeMillis();
        VideoInfo task = new VideoInfo();
        task.setTitle("晨练");
        task.setPath(video.getPath());
        task.setCoverPath(cover);
        TransferInfoStore.getInstance().addUploadInfo(new UploadInfo(uploadId, task, 100, 0, null));
        Intent intent = new Intent(app, UploadService.class); // as VideoPublishFragment.uploadVideo builds it
        intent.putExtra("title", "晨练");
        intent.putExtra("filePath", video.getPath());
        intent.putExtra("uploadId", uploadId);
        intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", "-1");
        intent.putExtra("EXTRA_UPLOAD_POLICY", policy);
        intent.putExtra("coverpath", cover);
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);

        Intent error = await("video.upload.error", -1);
        assertNotNull("the unreachable upload host ends in the retry broadcast", error);
        assertTrue(error.getBooleanExtra("needRetry", false));

        // the device's network now leads to this machine (its proxy setting)
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));

        // MineSpaceFragment.addLocalUploadRetry: a VideoUploader from the error broadcast's extras
        Activity space = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        new VideoUploader(space, null, null, error.getStringExtra("mp3id"), error.getStringExtra("EXTRA_IMG_ID"), 0,
                error.getStringExtra("title"), error.getStringExtra("EXTRA_FROM_TEMPLATE"),
                error.getStringExtra("EXTRA_CAMERA_INDEX"), error.getLongExtra("time", 0L), error.getStringExtra("tag"),
                error.getStringExtra("desc"), true, (PolicyModel) error.getSerializableExtra("EXTRA_UPLOAD_POLICY"),
                error.getStringExtra("uploadId"), error.getStringExtra("videoId"), false,
                error.getStringExtra("coverpath")).uploadVideo(error.getStringExtra("filePath"));
        shadowOf(app).clearBroadcastIntents();
        Intent retry = shadowOf(space).getNextStartedService();
        while (!UploadService.class.getName().equals(retry.getComponent().getClassName())) {
            retry = shadowOf(space).getNextStartedService();
        }
        Robolectric.buildService(UploadService.class, retry).create()
                .startCommand(0, 2);

        Intent done = await("video.upload", 400);
        assertNotNull("upload finished", done);
        assertNotNull("video added", await("video.upload.api.ok", -1));
        JsonObject up = null;
        for (JsonObject u : StubServer.store().all("uploads")) {
            if (policy.getVideo_uniqid().equals(u.get("key").getAsString())) {
                up = u;
            }
        }
        assertNotNull("file on the upload host", up);
        assertEquals(300 * 1024, up.get("size").getAsInt());
        boolean added = false;
        for (JsonObject v : StubServer.store().all("videos")) {
            added |= ("/files/up/" + policy.getVideo_uniqid()).equals(v.get("videourl").getAsString());
        }
        assertTrue("video added through the API", added);
    }
}
