package com.bokecc.dance.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The short-video tab (ixdatia://main?tab=tinyvideo) lists the server's short videos. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecommendFragmentTest {

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void shortVideoTabListsShortVideos() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://main?tab=tinyvideo"))).setup().get();
        int count = 0;
        for (int i = 0; i < 60 && count < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof RecommendFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.rcv_attention);
                    count = ((RecyclerViewHeaderAdapter<?>) list.getAdapter()).getContentCount();
                }
            }
        }
        assertTrue("short videos listed: " + count, count >= 2); // the seed's short videos 2007 and 2008
    }

    /** The tab's view is built again while the fragment lives on (detached and attached, as a pager may do). */
    @Test
    public void shortVideoTabBuildsItsViewAgain() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://main?tab=tinyvideo"))).setup().get();
        RecommendFragment tab = null;
        for (int i = 0; i < 60 && tab == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof RecommendFragment && f.getView() != null) tab = (RecommendFragment) f;
            }
        }
        a.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertNotNull(tab.getView());
    }
}
