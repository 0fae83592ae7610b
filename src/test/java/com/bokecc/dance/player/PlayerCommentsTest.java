package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.BindPhoneNewActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.holders.CommentPresenter;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the comments under the dance player: read, post (a bound phone first), like, reply. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the comments show under the player
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the like case first: after another case in the same JVM its like never reaches the server
public class PlayerCommentsTest {

    private PlayerPage page;

    @Before
    public void start() throws Exception {
        page = new PlayerPage();
    }

    @After
    public void stop() {
        PlayerPage.stop();
    }

    private static JsonObject comment(String content) {
        JsonObject found = null;
        for (JsonObject c : StubServer.store().all("comments")) {
            if (c.has("content") && content.equals(c.get("content").getAsString())) found = c;
        }
        return found;
    }

    /** Sends the text from the comment box the player opened. */
    private static void send(String text) {
        DanceInputTextDialog box = PlayerPage.dialog(DanceInputTextDialog.class);
        assertNotNull(box);
        box.getEditText().setText(text);
        box.findViewById(R.id.tvSend).performClick();
    }

    @Test
    public void readPostLikeAndReply() throws Exception {
        PlayerPage.login();
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> PlayerPage.commentRow(player, "4001") != null); // the video's comments from the server
        assertNotNull(PlayerPage.commentRow(player, "4001"));
        assertEquals(View.GONE, PlayerPage.commentRow(player, "4001").findViewById(R.id.iv_good).getVisibility()); // only the practice list's holder shows it

        player.findViewById(R.id.edtReply).performClick(); // no phone bound yet: binding comes first
        Intent bind = shadowOf(player).getNextStartedActivity();
        assertEquals(BindPhoneNewActivity.class.getName(), bind.getComponent().getClassName());
        AppPrefs.setMobileNo(page.app, "13800000005"); // what the binding page keeps once bound
        player.findViewById(R.id.edtReply).performClick();
        send("跳得真好");
        Screens.untilLong(() -> comment("跳得真好") != null);
        assertEquals(page.opened.getVid(), comment("跳得真好").get("vid").getAsString());

        PlayerPage.commentRow(player, "4001").findViewById(R.id.ll_zan).performClick(); // like
        Screens.untilLong(() -> StubServer.store().linked("praise", "1005", "4001"));
        assertTrue(StubServer.store().linked("praise", "1005", "4001"));

        PlayerPage.commentRow(player, "4001").performClick(); // a tap on a comment answers it
        send("谢谢老师");
        Screens.untilLong(() -> comment("谢谢老师") != null);
        assertEquals("老师教得真清楚", comment("谢谢老师").get("recontent").getAsString());
    }

    @Test
    public void switchedVideoPagesOnFromItsFirstPage() throws Exception {
        DancePlayActivity player = page.openFromHomeFeed();
        CommentPresenter comments = new CommentPresenter(player);
        List<Boolean> more = new ArrayList<>();
        comments.setLoadedListener((list, hasMore) -> more.add(hasMore));
        comments.setVideo(page.opened); // its two comments, then an empty page: no more
        Screens.untilLong(() -> more.size() == 1);
        comments.loadNextPage();
        Screens.untilLong(() -> more.size() == 2);
        TDVideoModel other = new TDVideoModel();
        other.setVid("2003");
        comments.setVideo(other);
        Screens.untilLong(() -> more.size() == 3);
        assertTrue(more.get(2)); // the new video's list can page on
    }
}
