package com.bokecc.dance.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.DaRenSearchActivity;
import com.bokecc.dance.activity.DaRenSendGiftActivity;
import com.bokecc.dance.activity.DanceTeamActivity;
import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static com.bokecc.dance.Screens.until;
import static com.bokecc.dance.Screens.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DaRenListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** The experts page lists the experts; search finds an expert; a gift to a followed expert reaches the server. */
    @Test
    public void expertsListSearchAndGift() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        StubServer.store().link("follow", "1005", "1001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openDanceTeam(home);
        DanceTeamActivity experts = Robolectric.buildActivity(DanceTeamActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitShown(() -> experts.getWindow().getDecorView(), "舞蹈老师小美");

        experts.findViewById(R.id.ivfinish).performClick();
        DaRenSearchActivity search = Robolectric.buildActivity(DaRenSearchActivity.class, shadowOf(experts).getNextStartedActivity()).setup().get();
        ClearableEditText edit = search.findViewById(R.id.edt_search);
        edit.getEditText().setText("阿强");
        edit.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(() -> search.getWindow().getDecorView(), "健身教练阿强");

        experts.findViewById(R.id.iv_send_gift).performClick();
        DaRenSendGiftActivity gift = Robolectric.buildActivity(DaRenSendGiftActivity.class, shadowOf(experts).getNextStartedActivity()).setup().get();
        waitShown(() -> gift.getWindow().getDecorView(), "舞蹈老师小美");
        gift.findViewById(R.id.tvfollow).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(until(() -> gift.isFinishing()));
        assertEquals("1001", StubServer.store().links("daren_gift", "1005", false).get(0));
    }
}
