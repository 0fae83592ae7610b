package com.bokecc.live.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** A paid live course from its link: the detail, buying through the course's pay page, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveCourseTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        ShadowChoreographer.setPaused(true); // the course player's frame callback reposts itself
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void buyingTheCourseFromItsLinkEndsUnpaidAndTheCourseStaysLocked() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000001", "123456", "86", "", "", "").blockingGet().datas);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://livecourse?sid=1005"));
        link.setClassName(RuntimeEnvironment.getApplication(), LiveCourseActivity.class.getName());
        LiveCourseActivity course = Robolectric.buildActivity(LiveCourseActivity.class, link).setup().get();
        View buy = course.findViewById(R.id.fl_buy_bottom);
        assertTrue(Screens.untilLong(() -> buy.getVisibility() == View.VISIBLE
                && "立即购课".equals(((TextView) course.findViewById(R.id.tv_buy_course)).getText().toString())));

        buy.performClick();
        Intent open = shadowOf(course).getNextStartedActivity();
        assertEquals(LiveBuyCourseActivity.class.getName(), open.getComponent().getClassName());
        LiveBuyCourseActivity pay = Robolectric.buildActivity(LiveBuyCourseActivity.class, open).setup().get();
        ((EditText) pay.findViewById(R.id.et_phone)).setText("13800000001");
        pay.findViewById(R.id.tv_get_code).performClick();
        assertTrue(Screens.untilLong(() -> StubServer.lastSmsCode("13800000001") != null));
        ((EditText) pay.findViewById(R.id.et_verify)).setText(StubServer.lastSmsCode("13800000001"));
        pay.findViewById(R.id.tv_pay).performClick();

        // an order is made; the pay app is not there, so it stays unpaid and the buy page stays open
        assertTrue(Screens.untilLong(() -> !StubServer.store().all("orders").isEmpty()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(pay.isFinishing());
        JsonObject order = StubServer.store().all("orders").get(0);
        assertEquals("9001", order.get("course_id").getAsString());
        assertEquals(0, order.get("paid").getAsInt());
        assertFalse(StubServer.store().linked("course", "1001", "9001"));
    }

    @Test
    public void theCourseLinksTrackingKeysGoWithTheBuyPagesEvents() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000001", "123456", "86", "", "", "").blockingGet().datas);
        LiveBuyCourseActivity.Companion.start(RuntimeEnvironment.getApplication(), "9001", "1005", null, null, null,
                Uri.parse("ixdatia://livecourse?sid=1005&tdlog_key_page=home"));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveBuyCourseActivity pay = Robolectric.buildActivity(LiveBuyCourseActivity.class, open).setup().get();
        assertEquals("home", pay.getViewModel().buildParams("e_pay_live_buy_view", 0).get("page"));
    }
}
