package com.bokecc.dance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bokecc.dance.R;
import com.bokecc.dance.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A comment row under the dance player: its like group shows the player's own like, not the practice list's icon. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the comments show under the player
public class PlayerCommentRowTest {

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
    public void likeGroupShowsNoPracticeIcon() throws Exception {
        DancePlayActivity player = page.openFromHomeFeed();
        Screens.untilLong(() -> PlayerPage.commentRow(player, "4001") != null); // the video's comments from the server
        View row = PlayerPage.commentRow(player, "4001");
        assertNotNull(row);
        assertTrue(row.findViewById(R.id.ll_zan).isShown());
        assertTrue(row.findViewById(R.id.lotv_zan).isShown()); // the player's like (CommentAdapter)
        assertEquals(View.GONE, row.findViewById(R.id.iv_good).getVisibility()); // only the practice list's holder shows it
    }
}
