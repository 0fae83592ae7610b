package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bokecc.dance.R;
import com.bokecc.features.gift.balance.LivePresentDialog;
import com.bokecc.features.gift.rank.GiftFlowerRankActivity;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 4: a gift of flowers to the video from the player's panel, paid from the account's gold; the ranking page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class PlayerGiftsTest {

    private PlayerPage page;

    @Before
    public void start() throws Exception {
        page = new PlayerPage();
    }

    @After
    public void stop() {
        PlayerPage.stop();
    }

    private static long gold(String uid) {
        return StubServer.store().byId("users", uid).get("gold").getAsLong();
    }

    @Test
    public void giftToTheVideoIsPaidFromGold() throws Exception {
        PlayerPage.login();
        DancePlayActivity player = page.openFromHomeFeed();
        LivePresentDialog gifts = null;
        for (int i = 0; i < 30 && gifts == null; i++) { // the panel opens once the video's gifts are loaded
            player.findViewById(R.id.tv_send_gift).performClick();
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
            gifts = PlayerPage.dialog(LivePresentDialog.class);
        }
        assertNotNull(gifts);
        long before = gold("1005");
        gifts.findViewById(R.id.tv_send_present).performClick();
        PlayerPage.waitFor(() -> gold("1005") < before);
        assertEquals(before - 5, gold("1005")); // the video's gift (爱心) costs 5
        assertEquals(page.opened.getVid(), StubServer.store().all("video_gifts").get(0).get("vid").getAsString());

        PlayerPage.waitFor(() -> player.findViewById(R.id.v_event_holder).isEnabled()); // the sender now ranks
        assertTrue(player.findViewById(R.id.v_event_holder).isEnabled());
        player.findViewById(R.id.v_event_holder).performClick(); // the senders' ranking
        Intent rank = shadowOf(player).getNextStartedActivity();
        assertEquals(GiftFlowerRankActivity.class.getName(), rank.getComponent().getClassName());
    }
}
