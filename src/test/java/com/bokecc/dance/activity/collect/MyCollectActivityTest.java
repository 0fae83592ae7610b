package com.bokecc.dance.activity.collect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** My collections: a video collected from the player is listed; selecting it in edit mode and deleting uncollects it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyCollectActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000002", "123456", "86", "", "", "").blockingGet().getDatas());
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

    /** The list's row showing this title, as the shown page's window lays the list out. */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvtitle);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsACollectedVideoAndUncollectsIt() throws Exception {
        ApiRequestHelper.getBasicService2().toCollectList("2010").blockingFirst(); // the player's collect button
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openMyCollect(host, "");
        MyCollectActivity page = Robolectric.buildActivity(MyCollectActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < 40 && row == null; i++) {
            idle(1);
            row = row(list, "扇子舞 入门教学");
        }
        assertNotNull(row);

        page.findViewById(R.id.tvfinish).performClick(); // 编辑
        idle(1);
        row(list, "扇子舞 入门教学").findViewById(R.id.rl_item_root).performClick();
        page.findViewById(R.id.tv_delete).performClick();
        for (int i = 0; i < 40 && !StubServer.store().links("fav", "1002", false).isEmpty(); i++) {
            idle(1);
        }
        assertTrue(StubServer.store().links("fav", "1002", false).isEmpty());
    }
}
