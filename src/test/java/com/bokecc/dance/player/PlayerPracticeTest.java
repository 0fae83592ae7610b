package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.player.practice.AnswerCommentActivity;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the dancer's exercise under the player, its answers, and comments on an answer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class PlayerPracticeTest {

    private PlayerPage page;

    @Before
    public void start() throws Exception {
        page = new PlayerPage();
    }

    @After
    public void stop() {
        PlayerPage.stop();
    }

    /** The shown view under root whose text is this, or null. */
    private static View shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The shown view under root with this id whose text holds this, or null. */
    private static View shownWith(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && root.isShown()
                && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shownWith(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void exerciseAnswersAndAnswerComments() throws Exception {
        PlayerPage.login();
        AppPrefs.setMobileNo(page.app, "13800000005");
        DancePlayActivity player = page.openFromHomeFeed();
        ViewGroup tabs = player.findViewById(R.id.item_tabs);
        Screens.untilLong(() -> tabs.isShown()); // the video has an exercise: its tabs show (comments | practice)
        assertTrue(tabs.isShown());
        tabs.getChildAt(2).performClick(); // the practice tab (tab, divider, tab)
        View practice = player.findViewById(R.id.fl_container_practice);
        String answer = "第一遍跟下来了，转身还不熟";
        Screens.untilLong(() -> shown(practice, answer) != null); // the exercise's answers from the server
        View row = shown(practice, answer);
        assertNotNull(row);
        while (row.findViewById(R.id.ll_comment_sub) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_comment_sub).performClick();
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(AnswerCommentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9101", open.getStringExtra("aid"));

        AnswerCommentActivity comments = Robolectric.buildActivity(AnswerCommentActivity.class, open).setup().get();
        Screens.untilLong(() -> comments.findViewById(R.id.fl_comment) != null);
        comments.findViewById(R.id.fl_comment).performClick();
        DanceInputTextDialog box = PlayerPage.dialog(DanceInputTextDialog.class);
        assertNotNull(box);
        box.getEditText().setText("转身慢一点就好");
        box.findViewById(R.id.tvSend).performClick();
        JsonObject[] sent = new JsonObject[1];
        Screens.untilLong(() -> (sent[0] = StubServer.store().find("comments", "content", "转身慢一点就好")) != null);
        assertNotNull(sent[0]);
        assertEquals("9101", sent[0].get("aid").getAsString());
    }

    @Test
    public void ownCommentOnAnAnswerIsDeleted() throws Exception {
        PlayerPage.login();
        AppPrefs.setMobileNo(page.app, "13800000005");
        DancePlayActivity player = page.openFromHomeFeed();
        ViewGroup tabs = player.findViewById(R.id.item_tabs);
        Screens.untilLong(() -> tabs.isShown());
        tabs.getChildAt(2).performClick(); // the practice tab
        View practice = player.findViewById(R.id.fl_container_practice);
        String answer = "第一遍跟下来了，转身还不熟";
        Screens.untilLong(() -> shown(practice, answer) != null);
        View row = shown(practice, answer);
        while (row.findViewById(R.id.ll_comment_sub) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_comment_sub).performClick();
        Intent open = shadowOf(player).getNextStartedActivity();
        AnswerCommentActivity comments = Robolectric.buildActivity(AnswerCommentActivity.class, open).setup().get();
        Screens.untilLong(() -> comments.findViewById(R.id.fl_comment) != null);
        comments.findViewById(R.id.fl_comment).performClick();
        DanceInputTextDialog box = PlayerPage.dialog(DanceInputTextDialog.class);
        box.getEditText().setText("这条我要删掉");
        box.findViewById(R.id.tvSend).performClick();
        Screens.untilLong(() -> StubServer.store().find("comments", "content", "这条我要删掉") != null);
        View root = comments.getWindow().getDecorView();
        Screens.untilLong(() -> shownWith(root, R.id.tvDesc, "这条我要删掉") != null);

        shownWith(root, R.id.tvDesc, "这条我要删掉").performClick(); // own comment: the menu offers delete only
        ShadowDialog.getLatestDialog().findViewById(R.id.item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butnConfirm).performClick(); // 确定要删除吗？
        Screens.untilLong(() -> StubServer.store().find("comments", "content", "这条我要删掉") == null);
        assertNull(StubServer.store().find("comments", "content", "这条我要删掉"));
    }
}
