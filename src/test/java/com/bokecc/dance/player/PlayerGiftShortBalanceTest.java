package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bokecc.dance.R;
import com.bokecc.features.gift.balance.LivePresentDialog;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 4's balance rule: a gift the account's gold does not cover is not sent; the player offers recharge. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class PlayerGiftShortBalanceTest {

    private PlayerPage page;

    @Before
    public void start() throws Exception {
        page = new PlayerPage();
    }

    @After
    public void stop() {
        PlayerPage.stop();
    }

    @Test
    public void giftBeyondTheGoldGoesToRecharge() throws Exception {
        PlayerPage.login("13800000003"); // no gold
        DancePlayActivity player = page.openFromHomeFeed();
        LivePresentDialog gifts = null;
        for (int i = 0; i < 30 && gifts == null; i++) {
            player.findViewById(R.id.tv_send_gift).performClick();
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
            gifts = PlayerPage.dialog(LivePresentDialog.class);
        }
        assertNotNull(gifts);
        gifts.findViewById(R.id.tv_send_present).performClick();
        Dialog shortOf = ShadowDialog.getLatestDialog();
        assertTrue(shortOf != gifts && shortOf.isShowing());
        shortOf.findViewById(R.id.confirm).performClick(); // 充值
        Intent recharge = shadowOf(player).getNextStartedActivity();
        assertEquals("com.bokecc.live.activity.AccountPayActivity", recharge.getComponent().getClassName());
        assertTrue(StubServer.store().all("video_gifts").isEmpty()); // nothing was sent
    }
}
