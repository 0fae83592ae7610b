package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.activity.SendMuchFlowerActivity;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.google.gson.JsonObject;

import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.features.gift.balance.LivePresentDialog;
import com.bokecc.features.gift.rank.GiftFlowerRankActivity;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 4: a gift to the video from the player's panel, paid from the account's gold; the ranking page; many flowers at once. */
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
        Screens.untilLong(() -> gold("1005") < before);
        assertEquals(before - 5, gold("1005")); // the video's gift (爱心) costs 5
        assertEquals(page.opened.getVid(), StubServer.store().all("video_gifts").get(0).get("vid").getAsString());

        Screens.untilLong(() -> player.findViewById(R.id.v_event_holder).isEnabled()); // the sender now ranks
        assertTrue(player.findViewById(R.id.v_event_holder).isEnabled());
        player.findViewById(R.id.v_event_holder).performClick(); // the senders' ranking
        Intent rank = shadowOf(player).getNextStartedActivity();
        assertEquals(GiftFlowerRankActivity.class.getName(), rank.getComponent().getClassName());

        // many flowers at once, on the page the player's flower button opens (as FlowerGiftView builds it)
        SendMuchFlowerModel model = new SendMuchFlowerModel();
        model.setTitle(page.opened.getTitle());
        model.setAvatar(page.opened.getAvatar());
        model.setVid(page.opened.getVid());
        IntentUtils.openSendFlower(player, model);
        SendMuchFlowerActivity much = Robolectric.buildActivity(SendMuchFlowerActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        RecyclerView counts = much.findViewById(R.id.mRecyclerView);
        Screens.untilLong(() -> counts.getChildCount() >= 2); // the amounts the server offers
        counts.getChildAt(1).findViewById(R.id.rl_item_border).performClick(); // "5朵"
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.butnConfirm).performClick(); // 确定赠送
        Screens.untilLong(() -> StubServer.store().find("flower_sends", "vid", page.opened.getVid()) != null);
        JsonObject sent = StubServer.store().find("flower_sends", "vid", page.opened.getVid());
        assertNotNull(sent);
        assertEquals(5, sent.get("num").getAsInt());
    }
}
