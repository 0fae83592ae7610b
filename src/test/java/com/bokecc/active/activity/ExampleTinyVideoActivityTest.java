package com.bokecc.active.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The short videos made to one song: the song's page lists the server's short videos of that song. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExampleTinyVideoActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void songPageListsItsShortVideos() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("3002");
        IntentUtils.openExampleTinyVideo(host, song, "首页", "推荐");
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(ExampleTinyVideoActivity.class, started).setup().get();
        int count = 0;
        for (int i = 0; i < 40 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            RecyclerView list = a.findViewById(R.id.rcv_attention);
            count = ((RecyclerViewHeaderAdapter<?>) list.getAdapter()).getContentCount();
        }
        assertEquals(2, count); // the short videos (2007, 2011) danced to this song in the seed
    }

    @Test
    public void activityPageListsItsShortVideos() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("3001");
        com.bokecc.dance.models.ActiveModel.Active active = new com.bokecc.dance.models.ActiveModel.Active();
        active.pid = "9501";
        IntentUtils.openTinyVideoActive(host, song, "首页", "推荐", active);
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(TinyVideoActiveActivity.class, started).setup().get();
        int count = 0;
        for (int i = 0; i < 40 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            RecyclerView list = a.findViewById(R.id.rcv_attention);
            count = ((RecyclerViewHeaderAdapter<?>) list.getAdapter()).getContentCount();
        }
        assertEquals(1, count); // the seed's one short video (2007) of activity 9501
    }

    @Test
    public void songDancePageListsItsVideos() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        TinyMp3ItemModel song = new TinyMp3ItemModel();
        song.setId("3002");
        IntentUtils.openExampleDanceVideo(host, song, "首页", "推荐");
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(ExampleDanceVideoActivity.class, started).setup().get();
        int count = 0;
        for (int i = 0; i < 40 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            RecyclerView list = a.findViewById(R.id.rcv_attention);
            count = ((RecyclerViewHeaderAdapter<?>) list.getAdapter()).getContentCount();
        }
        assertEquals(3, count); // the seed's dance (2002) and short videos (2007, 2011) to this song
    }
}
