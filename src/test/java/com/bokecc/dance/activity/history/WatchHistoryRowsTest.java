package com.bokecc.dance.activity.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.dance.models.TDVideoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Watch history: a row shows its video and no 删除 of its own, before and in edit mode (the page's bar deletes). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchHistoryRowsTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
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

    @Test
    public void rowsShowNoDeleteOfTheirOwn() throws Exception {
        TDVideoModel video = TDVideoModel.fromJson("{\"vid\":\"2010\",\"title\":\"扇子舞 入门教学\"}");
        video.watchtime = TimeUtils.getCurrentDateTime(); // what the player keeps on playing a video
        AppPrefs.addRecentVideo(TDVideoModel.tojsonString(video));

        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openWatchHistory(host);
        WatchHistoryActivity page = Robolectric.buildActivity(WatchHistoryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < 40 && !shows(list, "扇子舞 入门教学"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
        }
        assertTrue(shows(list, "扇子舞 入门教学"));
        assertFalse(shows(list, "删除"));

        page.findViewById(R.id.tvfinish).performClick(); // 编辑
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(list, "删除"));
    }
}
