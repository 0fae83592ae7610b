package com.bokecc.basic.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bokecc.dance.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A music download: added, downloading, paused, resumed from where it stopped, finished; each state in the database. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadManagerTest {

    private static final int SIZE = 64 * 1024;
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range"); // "bytes=N-"
                int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(new byte[SIZE - from]))
                        .throttleBody(4096, 50, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppHost.stop();
    }

    @Test
    public void pausedDownloadResumesFromItsBytesAndEndsFinished() throws Exception {
        final List<String> events = new ArrayList<>();
        DownloadManager dm = DownloadManager.getInstance(app);
        String url = server.url("/song.mp3").toString();
        String dir = new File(app.getCacheDir(), "mp3").getPath() + "/";
        DownloadTask task = new DownloadTask(url, dir, "song.mp3", "song", "", "m1", "team");
        dm.setDownloadListener(task, new DownloadListener() {
            public void onDownloadStart() { events.add("start"); }
            public void onDownloadProgress(long done, long total, long speed) { }
            public void onDownloadPause() { events.add("pause"); }
            public void onDownloadStop() { events.add("stop"); }
            public void onDownloadFail() { events.add("fail"); }
            public void onDownloadFinish(String path) { events.add("finish " + path); }
        });
        DownloadDBHelper db = DownloadDBHelper.getInstance(app, null);

        dm.addTask(task, false);
        assertEquals(DownloadState.DOWNLOADING, db.queryMp3Summary(url).getState());
        for (int i = 0; i < 100 && task.getFinishedSize() < 8 * 1024; i++) {
            Thread.sleep(20);
        }
        dm.pauseTask(task);
        assertEquals(DownloadState.PAUSE, db.queryMp3Summary(url).getState());
        Thread.sleep(300); // the cancelled job stops at its next read
        ShadowLooper.idleMainLooper();
        long have = new File(dir, "song.mp3").length();
        assertTrue("kept " + have, have > 0 && have < SIZE);
        assertEquals(have, db.queryMp3Summary(url).getFinishedSize());

        dm.startTask(task, false);
        for (int i = 0; i < 200 && task.getState() != DownloadState.FINISHED; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        server.takeRequest();
        assertEquals("bytes=" + have + "-", server.takeRequest().getHeader("Range"));
        DownloadTask saved = db.queryMp3Summary(url);
        assertEquals(DownloadState.FINISHED, saved.getState());
        assertEquals(SIZE, saved.getFinishedSize());
        assertEquals(SIZE, new File(dir, "song.mp3").length());
        assertEquals("[start, pause, start, finish " + dir + "song.mp3]", events.toString());
    }
}
