package com.bokecc.dance.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Layouts the code finds views in: the views sit where the code looks for them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LayoutInflationTest {

    /** A page of the app with nothing of its own, for views that take their page as context. */
    public static class Host extends com.bokecc.dance.app.BaseActivity {
    }

    private android.app.Activity activity;

    @Before
    public void startApp() throws Exception {
        AppHost.start();
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void stopServer() {
        AppHost.stop();
    }

    private View inflate(int layout) {
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    /** Every layout of the app whose view classes are all in the build inflates. */
    @Test
    public void everyLayoutWithItsClassesInflates() throws Exception {
        java.util.regex.Pattern qualified = java.util.regex.Pattern.compile("<([a-z]+\\.[\\w.]+)");
        int inflated = 0;
        java.util.List<String> failed = new java.util.ArrayList<>();
        files:
        for (java.io.File file : new java.io.File("../src/main/res/layout").listFiles()) {
            String xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
            java.util.regex.Matcher m = qualified.matcher(xml);
            while (m.find()) {
                try {
                    Class.forName(m.group(1));
                } catch (ClassNotFoundException e) {
                    continue files;
                }
            }
            int id = R.layout.class.getField(file.getName().replace(".xml", "")).getInt(null);
            try {
                LayoutInflater.from(activity).inflate(id, new android.widget.FrameLayout(activity), xml.contains("<merge"));
                inflated++;
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(file.getName() + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        assertTrue(inflated > 500);
    }

    @Test
    public void editorTabsAreRadioButtonsOfTheTabGroup() {
        View root = inflate(R.layout.activity_photo_video_editor);
        RadioGroup tabs = root.findViewById(R.id.layout_radiogroup);
        for (int id : new int[] {R.id.radio_cover, R.id.radio_music}) {
            RadioButton tab = tabs.findViewById(id);
            assertNotNull(tab);
            assertEquals(tabs, tab.getParent());
        }
    }

    @Test
    public void shareButtonsSitInTheBarsShareToFriendUtilSearches() {
        View root = inflate(R.layout.activity_share);
        assertNotNull(root.findViewById(R.id.shareToFriend).findViewById(R.id.tvShareWeixin));
        assertNotNull(root.findViewById(R.id.shareToFriendBottom).findViewById(R.id.tv_bottom_wechat));
    }

    @Test
    public void levelBadgeHoldsTheViewsSmallLevelHelperSearches() {
        View badge = inflate(R.layout.item_fans).findViewById(R.id.layout_small_level);
        assertNotNull(badge.findViewById(R.id.iv_small_level));
        assertNotNull(badge.findViewById(R.id.tv_small_level));
    }

    @Test
    public void musicPlayIconIsAnAnimation() {
        View play = inflate(R.layout.item_tiny_song).findViewById(R.id.iv_play);
        assertTrue(((android.widget.ImageView) play).getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
    }
}
