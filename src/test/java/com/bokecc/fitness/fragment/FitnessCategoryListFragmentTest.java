package com.bokecc.fitness.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.Screens;
import com.bokecc.fitness.FitTexts;
import com.bokecc.fitness.activity.FitnessPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 1: the fitness tab shows the server's categories as tabs, the new-user guide, then the first category's videos. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: the list's rows are laid out below the page's header
public class FitnessCategoryListFragmentTest {

    /** Holds the tab page as MainActivity's pager does (MainActivity.HomePageAdapter.getItem(1)). */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.custom);
            setContentView(root);
            FitnessCategoryListFragment page = FitnessCategoryListFragment.newInstance("在家跳");
            page.setUserVisibleHint(true); // the pager's primary page
            getSupportFragmentManager().beginTransaction().replace(android.R.id.custom, page).commitNow();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void tabShowsCategoriesGuideAndVideos() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View window = host.getWindow().getDecorView();
        // A new user first sees the guide with the first video, in place of the category pages.
        assertTrue(Screens.texts(window), Screens.untilLong(() -> {
            String texts = Screens.texts(window);
            return texts.contains("拉伸\n") && texts.contains("燃脂\n") && texts.contains("暴汗有氧 30分钟")
                    && host.findViewById(R.id.fl_new_user_guide).isShown();
        }));
        host.findViewById(R.id.fl_new_user_guide).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FitnessPlayActivity.class.getName(), started.getComponent().getClassName());
        // Then the first category's page lists its videos.
        assertTrue(Screens.texts(window), Screens.untilLong(() -> Screens.texts(window).contains("燃脂操 15分钟")));
    }
}
