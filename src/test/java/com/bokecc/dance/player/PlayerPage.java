package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.datasdk.app.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The dance player as the home feed opens it, for the player's job tests (one test class per job: one process each) and the pages that show what it played. */
public final class PlayerPage {

    final Application app;
    /** What the media player was given to play. */
    final List<DataSource> played = new ArrayList<>();
    /** The video the feed row handed to the player. */
    public TDVideoModel opened;

    /** The host (stand-in server, app), on wifi, with the consent given; the player's frames wait for the test. */
    public PlayerPage() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = AppHost.start();
        AppPrefs.setHasShowPrivateAlertNew(app, true);
        AppHost.wifi();
        AppHost.media(played);
    }

    /** Signs in the seed user 13800000005 (uid 1005) through the app's login call. */
    static void login() {
        login("13800000005");
    }

    /** Signs in the seed user with this mobile (password 123456). */
    static void login(String mobile) {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", mobile, "123456", "86", "", "", "").blockingGet().getDatas());
    }

    /** A tap on the title of the home feed's first video row; the player it starts, with its video surface. */
    public DancePlayActivity openFromHomeFeed() throws Exception {
        return openFromHomeFeed(null);
    }

    /** A tap on the title of the home feed's video row with this title (null: the first one); the player it starts. */
    DancePlayActivity openFromHomeFeed(String rowTitle) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Screens.untilLong(() -> {
            RecyclerView feed = main.findViewById(R.id.recycler_view);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 5;
        });
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        feed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 720, 4000);
        View title = null;
        for (int i = 0; i < feed.getChildCount() && title == null; i++) {
            TextView shown = feed.getChildAt(i).findViewById(R.id.tv_cover_title);
            if (shown != null && (rowTitle == null || rowTitle.contentEquals(shown.getText()))) title = shown;
        }
        assertNotNull(title);
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main page started itself
        View target = title; // a tap lands on the nearest view that takes clicks
        while (!target.hasOnClickListeners()) target = (View) target.getParent();
        target.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(DancePlayActivity.class.getName(), play.getComponent().getClassName());
        opened = (TDVideoModel) play.getExtras().get("videoinfo");
        DancePlayActivity player = Robolectric.buildActivity(DancePlayActivity.class, play).setup().get();
        AppHost.firstFrame(player.getWindow().getDecorView()); // as the start run's host gives it
        return player;
    }

    /** The row the player's list shows on screen for the comment with this id (scrolled to), or null. */
    static View commentRow(DancePlayActivity player, String cid) {
        ListView list = player.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Comment && cid.equals(((Comment) item).cid)) {
                if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                    list.setSelection(i);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frame lays the list out
                }
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** The latest dialog, of the given kind and showing. */
    static <T extends Dialog> T dialog(Class<T> kind) {
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return kind.isInstance(d) && d.isShowing() ? kind.cast(d) : null;
    }

    public static void stop() {
        AppHost.stop();
    }
}
