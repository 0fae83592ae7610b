package com.bokecc.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.res.LayoutInflationTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

/** An uploaded phone video in the editor: it opens with its length, and its full-screen button opens the preview; the publish page the editor opens lists the server's activities. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoEditorActivityTest {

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
    public void uploadedVideoOpensInTheEditorAndFullScreenOpensThePreview() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's video: 1280x720, 62 s, as the phone's media framework reads it
        File dcim = new File(app.getExternalFilesDir(null), "DCIM");
        dcim.mkdirs();
        File trip = new File(dcim, "trip.mp4");
        try (RandomAccessFile f = new RandomAccessFile(trip, "rw")) {
            f.setLength(256 * 1024);
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 62_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(trip.getPath()), format, new byte[]{0, 0, 0, 1});
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(62000, 0));

        // what the album page sends for a landscape phone video
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", trip.getPath());
        bundle.putInt("videoType", 2);
        bundle.putBoolean("isFromDraft", false);
        IntentUtils.openVideoEditor(host, bundle);
        Intent toEditor = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(1280, toEditor.getIntExtra("vWidth", 0));

        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, toEditor).setup().get();
        assertEquals("01:02", ((TextView) editor.findViewById(R.id.tv_totle_time)).getText().toString());
        View fullScreen = editor.findViewById(R.id.iv_max);
        assertTrue("wide video: full-screen button shown", Screens.until(() -> fullScreen.getVisibility() == View.VISIBLE));

        fullScreen.performClick();
        Intent toPreview = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(trip.getPath(), toPreview.getStringExtra("videoPath"));
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, toPreview).setup().get();
        assertEquals("01:02", ((TextView) preview.findViewById(R.id.tv_totle_time)).getText().toString());
        preview.findViewById(com.ixdatia.fitness.R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void publishPageListsTheActivities() throws Exception {
        com.bokecc.basic.utils.AccountUtils.saveAccount(com.ixdatia.datasdk.app.ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000001", "123456", "86", "", "", "").blockingGet().getDatas()); // publishing is for a signed-in user
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openVideoPublish(host, new File(app.getCacheDir(), "show.mp4").getPath(), "show", false, false,
                new com.bokecc.tinyvideo.model.DraftsVideoConfig(), true); // the editor's 下一步
        Activity publish = Robolectric.buildActivity(com.bokecc.dance.activity.VideoPublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        android.widget.ListView list = publish.findViewById(R.id.listview);
        assertTrue(Screens.untilLong(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3)); // the seed's activities
        assertTrue(Screens.texts(list.getAdapter().getView(2, null, list)).contains("百人齐跳最炫民族风"));
    }
}
