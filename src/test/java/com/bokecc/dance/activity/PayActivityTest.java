package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.pay.WxPayManager;
import com.bokecc.dance.wxapi.WXPayEntryActivity;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.app.ApiClient;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * Recharging on PayActivity: with no WeChat app the page pays nothing; the order WxPayManager asks the server for
 * stays unpaid (WeChat's answer is synced and refused) until the test marks it paid, then the sync succeeds and
 * the pay page closes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayActivityTest {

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

    /** WeChat answers "paid" for the order's prepay id, as the test's own call. */
    private static WXPayEntryActivity weChatAnswers(String prepayId) throws Exception {
        WXPayEntryActivity e = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp r = new PayResp();
        r.errCode = 0;
        r.prepayId = prepayId;
        r.extData = "live";
        e.onResp(r);
        for (int i = 0; i < 40 && !e.isFinishing(); i++) {
            idle(1);
        }
        idle(2);
        return e;
    }

    @Test
    public void orderStaysUnpaidUntilPaidThenSyncClosesThePage() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        Activity host = Robolectric.buildActivity(com.bokecc.dance.res.LayoutInflationTest.Host.class).setup().get();
        com.bokecc.basic.utils.IntentUtils.openPay(host, "8001");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.tv_pay).performClick();
        idle(5);
        List<JsonObject> orders = StubServer.store().all("orders");
        assertTrue(orders.isEmpty()); // no WeChat app: nothing ordered

        new WxPayManager(pay).payWithOrder("8001");
        for (int i = 0; i < 40 && StubServer.store().all("orders").isEmpty(); i++) {
            idle(1);
        }
        JsonObject order = StubServer.store().all("orders").get(0);
        assertEquals(AccountUtils.getUserId(), order.get("uid").getAsString());
        String prepayId = order.get("prepayid").getAsString();

        assertTrue(weChatAnswers(prepayId).isFinishing());
        assertFalse(pay.isFinishing()); // the server says unpaid: PAY_FAILURE, the page stays

        assertTrue(StubServer.markPaid(order.get("order_id").getAsString()));
        weChatAnswers(prepayId);
        assertTrue(pay.isFinishing());
    }
}
