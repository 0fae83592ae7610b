package com.bokecc.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.record.RecorderEngineShadows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Record a dance to music: a song's dance button on the shoot page opens the recorder on the phone's camera;
 * its beauty slider, the background panel with its green-screen guide, and the record button's countdown work.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp", shadows = {RecorderEngineShadows.ShadowTDRecorderNative.class,
        RecorderEngineShadows.ShadowTDAVEditorNative.class})
public class VideoRecordXWActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        RecorderEngineShadows.recordingPhone();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void danceButtonOfASongOpensTheRecorderWithItsPanels() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://screen"));
        VideoRecordActivity shoot = Robolectric.buildActivity(VideoRecordActivity.class, link).setup().get();
        Screens.waitShown(() -> shoot.getWindow().getDecorView(), "最炫民族风");
        View title = Screens.withText(shoot.getWindow().getDecorView(), "最炫民族风");
        ((View) title.getParent()).findViewById(R.id.tv_xiuwu).performClick();
        Intent record = shadowOf(shoot).getNextStartedActivity();
        assertNotNull("toast: " + ShadowToast.getTextOfLatestToast(), record);
        assertEquals(VideoRecordXWActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("3001", record.getStringExtra("mp3id"));

        ShadowChoreographer.setPaused(true);
        VideoRecordXWActivity page = Robolectric.buildActivity(VideoRecordXWActivity.class, record).setup().get();
        Screens.idle(10);
        assertTrue(page.findViewById(R.id.preview).isShown());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // the preview runs on the back camera

        // beauty: the whitening slider opens
        page.findViewById(R.id.ll_beauty).performClick();
        Screens.idle(2);
        assertTrue(page.findViewById(R.id.seekBar_beauty).isShown());

        // backgrounds: the panel lists the server's categories; the green-screen one offers its guide video
        page.findViewById(R.id.ll_filter).performClick();
        Screens.waitShown(() -> page.getWindow().getDecorView(), "绿幕拍摄教程");
        Screens.withText(page.getWindow().getDecorView(), "绿幕拍摄教程").performClick();
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoGreenGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getStringExtra("url"), guide.getStringExtra("url").endsWith("/files/video/2010.mp4"));
        Robolectric.buildActivity(VideoGreenGuideActivity.class, guide).setup();

        // record: a countdown from 3, then the start; the camera here gives the recorder no preview frame, so the
        // recorder still counts the camera as not granted and asks for it instead of recording
        page.findViewById(R.id.iv_record).performClick();
        Screens.idle(2);
        TextView countdown = page.findViewById(R.id.TextView_countdownTips);
        assertEquals("3", countdown.getText().toString());
        assertTrue(Screens.until(() -> countdown.getVisibility() == View.GONE));
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.text); // the page's PopupToast
        assertEquals("请开启摄像头权限", shown.getText().toString());
        assertEquals("", ((TextView) page.findViewById(R.id.tv_carmera_play)).getText().toString());
    }
}
