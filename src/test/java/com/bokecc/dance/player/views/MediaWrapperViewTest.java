package com.bokecc.dance.player.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** A feed's inline player: a tap on the cover asks the server for the video's play addresses. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaWrapperViewTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.wifi();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void aVideoTheServerGivesNoAddressForShowsItsCoverAgainWithAMessage() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MediaWrapperView player = new MediaWrapperView(page);
        page.setContentView(player);
        player.setVideoId("404404"); // the stand-in server knows no such video
        View play = player.findViewById(R.id.fl_cover_play);
        play.performClick();
        View loading = player.findViewById(R.id.fl_cover).findViewById(R.id.progressBar);
        assertTrue(Screens.until(() -> play.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE));
        assertTrue(ShadowToast.showedCustomToast("播放地址出错", R.id.text)); // the app's own toast layout
    }
}
