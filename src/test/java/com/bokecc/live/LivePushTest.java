package com.bokecc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.live.activity.LiveOverActivity;
import com.bokecc.live.dialog.LiveAuthorControlDialog;
import com.bokecc.live.rtc.RTCReqListDialog;
import com.bokecc.live.vm.AuthorViewModel;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Broadcasting as the anchor, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LivePushTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static String pushState() {
        for (JsonObject p : StubServer.store().all("live_pushes")) {
            return p.get("state").getAsString();
        }
        return "";
    }

    /** The anchor goes on air from the link of their own room. */
    static LivePushActivity goOnAir() throws Exception {
        LiveRoomTest.login("13800000005", "123456"); // the anchor of room 1005
        // the device holds the camera and microphone grants and the live components the app loaded earlier
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Boolean[] loaded = ReflectionHelpers.getField(AppComponents.INSTANCE.getDynamicLoader(), "loadedFlags");
        java.util.Arrays.fill(loaded, true);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://schemelive?suid=1005"));
        link.setClassName(RuntimeEnvironment.getApplication(), SchemeLiveActivity.class.getName());
        Robolectric.buildActivity(SchemeLiveActivity.class, link).setup();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), open.getComponent().getClassName());
        LivePushActivity push = Robolectric.buildActivity(LivePushActivity.class, open).setup().get();

        push.findViewById(R.id.tv_preview_start).performClick();
        assertTrue(Screens.untilLong(() -> "on".equals(pushState())));
        assertTrue(Screens.untilLong(() -> push.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE));

        return push;
    }

    @Test
    public void anchorPushesToTheServersRtmpAddressAndEndsOnTheLiveOverPage() throws Exception {
        LivePushActivity push = goOnAir();
        push.findViewById(R.id.tv_more).performClick();
        Dialog controls = ShadowDialog.getLatestDialog();
        assertTrue(controls instanceof LiveAuthorControlDialog && controls.isShowing());
        controls.dismiss();

        push.findViewById(R.id.iv_close_living).performClick();
        assertTrue(Screens.untilLong(() -> "off".equals(pushState())));
        assertTrue(Screens.untilLong(() -> "0".equals(
                StubServer.store().byId("live_rooms", "1005").get("live_status").getAsString())));
        Intent over = shadowOf(push).getNextStartedActivity();
        assertEquals(LiveOverActivity.class.getName(), over.getComponent().getClassName());
        LiveOverActivity page = Robolectric.buildActivity(LiveOverActivity.class, over).setup().get();
        assertEquals("主播月月", ((TextView) page.findViewById(R.id.tv_live_over_name)).getText().toString());
    }

    @Test
    public void anchorAcceptsAViewersCoHostRequestFromTheRequestListThenClosesTheCall() throws Exception {
        LivePushActivity push = goOnAir();
        TextView control = push.findViewById(R.id.tv_rtc_control);
        assertTrue(Screens.untilLong(() -> push.findViewById(R.id.fl_rtc_control).getVisibility() == View.VISIBLE));
        control.performClick(); // open co-hosting
        assertTrue(Screens.untilLong(() -> "连线列表".equals(control.getText().toString())));
        // a viewer asks to join the mic
        String viewer = StubServer.store().newSession("1001");
        HttpURLConnection ask = (HttpURLConnection) new URL(StubServer.baseUrl()
                + "api.php?mod=live&ac=rtc_apply&suid=1005&token=" + viewer).openConnection();
        assertEquals(200, ask.getResponseCode());
        // the request list opens with the viewer in it
        assertTrue(Screens.untilLong(() -> ShadowDialog.getLatestDialog() instanceof RTCReqListDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertTrue(Screens.untilLong(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_answer).performClick();
        assertTrue(Screens.untilLong(() -> {
            for (JsonObject e : StubServer.store().all("live_events")) {
                if ("rtc_accept".equals(e.get("event").getAsString()) && "1001".equals(e.get("reuid").getAsString())) {
                    return true;
                }
            }
            return false;
        }));
        assertFalse(StubServer.store().linked("rtc_apply", "1001", "1005"));
        // in the call, the control closes it
        assertTrue(Screens.untilLong(() -> "关闭连线".equals(control.getText().toString())));
        control.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(Screens.untilLong(() -> {
            for (JsonObject e : StubServer.store().all("live_events")) {
                if ("rtc_close".equals(e.get("event").getAsString())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void theCourseRobotTurnedOnFromTheControlsIsKeptAsOn() throws Exception {
        LivePushActivity push = goOnAir();
        push.findViewById(R.id.tv_more).performClick();
        LiveAuthorControlDialog controls = (LiveAuthorControlDialog) ShadowDialog.getLatestDialog();
        controls.ensureCourseRobot(true); // a course room's controls hold the robot switch
        View grid = controls.getWindow().getDecorView();
        assertTrue(Screens.until(() -> Screens.withText(grid, "开启机器人") != null));
        Screens.clickRow(grid, "开启机器人");
        AuthorViewModel author = ViewModelProviders.of(push).get(AuthorViewModel.class);
        assertTrue(Screens.untilLong(author::getRobotEnabled));
    }
}
