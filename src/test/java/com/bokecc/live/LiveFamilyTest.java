package com.bokecc.live;

import static com.bokecc.live.LiveRoomTest.login;
import static com.bokecc.live.LiveRoomTest.openRoomFromLink;
import static com.bokecc.dance.Screens.untilLong;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.live.dialog.LiveFamilyDialog;
import com.bokecc.live.view.AnchorView;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Following the anchor and joining the fan family. A class of its own: after its confirm-dialog click (ButterKnife's
 * debounced listener, whose re-enable flag is JVM-wide) the next test's confirm click in the same JVM went unheard.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveFamilyTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void followTheAnchorThenJoinTheFanFamilyWithItsGift() throws Exception {
        login("13800000001", "123456"); // 500 gold
        LivePlayActivity room = openRoomFromLink("1005");
        AnchorView anchor = room.findViewById(R.id.c_anchor_view);
        View follow = anchor.findViewById(R.id.ll_attention);
        assertTrue(untilLong(() -> anchor.getUserModel() != null && follow.getVisibility() == View.VISIBLE));
        follow.performClick();
        assertTrue(untilLong(() -> StubServer.store().linked("follow", "1001", "1005")));
        View family = anchor.findViewById(R.id.iv_family);
        assertTrue(untilLong(() -> family.getVisibility() == View.VISIBLE));
        family.performClick();
        Dialog fam = ShadowDialog.getLatestDialog();
        assertTrue(fam instanceof LiveFamilyDialog);
        assertTrue(untilLong(() -> fam.findViewById(R.id.ll_before_join).getVisibility() == View.VISIBLE));
        fam.findViewById(R.id.ll_join_family).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick(); // pay the family gift's gold
        assertTrue(untilLong(() -> StubServer.store().linked("family", "1001", "1005")));
        assertTrue(untilLong(() -> fam.findViewById(R.id.ll_after_join).getVisibility() == View.VISIBLE));
    }

}
