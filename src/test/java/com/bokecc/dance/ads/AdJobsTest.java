package com.bokecc.dance.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.download.ad.AdDownloadService;
import com.bokecc.basic.download.ad.DownloadApkData;
import com.bokecc.basic.download.ad.DownloadReport;
import com.bokecc.basic.download.file.FileDownloadService;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Utils;
import com.ixdatia.android.downloader.DownloadTask;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.R;
import com.bokecc.dance.RewardAd;
import com.bokecc.dance.Screens;
import com.bokecc.dance.activity.AdTencentShopWebViewActivity;
import com.bokecc.dance.activity.NovaStageActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.ads.activity.TDFeedAdFullActivity;
import com.bokecc.dance.ads.activity.TDRewardVideoActivity;
import com.bokecc.dance.ads.feed.AdEventListener;
import com.bokecc.dance.ads.manager2.AdKeywordsFilter;
import com.bokecc.dance.ads.third.DspApiHandler;
import com.bokecc.dance.ads.view.AdBannerWrapper;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.ads.view.recommend.AdBannerHolder;
import com.bokecc.dance.ads.view.recommend.AdDisplayInfo;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.res.LayoutInflationTest;
import com.bokecc.fitness.FitTexts;
import com.bokecc.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobpack.internal.RemoteLoader;
import com.google.gson.JsonParser;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.AdFrontPatchGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;

/** The app's own ads (the ad API, the DSP handler, ad app downloads) against the stand-in server; the ad pages only the manifest names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the download test first: the app's downloader, made once a JVM, keeps the first test's folders
public class AdJobsTest {

    private String track; // the ad answer's tracker URLs point at the stand-in server, which logs each call
    @Before
    public void setUp() throws Throwable {
        AppHost.start();
        track = StubServer.baseUrl() + "api.php?mod=adtrack&ad=t1&ac=";
        AppHost.wifi();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Whether the server has logged a call of mod/ac. */
    private static boolean logged(String mod, String ac) {
        return StubServer.store().all("logs").stream().anyMatch(l -> l.has("mod") && l.has("ac")
                && mod.equals(l.get("mod").getAsString()) && ac.equals(l.get("ac").getAsString()));
    }

    /** Waits until the server has logged a call of mod/ac for each ac; says which calls it logged if not. */
    private static void assertLogged(String mod, String... acs) throws Exception {
        boolean all = Screens.untilLong(() -> Arrays.stream(acs).allMatch(ac -> logged(mod, ac)));
        StringBuilder seen = new StringBuilder();
        StubServer.store().all("logs").forEach(l -> seen.append(l.get("mod")).append('/').append(l.get("ac")).append(' '));
        assertTrue("logged: " + seen, all);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Job 2: the app's own ad row in a feed list (one the build's ad switch does not filter) is shown, clicked, reported and opened. */
    @Test
    public void feedAdRowIsClickedReportedAndOpened() throws Exception {
        StubServer.store().insert("videos", new JsonParser().parse("{\"vid\":\"7001\",\"stage\":\"1\",\"flower_num\":\"99999\","
                + "\"item_type\":7,\"title\":\"广告\",\"ad\":{\"ad_source\":1,\"action\":0,\"pic_url\":\"/files/img/v2004.png\","
                + "\"report_click\":\"" + track + "click\",\"monitor_click_url\":[\"" + track + "monitor_click\"],"
                + "\"target_url\":\"" + StubServer.baseUrl() + "web/bridge.html\"}}").getAsJsonObject());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openNovaStage(home);
        NovaStageActivity list = Robolectric.buildActivity(NovaStageActivity.class, nextStarted()).setup().get();
        View[] ad = new View[1]; // the row whose ad close label shows
        assertTrue(Screens.untilLong(() -> (ad[0] = FitTexts.find(list.getWindow().getDecorView(), R.id.tv_close_ad, "")) != null));
        View row = ad[0];
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(com.ixdatia.fitness.R.id.iv_cover).performClick();
        assertLogged("adtrack", "click", "monitor_click");
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    /** Job 3: a web page's JS call asks for a reward video; the DSP answer plays in the reward page, which reports it and grants the reward. */
    @Test
    public void pageAsksForRewardVideoWhichPlaysAndRewards() throws Exception {
        AccountUtils.saveAccount(ApiClient.getInstance().getBasicService()
                .login("3", "", "13800000005", "123456", "86", "", "", "").blockingGet().getDatas());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        StubServer.store().insert("ads", new JsonParser().parse("{\"position\":\"flower_reward\",\"dsp\":[{\"gid\":9,"
                + "\"ad_source\":1,\"title\":\"激励视频\",\"video_url\":\"" + StubServer.baseUrl() + "files/video/2004.mp4\","
                + "\"report_display\":\"" + track + "show\",\"video\":{\"playmonurls\":[\"" + track + "play\"]}}]}")
                .getAsJsonObject());
        Activity host = Robolectric.buildActivity(LayoutInflationTest.Host.class).setup().get();
        IntentUtils.startWebViewWithParams(host, StubServer.baseUrl() + "web/bridge.html", null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        WebView web = page.findViewById(R.id.webView);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("doAction", String.class, String.class, String.class).invoke(bridge, "2", "{}", "5");
        Intent[] reward = new Intent[1];
        assertTrue(Screens.untilLong(() -> (reward[0] = nextStarted()) != null));
        assertEquals(TDRewardVideoActivity.class.getName(), reward[0].getComponent().getClassName());

        TDRewardVideoActivity video = Robolectric.buildActivity(TDRewardVideoActivity.class, reward[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FitTexts.surfacesReady(video.getWindow().getDecorView()));
        assertLogged("adtrack", "show", "play");
        assertLogged("flower", "complete_show_ad");
        video.onBackPressed(); // not yet watched to the end: it stays
        assertTrue(!video.isFinishing());
    }

    /** Job 4: an ad's app is downloaded by the ad download service, each step reported; its install is then attributed. */
    @Test
    public void adAppDownloadAndInstallAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadApkData data = new DownloadApkData(StubServer.baseUrl() + "files/apk/game.apk", "com.example.adgame", "示例游戏");
        DownloadReport report = new DownloadReport();
        report.setBeginDownloadUrl(new ArrayList<>(Arrays.asList(track + "dl_begin")));
        report.setEndDownloadUrl(new ArrayList<>(Arrays.asList(track + "dl_end")));
        report.setBeginInstallUrl(new ArrayList<>(Arrays.asList(track + "install_begin")));
        report.setInstallUrl(new ArrayList<>(Arrays.asList(track + "installed")));
        data.setDownloadReport(report);
        AppComponents.getAd().startDownloadService(data);
        Intent service;
        do { // past the services the app started itself
            service = shadowOf(app).getNextStartedService();
        } while (!AdDownloadService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(AdDownloadService.class, service).create().startCommand(0, 1);
        String key = Md5Utils.md5(data.getUrl());
        DownloadTask[] task = new DownloadTask[1];
        boolean fetched = Screens.untilLong(() -> (task[0] = AppComponents.getDownloader().findTask(key)) != null
                && AppComponents.getDownloader().isFileComplete(task[0]));
        assertTrue("task " + (task[0] == null ? null : task[0].getStatus() + " " + task[0].getError() + " "
                + task[0].getTotalBytes() + " " + new java.io.File(task[0].getLocalPath()).length()), fetched);
        assertLogged("adtrack", "dl_begin", "dl_end", "install_begin");

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adgame")));
        assertLogged("adtrack", "installed");
    }

    /** The ad keyword rule of job 4: the words the start config stores filter an ad whose title or description holds one. */
    @Test
    public void adKeywordsFilterAdsHoldingThem() {
        AppPrefs.setPrefString(RuntimeEnvironment.getApplication(), "KEY_FEED_AD_KEY_WORDS", "[\"贷款\",\"游戏\"]");
        AdKeywordsFilter filter = AdKeywordsFilter.getDefault();
        filter.loadKeywords();
        assertTrue(filter.isFiltered("热门手机游戏推荐", null));
        assertTrue(filter.isFiltered("", "低息贷款当天到账"));
        assertFalse(filter.isFiltered("广场舞教学", "跟着跳"));
    }

    /** A reward ad hears one answer from its remote loader: once the loader has answered, no timeout follows. */
    @Test
    public void rewardAdLoaderThatAnswersInTimeGivesNoTimeout() {
        java.util.List<String> errors = new ArrayList<>();
        RewardAd.RewardAdListener2 listener = (RewardAd.RewardAdListener2) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RewardAd.RewardAdListener2.class}, (p, m, a) -> {
                    if ("onAdError".equals(m.getName())) errors.add((String) a[0]);
                    return null;
                });
        new RewardAd(RuntimeEnvironment.getApplication(), "", "p1", listener); // no remote code here: the load fails
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("[get-cla-fail]", errors.toString());
        errors.clear();
        new RewardAd(RuntimeEnvironment.getApplication(), "", "p1", listener);
        RemoteLoader.classLoader = getClass().getClassLoader(); // the remote code is there when the loader answers
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        RemoteLoader.classLoader = null;
        assertEquals("[]", errors.toString());
    }

    /** Job 5: the two ad pages that only the manifest names open; the full-screen feed ad with no SDK ad to give closes. */
    @Test
    public void manifestAdPagesOpen() throws Exception {
        JsonObject info = new JsonParser().parse("{\"vid\":\"0\",\"item_type\":7,\"ad\":{\"ad_source\":2,"
                + "\"third_params\":[{\"third_id\":101,\"pid\":\"p1\",\"appid\":\"a1\"}]}}").getAsJsonObject();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixdatia://tdfeedadfull?close_time=3&scene=s1&info="
                + Uri.encode(info.toString())));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(TDFeedAdFullActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        TDFeedAdFullActivity full = Robolectric.buildActivity(TDFeedAdFullActivity.class, link).setup().get();
        assertTrue(Screens.untilLong(full::isFinishing));

        AdTencentShopWebViewActivity shop = Robolectric.buildActivity(AdTencentShopWebViewActivity.class).setup().get();
        WebView web = shop.findViewById(R.id.webView);
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        assertTrue(!shop.isFinishing());
    }

    /** Job 5: the score shop's bridge downloads the app its page names; a page of another site opened from the shop starts no download. */
    @Test
    public void shopBridgeDownloadsForTheShopPageOnly() {
        Application app = RuntimeEnvironment.getApplication();
        String shop = StubServer.baseUrl() + "web/bridge.html";
        AdTencentShopWebViewActivity page = Robolectric.buildActivity(AdTencentShopWebViewActivity.class,
                new Intent(app, AdTencentShopWebViewActivity.class).putExtra("", shop)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        AdTencentShopWebViewActivity.TencentShopJsBridge bridge =
                (AdTencentShopWebViewActivity.TencentShopJsBridge) shadowOf(web).getJavascriptInterface("android");
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // from here each load starts a page, as on a phone
        String apk = StubServer.baseUrl() + "files/apk/game.apk";

        web.loadUrl("https://www.example.com/");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        bridge.InstallAPP(apk, "com.example.shopgame", "p1", new int[]{1});
        assertNull(shadowOf(app).peekNextStartedService());

        web.loadUrl(shop);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        bridge.InstallAPP(apk, "com.example.shopgame", "p1", new int[]{1});
        assertEquals(FileDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Job 5: an https ad page runs no script or frame that comes over plain http (its http pictures still show). */
    @Test
    public void adPageRunsNoPlainHttpScripts() {
        AdTencentShopWebViewActivity shop = Robolectric.buildActivity(AdTencentShopWebViewActivity.class).setup().get();
        WebView web = shop.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    /** The player's hang banner, offered by one network the banner knows no loader for, tells its page it failed. */
    @Test
    public void bannerOfAnUnknownNetworkTellsItFailed() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        TDVideoModel model = new TDVideoModel();
        model.setAd(new Gson().fromJson("{\"ad_source\":2,\"third_params\":[{\"third_id\":117,\"pid\":\"p1\"}]}",
                AdDataInfo.class));
        boolean[] failed = new boolean[1];
        new AdBannerWrapper(page).loadAd(new FrameLayout(page), model, new AdBannerWrapper.AdBannerListener() {
            @Override public void onAdFailed() { failed[0] = true; }
            @Override public void onAdLoaded(AdDataInfo adInfo) { }
            @Override public void onAdClosed() { }
        });
        assertTrue(failed[0]);
    }

    /** A rotating patch ad keeps showing its ad while the group's next ad is still loading after the first's time. */
    @Test
    public void patchAdRotationWaitsForTheNextAd() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoPlayEndView view = new AdVideoPlayEndView(page);
        page.setContentView(view);
        String slow = "{\"ad\":{\"ad_source\":2,\"third_params\":[{\"third_id\":112,\"pid\":\"p1\"}]}}"; // its network has not answered yet
        view.setAdConfig(new AdVideoPlayEndView.AdConfig2().setMode(2));
        view.setAdInfo(new Gson().fromJson("{\"advert_show_all_time\":10,\"ads\":[{\"advert_show_time\":1,\"ad\":"
                + "{\"ad_source\":1,\"pic_url\":\"/files/img/v2004.png\"}}," + slow + "," + slow + "," + slow + "]}",
                AdFrontPatchGroup.class));
        view.setAdShown(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue(view.isShown());
    }

    /** A feed banner row bound again to a GDT ad (a recycled row) keeps its banner in one container, in its place. */
    @Test
    public void recycledGdtBannerRowKeepsOneContainer() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AdBannerHolder holder = new AdBannerHolder(page, new FrameLayout(page));
        View banner = holder.itemView.findViewById(R.id.rl_banner_container);
        int at = ((ViewGroup) holder.itemView).indexOfChild(banner);
        AdDisplayInfo gdt = new AdDisplayInfo(null, "广告", null, null, 101);
        holder.bindDisplayInfo(gdt);
        holder.bindDisplayInfo(gdt);
        assertEquals(at, ((ViewGroup) holder.itemView).indexOfChild((View) banner.getParent()));
    }

    /** A DSP reward ad that ends in a playing error lets go of its handler: the next ad's show is granted once, to the next ad. */
    @Test
    public void dspAdEndedByAnErrorHearsNoLaterAd() {
        Application app = RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        int[] shown = new int[2];
        new DspApiHandler(app, page).showAd(new AdDataInfo(), shows(shown, 0));
        app.sendBroadcast(new Intent("com.bokecc.dance.reward").putExtra("action", 13)); // the first ad can't play
        shadowOf(Looper.getMainLooper()).idle();
        new DspApiHandler(app, page).showAd(new AdDataInfo(), shows(shown, 1));
        app.sendBroadcast(new Intent("com.bokecc.dance.reward").putExtra("action", 10)); // the next ad shows
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown[0]);
        assertEquals(1, shown[1]);
    }

    /** A listener counting the shows of ad i. */
    private static AdEventListener shows(int[] shown, int i) {
        return new AdEventListener() {
            @Override public void onShow() { shown[i]++; }
            @Override public void onError() { }
            @Override public void onClick() { }
            @Override public void onClose() { }
        };
    }
}
