package com.bokecc.dance.activity.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.DanceTeamActivity;
import com.bokecc.dance.activity.ProfileActivity;
import com.bokecc.dance.activity.superMan.ApplySuperManActivity;
import com.bokecc.dance.activity.superMan.CommitIdentifyMsgActivity;
import com.bokecc.dance.res.LayoutInflationTest;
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

/**
 * Becoming an expert: the start page turns the upgrade on at the server only once its terms are ticked; the
 * application from the profile page (ApplySuperMan*) ends in its commit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TDExpertStartActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000002", "123456", "86", "", "", "").blockingGet().getDatas());
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void startsTheExpertUpgradeOnceTheTermsAreTicked() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openExpertStart(host);
        TDExpertStartActivity page = Robolectric.buildActivity(TDExpertStartActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((CheckBox) page.findViewById(R.id.rab_expert)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.rab_expert)).setChecked(false); // ticked, then unticked
        page.findViewById(R.id.iv_start).performClick(); // terms not ticked: nothing is asked
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(StubServer.store().byId("users", "1002").has("daren_apply"));

        ((CheckBox) page.findViewById(R.id.rab_expert)).setChecked(true);
        page.findViewById(R.id.iv_start).performClick();
        for (int i = 0; i < 40 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(page.isFinishing());
        assertEquals("join", StubServer.store().byId("users", "1002").get("daren_apply").getAsString());
        assertTrue(AppPrefs.isHasStartExpert(page));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TDExpertDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInExpertsUpgradeButtonOpensTheStartPage() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000001", "123456", "86", "", "", "").blockingGet().getDatas()); // an expert
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openDanceTeam(host);
        DanceTeamActivity page = Robolectric.buildActivity(DanceTeamActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View upgrade = page.findViewById(R.id.tv_update_daren);
        assertTrue(Screens.until(upgrade::isShown));
        assertFalse(page.findViewById(R.id.tv_be_daren).isShown());
        upgrade.performClick();
        assertEquals(TDExpertStartActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expertApplicationFromTheProfileEndsInTheCommitDialog() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openProfile(host);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.layout_super_man).performClick();
        ApplySuperManActivity apply = Robolectric.buildActivity(ApplySuperManActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        apply.findViewById(R.id.tv_apply_now).performClick();
        CommitIdentifyMsgActivity commit = Robolectric.buildActivity(CommitIdentifyMsgActivity.class,
                shadowOf(apply).getNextStartedActivity()).setup().get();
        commit.findViewById(R.id.tv_commit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
