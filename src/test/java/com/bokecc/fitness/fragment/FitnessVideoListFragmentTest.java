package com.bokecc.fitness.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FitnessVideoListFragmentTest {

    /** Holds one category page as FitnessCategoryListFragment's pager does. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.custom);
            setContentView(root);
            FitnessVideoListFragment page = FitnessVideoListFragment.Companion.newInstance("在家跳", 0);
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

    /** When a page fails to load, the list is ready to ask for it again. */
    @Test
    public void failedPageLeavesTheListReadyToLoad() throws Exception {
        AppHost.stop(); // the network is gone when the list asks for its page
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TDRecyclerView list = host.findViewById(R.id.recycler_view);
        assertTrue(until(() -> !list.isLoading()));
    }
}
