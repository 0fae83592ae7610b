package com.bokecc.dance.fragment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A web page tab whose view a pager destroys and builds again keeps showing its page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewFragmentTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.custom);
            setContentView(root);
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
    public void aRebuiltViewShowsTheSamePage() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        WebViewFragment page = WebViewFragment.newInstance(StubServer.baseUrl() + "web/bridge.html", 0, "页面", false);
        page.setUserVisibleHint(true); // the pager's primary page
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.custom, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup first = page.getView().findViewById(R.id.rl_fg_web);
        View web = first.getChildAt(first.getChildCount() - 1); // the page's web view, added last
        assertTrue(web instanceof com.tencent.smtt.sdk.WebView);

        // what a FragmentPagerAdapter does to a page it keeps: the view goes, the fragment stays
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup frame = page.getView().findViewById(R.id.rl_fg_web);
        assertSame(frame, web.getParent());
    }
}
