package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.bokecc.tinyvideo.adapter.TinyNewDanceAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The new-dances page lists the server's short videos, newest first; the recorder's song page names its song tabs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TinyNewDanceActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void newDancesAreListed() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openTinyNewDance(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(TinyNewDanceActivity.class, started).setup().get();
        TinyNewDanceAdapter adapter = null;
        for (int i = 0; i < 40 && (adapter == null || adapter.getDataList().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            adapter = (TinyNewDanceAdapter) ((RecyclerView) a.findViewById(R.id.rcv_attention)).getAdapter();
        }
        java.util.List<String> vids = new java.util.ArrayList<>();
        for (Object v : adapter.getDataList()) {
            vids.add(((com.bokecc.dance.models.TDVideoModel) v).getVid());
        }
        assertTrue(vids.toString(), vids.contains("2007") && vids.contains("2008")); // the seed's short videos
        assertFalse(vids.contains("2001")); // a dance video is no short video
    }

    @Test
    public void collectionListsTheAuthorsVideos() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openTinyVideoCollection(host, "2", "1004");
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(TinyVideoCollectionActivity.class, started).setup().get();
        int count = 0;
        for (int i = 0; i < 40 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            count = ((com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter<?>)
                    ((RecyclerView) a.findViewById(R.id.rcv_attention)).getAdapter()).getContentCount();
        }
        assertEquals(2, count); // the seed's videos (2007, 2011) of user 1004
    }

    @Test
    public void leavingTheCollectionAsItsVideosArriveDoesNotCrash() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openTinyVideoCollection(host, "2", "1004");
        ActivityController<TinyVideoCollectionActivity> c = Robolectric.buildActivity(TinyVideoCollectionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView list = c.get().findViewById(R.id.rcv_attention);
        for (int i = 0; i < 40 && ((com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter<?>) list.getAdapter()).getContentCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        c.pause().stop().destroy(); // backed out as the videos showed, before their report 500 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aSongThatCouldNotBeOpenedPlaysFromItsFileLater() throws Exception {
        List<DataSource> played = new ArrayList<>();
        AppHost.media(played);
        String address = StubServer.baseUrl() + "/no/such/song.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(address), new IOException("not found"));
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openTinySong(host, "", "0");
        TinySongActivity a = Robolectric.buildActivity(TinySongActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        a.playAndStopMp3("舞曲", 1, address); // the tapped song streams from its address
        String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "舞曲.mp3").getPath();
        a.playAndStopMp3("舞曲", 1, file); // tapped again once its file is downloaded
        assertTrue(played.toString(), played.contains(DataSource.toDataSource(file)));
    }

    @Test
    public void songPageTabsShowTheirNames() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openTinySong(host, "", "0"); // the shoot page's song button
        Activity a = Robolectric.buildActivity(TinySongActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        com.bokecc.dance.Screens.waitShown(() -> a.findViewById(R.id.tabs), "最新"); // the seed's mp3_types
    }
}
