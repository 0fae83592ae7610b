package com.bokecc.dance.activity;

import com.bokecc.dance.Screens;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.YouzanLoginHelper;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The mall: the shop page opens in the shop web view, and the signed-in user's shop session comes from the API. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class YouzanBrowserActivityTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private static YouzanBrowser browser(android.view.View v) {
        if (v instanceof YouzanBrowser) {
            return (YouzanBrowser) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                YouzanBrowser b = browser(((android.view.ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void shopPageOpensWithTheUsersShopSession() throws Exception {
        String orders = StubServer.baseUrl() + "web/bridge.html?page=orders";
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.openYouzan(host, orders);
        YouzanBrowserActivity shop = Robolectric.buildActivity(YouzanBrowserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Screens.idle(2);
        WebView page = browser(shop.getWindow().getDecorView());
        assertEquals(orders, shadowOf(page).getLastLoadedUrl());

        YouzanLoginHelper.loginYouzan(shop); // what the main page does on a login
        assertTrue(until(() -> YouzanSDK.getToken() != null));
        assertEquals("YZ1005", YouzanSDK.getToken().getCookieValue());
    }
}
