package com.bokecc.dance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.models.FileMode;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.record.activity.VideoEditorActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Drafts: the list of saved recordings; a draft goes back into the editor and editing goes on; a challenge draft
 * (the local player's only way in) ends in the page's own message, as its config is swept away when the page opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DraftsActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static File write(String path, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
        return new File(path);
    }

    @Test
    public void draftGoesBackToTheEditorAndAChallengeDraftLacksItsConfig() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dir = FileUtils2.getDraftsDir();
        File show = write(dir + "show_1.mp4", new byte[4096]);
        write(dir + "gamevideo--2.mp4", new byte[4096]);
        write(dir + ".gamevideo--2.txt", "{\"mp3_id\":\"12\",\"mp3_name\":\"最炫民族风\"}".getBytes(StandardCharsets.UTF_8));

        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openDrafts(host);
        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        ListView list = ((PullToRefreshListView) drafts.findViewById(R.id.listView)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        assertEquals(2, adapter.getCount() - first - list.getFooterViewsCount());

        Intent editor = null;
        for (int i = first; i < first + 2; i++) {
            FileMode mode = (FileMode) adapter.getItem(i);
            adapter.getView(i, null, list).performClick();
            Intent next = shadowOf(drafts).getNextStartedActivity();
            if (mode.file.equals(show)) {
                assertEquals(VideoEditorActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(show.getAbsolutePath(), next.getStringExtra("videoPath"));
                assertTrue(next.getBooleanExtra("isFromDraft", false));
                editor = next;
            } else {
                // the page's start-up sweep removes the challenge draft's dotted config (no ".gamevideo--2.mp4"
                // beside it), so the draft goes to the local player no more: the code's own message shows
                assertEquals(null, next);
                TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.text); // the page's PopupToast
                assertEquals("配置文件丢失无法上传！", shown.getText().toString());
            }
        }
        VideoEditorActivity edit = Robolectric.buildActivity(VideoEditorActivity.class, editor).setup().get();
        assertFalse(edit.isFinishing());
    }

    @Test
    public void lastDraftRemovedElsewhereTakesTheDustbinAwayOnResume() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write(FileUtils2.getDraftsDir() + "show_1.mp4", new byte[4096]);
        ActivityController<DraftsActivity> page = Robolectric.buildActivity(DraftsActivity.class).setup();
        View dustbin = page.get().findViewById(com.ixdatia.fitness.R.id.ivfinish);
        assertEquals(View.VISIBLE, dustbin.getVisibility());

        page.pause(); // while the page is away, its last draft is removed elsewhere
        for (String dir : new String[]{FileUtils2.getDraftsDir(), FileUtils2.getHiddenDraftsDir()}) {
            for (File f : new File(dir).listFiles()) f.delete();
        }
        page.resume();
        assertEquals(View.INVISIBLE, dustbin.getVisibility());
    }
}
