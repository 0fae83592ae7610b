package com.bokecc.dance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.ChoicenessActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SongActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The home dance feed: banner and shortcut grid from the server, the next page on reaching the end, a shortcut's page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ABHomeDanceFragmentTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
        AppPrefs.setHasShowPrivateAlertNew(app, true);
        JsonObject one = StubServer.store().find("videos", "vid", "2010");
        for (int i = 0; i < 4; i++) { // more dance videos than one page holds
            JsonObject v = one.deepCopy();
            v.remove("vid");
            v.remove("id");
            StubServer.store().insert("videos", v);
        }
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void bannerShortcutsPagesAndAShortcutsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        TextView firstShortcut = null;
        for (int i = 0; i < 60 && (firstShortcut == null || firstShortcut.getText().length() == 0); i++) {
            idle(1);
            firstShortcut = main.findViewById(R.id.tv_des1);
        }
        assertEquals("每日精选", firstShortcut.getText().toString());
        View choiceness = main.findViewById(R.id.rl_jingang_container1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_banner).getVisibility());

        RecyclerView feed = main.findViewById(R.id.recycler_view);
        int first = feed.getAdapter().getItemCount();
        for (int i = 0; i < 40 && feed.getAdapter().getItemCount() == first; i++) {
            feed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 720, 200); // a short window, so the list has somewhere to scroll
            feed.scrollBy(0, 3000);
            idle(1);
        }
        assertTrue(feed.getAdapter().getItemCount() > first);

        shadowOf(app).clearNextStartedActivities();
        choiceness.performClick();
        assertEquals(ChoicenessActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void songRankingRowShowsItsNameAndOpensItsVideos() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Screens.waitShown(() -> main.getWindow().getDecorView(), "舞曲");
        shadowOf(app).clearNextStartedActivities();
        Screens.clickRow(main.getWindow().getDecorView(), "舞曲");
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(Screens.until(() -> { // 流行榜's first row names the most played song
            View name = Screens.withText(songs.getWindow().getDecorView(), "最炫民族风");
            return name != null && name.getId() == R.id.tvname;
        }));

        Screens.clickRow(songs.getWindow().getDecorView(), "最炫民族风");
        SongVideoActivity page = Robolectric.buildActivity(SongVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.waitShown(() -> page.getWindow().getDecorView(), "最炫民族风 广场舞分解教学");
    }
}
