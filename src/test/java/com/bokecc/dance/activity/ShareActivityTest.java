package com.bokecc.dance.activity;

import static com.bokecc.dance.Screens.idle;
import static com.bokecc.dance.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a video from the share panel: with no WeChat app the WeChat share stops at the install check; with QQ
 * present the share goes to the QQ SDK and is reported to the API with its medium and video.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareActivityTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private static JsonObject shareReport(String medium) {
        for (JsonObject log : StubServer.store().all("logs")) {
            if ("share".equals(log.has("ac") ? log.get("ac").getAsString() : "")
                    && medium.equals(log.get("utm_medium").getAsString())) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void sharesAVideoUpToTheShareSdk() throws Exception {
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.shareVideo(host, StubServer.baseUrl() + "files/img/v2010.png", StubServer.baseUrl() + "web/share.html",
                "扇子舞入门", "2010", "扇子舞 入门教学", "", 0, "0", "", "", "");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();

        share.findViewById(R.id.tvShareWeixin).performClick();
        idle(3);
        assertEquals("本机未安装微信，请安装微信后分享",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(shareReport("wx_chat") == null);

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        share.findViewById(R.id.tvShareqq).performClick();
        assertTrue(until(() -> shareReport("mobile_qq") != null));
        assertEquals("2010", shareReport("mobile_qq").get("vid").getAsString());
    }
}
