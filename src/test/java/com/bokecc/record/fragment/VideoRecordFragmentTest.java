package com.bokecc.record.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.record.RecorderEngineShadows;
import com.bokecc.record.activity.VideoBeautyView;
import com.bokecc.record.activity.VideoRecordActivity;
import com.bokecc.tinyvideo.activity.TinySongActivity;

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


/** Record a short video: the shoot page's short-video tab previews on the camera, opens its beauty panel and its song list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp", shadows = {RecorderEngineShadows.ShadowTDRecorderNative.class,
        RecorderEngineShadows.ShadowTDAVEditorNative.class})
public class VideoRecordFragmentTest {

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
    public void shortVideoTabPreviewsAndOpensBeautyAndSongs() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://screen"));
        VideoRecordActivity shoot = Robolectric.buildActivity(VideoRecordActivity.class, link).setup().get();
        Screens.idle(5);
        // a tap on the tab bar over the short-video tab
        ViewGroup tabs = shoot.findViewById(R.id.ll_root);
        View tinyTab = Screens.withText(tabs, "小视频");
        float x = tinyTab.getLeft() + tinyTab.getWidth() / 2f - tabs.getScrollX();
        View bar = (View) tabs.getParent();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        Screens.idle(10);
        VideoRecordFragment tab = null;
        for (Fragment f : shoot.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoRecordFragment) {
                tab = (VideoRecordFragment) f;
            }
        }
        assertTrue(tab.isVisible());
        ViewGroup root = (ViewGroup) tab.requireView();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // the preview runs on the back camera

        // beauty: the panel slides in with its beauty settings
        root.findViewById(R.id.ll_beauty).performClick();
        Screens.idle(10);
        VideoBeautyView beauty = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof VideoBeautyView && root.getChildAt(i).getVisibility() == View.VISIBLE) {
                beauty = (VideoBeautyView) root.getChildAt(i);
            }
        }
        assertNotNull(beauty);
        assertTrue(Screens.texts(beauty).contains("默认美化"));

        Screens.idle(16); // the page takes one tap in 1.5 s
        root.findViewById(R.id.ll_music).performClick();
        Intent songs = shadowOf(shoot).getNextStartedActivity();
        assertEquals(TinySongActivity.class.getName(), songs.getComponent().getClassName());
        TinySongActivity songPage = Robolectric.buildActivity(TinySongActivity.class, songs).setup().get();
        Screens.waitShown(() -> songPage.getWindow().getDecorView(), "最炫民族风");
    }
}
