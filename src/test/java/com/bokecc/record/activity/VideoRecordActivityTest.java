package com.bokecc.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The shoot page: opened from a web page's ixdatia://screen link, and from the capture button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void screenLinkOpensTheShootPageOnDanceToMusic() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://screen"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        VideoRecordActivity page = Robolectric.buildActivity(VideoRecordActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // signed out: no live tab, no upload tab; the page opens on dance-to-music
        LinearLayout tabs = page.findViewById(R.id.ll_root);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals("[秀舞, 小视频, 影集]", shown.toString());
        Fragment current = page.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(String.valueOf(current), current instanceof com.bokecc.record.fragment.VideoMusicListFragment);
    }

    @Test
    public void limitsInAnotherOrderStillMarkTheTabOfTheShownPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class);
        intent.putExtra("limits", "tinyvideo,xiuwu");
        intent.putExtra("type", "xiuwu");
        VideoRecordActivity page = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the bar keeps its own order; the marked tab is the dance-to-music page that is shown
        LinearLayout tabs = page.findViewById(R.id.ll_root);
        int marked = ((com.bokecc.record.widget.TabHost) page.findViewById(R.id.tabhost)).getCurrentIndex();
        assertEquals("秀舞", ((TextView) tabs.getChildAt(marked)).getText().toString());
        Fragment current = page.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(String.valueOf(current), current instanceof com.bokecc.record.fragment.VideoMusicListFragment);
    }

    @Test
    public void screenLinkWithAnActivityNameHidesTheTabBar() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://screen?activeName=广场舞大赛"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        VideoRecordActivity page = Robolectric.buildActivity(VideoRecordActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(android.view.View.GONE, page.findViewById(R.id.tabhost).getVisibility());
    }

    @Test
    public void captureButtonWaitsForTheRecorderLibrariesAndGivesUpWhenTheyCannotBeHad() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntentUtils.openVideoRecord(main, new HashMap<>());
        // the libraries are not on the device: a loading dialog shows while they are fetched
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        // the download cannot reach its server here: the dialog closes and the page is not opened
        for (int i = 0; i < 50 && loading.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        assertFalse(AppComponents.getDynamicLoader().isSenseLoaded());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
