package com.bokecc.record.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.dance.AppHost;
import com.bokecc.record.activity.VideoRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pick music: the dance-to-music tab of the shoot page lists the songs the API's music lists give. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the rows of the placeholder layouts are tall
public class VideoMusicListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void danceToMusicTabListsTheServersSongs() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://screen"));
        VideoRecordActivity page = Robolectric.buildActivity(VideoRecordActivity.class, link).setup().get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && !shown.contains("最炫民族风"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.clear();
            texts(page.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.contains("最炫民族风"));
    }
}
