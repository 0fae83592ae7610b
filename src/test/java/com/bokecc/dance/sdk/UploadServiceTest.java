package com.bokecc.dance.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bokecc.dance.AppHost;
import com.bokecc.sdk.mobile.upload.VideoInfo;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.model.PolicyModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

/**
 * Publish: the upload the publish page queues and hands to UploadService (as VideoPublishFragment builds it). The
 * CC upload service cannot be reached here, so the upload ends in the service's own error path: the error broadcast
 * asking for a retry, and the queued upload kept for the retry from my space.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void unreachableUploadServiceAsksForARetryAndKeepsTheUpload() throws Exception {
        File video = new File(app.getCacheDir(), "publish.mp4");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(200 * 1024); // the service refuses files under 100 KB
        }
        String uploadId = "up" + System.currentTimeMillis();
        VideoInfo task = new VideoInfo();
        task.setTitle("广场舞");
        task.setPath(video.getPath());
        TransferInfoStore.getInstance().addUploadInfo(new UploadInfo(uploadId, task, 100, 0, null));

        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra("title", "广场舞");
        intent.putExtra("filePath", video.getPath());
        intent.putExtra("uploadId", uploadId);
        intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", "-1");
        intent.putExtra("EXTRA_UPLOAD_POLICY", new PolicyModel()); // cdn 0: the CC uploader
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);

        Intent error = null;
        for (int i = 0; i < 50 && error == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if ("video.upload.error".equals(b.getAction())) {
                    error = b;
                }
            }
        }
        assertNotNull("upload error broadcast", error);
        assertTrue(error.getBooleanExtra("needRetry", false));
        assertEquals(uploadId, error.getStringExtra("uploadId"));
        assertEquals(video.getPath(), error.getStringExtra("filePath"));
        assertNotNull("kept for the retry", TransferInfoStore.getInstance().getUploadInfo(uploadId));
    }

    @Test
    public void fileUnder100KbIsRefusedAndReported() throws Exception {
        File video = new File(app.getCacheDir(), "short.mp4");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(10 * 1024);
        }
        Intent intent = new Intent(app, UploadService.class);
        intent.putExtra("title", "广场舞");
        intent.putExtra("filePath", video.getPath());
        intent.putExtra("uploadId", "small1");
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);

        JsonObject report = null;
        for (int i = 0; i < 50 && report == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject log : StubServer.store().all("logs")) {
                if (log.has("ac") && "upload_error".equals(log.get("ac").getAsString())) {
                    report = log;
                }
            }
        }
        assertNotNull("upload error reported", report);
        assertEquals("2", report.get("error_code").getAsString()); // file too small
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            assertFalse("no upload started", "video.upload".equals(b.getAction()));
        }
    }
}
