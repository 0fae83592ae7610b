package com.bokecc.danceshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.record.activity.VideoHeaderPreviewActivity;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;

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
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * The opening title of a dance recording: the templates from the server, one chosen and its files fetched, then its
 * header preview, where a photo and the performer are set and the header goes into the recording's draft.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DynamicTemplateActivityTest {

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
    public void chosenTemplateIsFetchedAndOpensTheHeaderPreview() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // a dance recording and its draft config, as the recorder leaves them
        File recording = new File(FileUtils2.getHiddenDraftsDir() + "xiuwu--1.mp4");
        try (RandomAccessFile f = new RandomAccessFile(recording, "rw")) {
            f.setLength(64 * 1024);
        }
        File config = new File(FileUtils2.getHiddenDraftsDir() + "xiuwu--1.txt");
        FileUtils2.writeStringToFile(config, "{\"videoType\":1}");
        File photo = new File(app.getExternalFilesDir(null), "IMG_0002.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 45_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.getPath()), format, new byte[]{0, 0, 0, 1});

        // what the dance-recording editor's title button sends
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        Map<String, Object> map = new HashMap<>();
        map.put("mp3name", "最炫民族风");
        map.put("team", "凤凰传奇");
        map.put("authorname", "");
        map.put("videoHeaderPath", "");
        map.put("fromActivity", 0);
        map.put("srcVideo", recording.getPath());
        IntentUtils.openDynamicTemplate(host, map);
        DynamicTemplateActivity page = Robolectric.buildActivity(DynamicTemplateActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        GridView grid = page.findViewById(R.id.gd_template);
        assertTrue("templates listed", Screens.until(() -> grid.getChildCount() == 1));
        // choosing a template plays its preview and fetches its files
        grid.getChildAt(0).findViewById(R.id.iv_surface_overlay).performClick();
        assertTrue("files fetched", Screens.until(() -> DownloadManager.getInstance().getTasks().isEmpty()));

        page.findViewById(R.id.tv_finish).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("header preview opened", next);
        assertEquals(VideoHeaderPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9801, next.getIntExtra("currentposition", 0));
        assertTrue(next.getStringExtra("videoHeaderUrl").endsWith(".mp4"));
        assertTrue(page.isFinishing());

        VideoHeaderPreviewActivity preview = Robolectric.buildActivity(VideoHeaderPreviewActivity.class, next).setup().get();
        assertEquals("最炫民族风", ((TextView) preview.findViewById(R.id.tv_song_title)).getText().toString());
        assertEquals("凤凰传奇", ((TextView) preview.findViewById(R.id.edt_author)).getText().toString());
        // the template has three picture places
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_pic_3).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.iv_pic_4).getVisibility());

        // a photo for the first place (what the photo wall answers), the performer, then done: the header goes into the draft
        preview.findViewById(R.id.iv_pic_1).performClick();
        Intent toWall = shadowOf(preview).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), toWall.getComponent().getClassName());
        shadowOf(preview).receiveResult(toWall, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        ((EditText) preview.findViewById(R.id.edt_set_name)).setText("小芳");
        Screens.idle(1); // the page's buttons take one press a frame
        preview.findViewById(R.id.tv_finish).performClick();
        assertTrue(preview.isFinishing());
        DraftsVideoConfig draft = DraftsVideoConfig.fromJson(FileUtils2.readFileToString(config));
        assertEquals(3, draft.getHeaderType());
        assertEquals(next.getStringExtra("videoHeaderUrl"), draft.getVideoHeader().getTemplateUrl());
        assertEquals(photo.getPath(), draft.getVideoHeader().getInputImageList().get(1));
    }
}
