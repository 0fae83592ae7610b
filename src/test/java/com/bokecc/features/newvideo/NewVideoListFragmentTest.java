package com.bokecc.features.newvideo;

import android.content.Intent;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;
import com.ixdatia.datasdk.model.NewVideoUserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.bokecc.dance.Screens.idle;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w320dp-h320dp") // a short screen: the first page runs past its bottom
public class NewVideoListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** When the next page fails to load, the list is ready to ask for more again. */
    @Test
    public void failedNextPageLeavesTheListReadyForMore() throws Exception {
        NewVideoUserModel user = new NewVideoUserModel(1001, null, "舞者", 0, 0, 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewVideoListActivity.class).putExtra("user", user);
        NewVideoListActivity page = Robolectric.buildActivity(NewVideoListActivity.class, open).setup().get();
        TDRecyclerView list = page.findViewById(R.id.recycler_view_video);
        assertTrue(until(() -> list.getPage() == 2 && !list.isLoading()));
        idle(2);
        AppHost.stop(); // the network is gone when the next page is asked for
        list.scrollBy(0, 5000);
        assertTrue(list.isLoading());
        assertTrue(until(() -> !list.isLoading()));
    }
}
