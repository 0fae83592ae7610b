/*
 * Shows a reward-video ad and turns broadcasts received for it into listener callbacks and
 * tracking requests. The constructor registers two receivers on the given context at once: one for
 * the app's reward action carrying an int "action" code, one for package installs. showAd stores
 * the ad data and listener that both receivers read, then opens the reward video from the
 * activity; broadcasts that arrive before showAd are dropped because those fields are still null.
 * Close and error codes unregister both receivers, after which no further broadcasts reach this
 * handler.
 */
package com.bokecc.dance.ads.third;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.feed.AdEventListener;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.List;

/**
 * <p/>
 * Description : dsp 回调处理类
 */
public class DspApiHandler {

    /**
     * Used both to register and to unregister the receivers, so the same context object serves
     * both calls.
     */
    private Context context;
    private Activity activity;
    private AdEventListener listener;
    private AdDataInfo adData;
    private TDRewardBroadcast rewardReceiver;
    private TDInstallAppBroadcast installAppReceiver;

    public DspApiHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        registerReceivers();
    }

    private void registerReceivers() {
        // The null check stops a repeat call from registering duplicate receivers.
        if (rewardReceiver == null) {
            // 接收广播注册 奖励广播
            rewardReceiver = new TDRewardBroadcast();
            IntentFilter rewardFilter = new IntentFilter("com.bokecc.dance.reward");
            // The export-flag overload exists only from API 33; RECEIVER_NOT_EXPORTED accepts
            // broadcasts from this app only, while older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(rewardReceiver, rewardFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(rewardReceiver, rewardFilter);
            }
            installAppReceiver = new TDInstallAppBroadcast();
            IntentFilter inteFilter = new IntentFilter();
            inteFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED intents carry a package: URI, so without this data scheme the
            // filter would match none of them.
            inteFilter.addDataScheme("package");
            context.registerReceiver(installAppReceiver, inteFilter);
        }
    }

    /**
     * Must run before broadcasts can have any effect, since both receivers ignore intents while
     * listener or adData is null; a later call replaces both.
     */
    public void showAd(AdDataInfo adData, AdEventListener listener) {
        this.listener = listener;
        this.adData = adData;
        IntentUtils.openRewardVideo(activity, adData);
    }

    /**
     * Sends one request per URL after passing it through AdReporter.replaceCodeMacro; a null or
     * empty list sends nothing.
     */
    public static void reportUrls(List<String> urls) {
        //上报
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                AdReporter.sendRequest(AdReporter.replaceCodeMacro(url));
            }
        }
    }

    public class TDRewardBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "action" extra yields 0, which matches no case and is ignored.
            if (intent != null && listener != null && adData != null) {
                int action = intent.getIntExtra("action", 0);
                AppLogger.info(DspApiHandler.class.getSimpleName(), "receive msg tdReward ad " + action);
                // Each code either calls one listener method or reports one or more URL lists from
                // adData; codes not listed here, such as 14 or 16, do nothing.
                switch (action) {
                    case 10:
                        listener.onShow();
                        break;
                    case 11:
                        listener.onClose();
                        // Both receivers are unregistered right after the close callback, so later
                        // reward and install broadcasts no longer reach this handler.
                        DspApiHandler.this.context.unregisterReceiver(rewardReceiver);
                        DspApiHandler.this.context.unregisterReceiver(installAppReceiver);
                        if (adData.video != null) {
                            reportUrls(adData.video.videoclose);
                        }
                        break;
                    case 12:
                        listener.onClick();
                        break;
                    case 13:
                        listener.onError();
                        DspApiHandler.this.context.unregisterReceiver(rewardReceiver);
                        DspApiHandler.this.context.unregisterReceiver(installAppReceiver);
                        // Video lists are reported only when adData.video exists; codes 15 and 17
                        // read top-level lists and need no such check.
                        if (adData.video != null) {
                            reportUrls(adData.video.videoerror);
                        }
                        break;
                    case 15:
                        reportUrls(adData.end_download_url);
                        break;
                    case 17://打开第三方应用
                        reportUrls(adData.open_app_url);
                        break;
                    case 18://开始播放
                        if (adData.video != null) {
                            reportUrls(adData.video.playmonurls);
                            reportUrls(adData.video.sptrackers);
                            reportUrls(adData.video.videoloaded);
                        }
                        break;
                    case 19:
                        if (adData.video != null) {
                            reportUrls(adData.video.mptrackers);
                        }
                        break;
                    case 20:
                        if (adData.video != null) {
                            reportUrls(adData.video.cptrackers);
                        }
                        break;
                    case 21:
                        if (adData.video != null) {
                            reportUrls(adData.video.qptrackers);
                        }
                        break;
                    case 22:
                        if (adData.video != null) {
                            reportUrls(adData.video.tptrackers);
                        }
                        break;
                    case 23:
                        if (adData.video != null) {
                            reportUrls(adData.video.mute);
                        }
                        break;
                    case 24:
                        if (adData.video != null) {
                            reportUrls(adData.video.unmute);
                        }
                        break;
                }

            }
        }
    }

    //监听pkg安装广播
    public class TDInstallAppBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Like the reward receiver, this one waits for showAd to set listener and adData,
            // although it never calls the listener.
            if (intent != null && listener != null && adData != null) {
                //应用安装成功
                if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
                    if (intent.getData() != null) {
                        // For a package: URI the scheme-specific part is the package name, e.g.
                        // package:com.example.app gives com.example.app.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        Log.d(DspApiHandler.class.getSimpleName(), "安装的app的包名是-------->" + packageName);
                        //安装的包名与广告的包名一致
                        if (!TextUtils.isEmpty(packageName) && adData != null && adData.appinfo != null
                                && adData.appinfo.android != null && !TextUtils.isEmpty(adData.appinfo.android.package_name)
                                && packageName.equals(adData.appinfo.android.package_name)) {
                            // Install tracking is sent only when the installed package equals the
                            // ad's Android package_name; any other install is ignored.
                            reportUrls(adData.install_url);
                        }
                    }
                }
            }
        }
    }
}
