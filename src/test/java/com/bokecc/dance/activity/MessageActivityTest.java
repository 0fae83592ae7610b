package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The message centre: counters and rows from the server; the official account's row opens its chat, which sends feedback. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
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
    public void countersRowsAndOfficialFeedback() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openMessage(host);
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView comments = centre.findViewById(R.id.tv_comment_new);
        for (int i = 0; i < 40 && !"1".contentEquals(comments.getText()); i++) {
            idle(1);
        }
        assertEquals("1", comments.getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.tv_fans_new)).getText().toString());
        RecyclerView rows = centre.findViewById(R.id.recycler_view);
        assertEquals(4, rows.getAdapter().getItemCount()); // the counters' header and three message types
        View official = null;
        for (int p = 1; p < 4; p++) {
            View row = rows.findViewHolderForAdapterPosition(p).itemView;
            if ("官方小助手".contentEquals(((TextView) row.findViewById(R.id.tv_message_title)).getText())) {
                official = row;
            }
        }

        official.performClick();
        Intent chat = shadowOf(centre).getNextStartedActivity();
        assertEquals(IxdaTiaGuanfangActivity.class.getName(), chat.getComponent().getClassName());
        IxdaTiaGuanfangActivity a = Robolectric.buildActivity(IxdaTiaGuanfangActivity.class, chat).setup().get();
        idle(5);
        ((EditText) a.findViewById(R.id.edtReply)).setText("播放时会卡顿");
        a.findViewById(R.id.tvSend).performClick();
        boolean sent = false;
        for (int i = 0; i < 40 && !sent; i++) {
            idle(1);
            for (JsonObject f : StubServer.store().all("feedback")) {
                sent |= "播放时会卡顿".equals(f.get("content").getAsString());
            }
        }
        assertTrue(sent);
    }
}
