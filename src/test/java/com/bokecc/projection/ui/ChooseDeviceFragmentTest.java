package com.bokecc.projection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.media.video.VideoPlayActivity;
import com.bokecc.stubserver.StubServer;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Casting from the player: the device search runs through the casting SDK, finds no TV and ends its spinner with no device rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChooseDeviceFragmentTest {

    /** The casting SDK's disconnect, which a TV would act on: the devices it is asked to let go. */
    @Implements(LelinkSourceSDK.class)
    public static class TvDisconnect {
        static final List<String> released = new ArrayList<>();

        @Implementation
        protected boolean disConnect(LelinkServiceInfo info) {
            released.add(info.getName());
            return true;
        }
    }

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // the player's frame callback posts itself again
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void searchFindsNoDevice() throws Exception {
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://video_new?vid=2001"))).setup().get();
        a.getFeedFragment().getProjectionHelper().showOrUpdateSearch(StubServer.baseUrl() + "files/video/2001_sd.mp4", 60);
        for (int i = 0; i < 30; i++) { // past the search spinner's 2 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ChooseDeviceFragment f = (ChooseDeviceFragment) a.getSupportFragmentManager().findFragmentById(R.id.rl_projection_search);
        assertNotNull(f);
        View root = f.getView();
        assertEquals("投电视", ((TextView) root.findViewById(R.id.title)).getText().toString());
        ListView devices = root.findViewById(R.id.lv_devices);
        assertEquals(2, devices.getCount()); // the search header and the research footer, no device row
        assertEquals(View.GONE, devices.findViewById(R.id.pb_searching).getVisibility()); // the search has ended
        assertEquals(View.VISIBLE, devices.findViewById(R.id.rl_no_device).getVisibility());
    }

    @Test
    @Config(shadows = TvDisconnect.class)
    public void disconnectReleasesTheSelectedTv() throws Exception {
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://video_new?vid=2001"))).setup().get();
        a.getFeedFragment().getProjectionHelper().showOrUpdateSearch(StubServer.baseUrl() + "files/video/2001_sd.mp4", 60);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ChooseDeviceFragment f = (ChooseDeviceFragment) a.getSupportFragmentManager().findFragmentById(R.id.rl_projection_search);
        List<LelinkServiceInfo> tvs = new ArrayList<>();
        tvs.add(new LelinkServiceInfo("客厅电视", "192.168.1.20"));
        f.browseListener.onBrowse(IBrowseListener.BROWSE_SUCCESS, tvs); // the search finds a TV
        ListView devices = f.getView().findViewById(R.id.lv_devices);
        devices.getAdapter().getView(1, null, devices).findViewById(com.ixdatia.fitness.R.id.tv_selected).performClick();
        f.disconnect();
        assertEquals(Collections.singletonList("客厅电视"), TvDisconnect.released);
    }
}
