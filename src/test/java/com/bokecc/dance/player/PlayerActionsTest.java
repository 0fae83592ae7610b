package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.WaterMaskActivity;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 5: from the player, favourite the video, follow its dancer, share it, save it with a watermark. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class PlayerActionsTest {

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
    public void favouriteFollowShareAndSave() throws Exception {
        PlayerPage.login();
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> player.findViewById(R.id.tv_follow).isShown()); // the info answer is in
        View info = player.findViewById(R.id.tv_song_title); // the info panel heading the list
        while (!(info.getParent() instanceof ListView)) info = (View) info.getParent();
        String vid = page.opened.getVid();
        String dancer = StubServer.store().byId("videos", vid).get("uid").getAsString();

        assertEquals(1, count(player.getWindow().getDecorView(), R.id.ll_collect)); // the fav guide presses the info's
        info.findViewById(R.id.ll_collect).performClick();
        Screens.untilLong(() -> StubServer.store().linked("fav", "1005", vid));
        assertTrue(StubServer.store().linked("fav", "1005", vid));

        info.findViewById(R.id.tv_follow).performClick();
        Screens.untilLong(() -> StubServer.store().linked("follow", "1005", dancer));
        assertTrue(StubServer.store().linked("follow", "1005", dancer));

        info.findViewById(R.id.ll_share).performClick(); // the share sheet, once the share answer is in
        Intent[] next = new Intent[1];
        Screens.untilLong(() -> (next[0] = shadowOf(player).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), next[0].getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next[0]).setup().get();
        share.findViewById(R.id.tvDownload).performClick(); // save with the watermark
        Intent save = shadowOf(share).getNextStartedActivity();
        assertEquals(WaterMaskActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(vid, save.getStringExtra("vid"));
    }

    private static int count(View v, int id) {
        int n = v.getId() == id ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i), id);
            }
        }
        return n;
    }
}
