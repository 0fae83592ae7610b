package com.bokecc.dance.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.PlayerPage;
import com.bokecc.dance.res.LayoutInflationTest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Watch history: a feed video the player played is listed as the window lays it out, with no 删除 in its row; edit, select all and delete empty the history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchHistoryActivityTest {

    private PlayerPage feed;

    @Before
    public void start() throws Exception {
        feed = new PlayerPage();
    }

    @After
    public void stop() {
        PlayerPage.stop();
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A history row the page shows is logged as a video display, with the row's vid. */
    @Test
    public void logsTheDisplayOfAShownHistoryRow() throws Exception {
        TDVideoModel video = new TDVideoModel();
        video.setVid("2010");
        video.setTitle("扇子舞 入门教学");
        video.watchtime = TimeUtils.getCurrentDateTime();
        AppPrefs.addRecentVideo(TDVideoModel.tojsonString(video)); // what the player keeps
        GlobalApplication.initSensors();
        List<String> displayed = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((event, props) -> {
            if ("VideoExposure".equals(event)) {
                displayed.add(props.optString("vid"));
            }
            return true;
        });
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openWatchHistory(host);
        WatchHistoryActivity page = Robolectric.buildActivity(WatchHistoryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() > 0));
        // the window's layout pass that shows the row, as PlayerPage gives the home feed
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        assertTrue(Screens.until(() -> displayed.contains("2010")));
    }

    @Test
    public void listsPlayedVideoThenDeletesIt() throws Exception {
        feed.openFromHomeFeed();
        String title = feed.opened.getTitle();
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        Screens.untilLong(() -> { // the player keeps a video 3 s into playing it
            AppPrefs.loadRecentVideos(host);
            return !AppPrefs.recentVideos.isEmpty();
        });
        while (shadowOf(host).getNextStartedActivity() != null) ; // what the player started itself
        IntentUtils.openWatchHistory(host);
        WatchHistoryActivity page = Robolectric.buildActivity(WatchHistoryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(Screens.until(() -> shows(list, title)));
        assertFalse(shows(list, "删除")); // a row has no 删除 of its own, before or in edit mode (the page's bar deletes)

        page.findViewById(R.id.tvfinish).performClick(); // 编辑
        Screens.idle(1);
        assertFalse(shows(list, "删除"));
        page.findViewById(R.id.tv_all_select).performClick();
        assertEquals("删除（1）", ((TextView) page.findViewById(R.id.tv_delete)).getText().toString());
        page.findViewById(R.id.tv_delete).performClick();
        for (int i = 0; i < 40 && !AppPrefs.recentVideos.isEmpty(); i++) {
            Screens.idle(1);
            AppPrefs.loadRecentVideos(page);
        }
        assertTrue(AppPrefs.recentVideos.isEmpty());
    }
}
