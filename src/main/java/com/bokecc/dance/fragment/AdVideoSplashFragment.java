/*
 * Plays a muted ad video as a full-screen splash and shows a seconds countdown on the skip text.
 * The splash ends when the video completes, fails, is skipped or the countdown runs out, and every
 * one of those paths goes through closeSplash. closeSplash cancels the countdown, opens
 * MainActivity unless the fragment came from an activity, and finishes the host. onPause and
 * onResume share pausedPosition and currentTime, so playback and the countdown pick up where they
 * stopped. A tap on the video reports the click and, by the ad's action code, opens a web page, a
 * deeplink, an installed app or an APK download, asking first before a download off Wi-Fi.
 */
package com.bokecc.dance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.ad.DownloadApkData;
import com.bokecc.basic.download.ad.DownloadReport;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.manager.AdDeeplinkTracker;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.tinyvideo.util.TinyVideoUrlHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.libijk.core.IjkVideoView;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AdVideoSplashFragment extends Fragment {
    private static final String TAG = "AdVideoSplashFragment";

    @BindView(R.id.tv_to_index)
    TextView mTvToHome;
    @BindView(R.id.tv_ad_logo)
    TextView mTvAdLogo;
    @BindView(com.ixdatia.fitness.R.id.videoView)
    IjkVideoView mVideoView;
    @BindView(com.ixdatia.fitness.R.id.ll_root)
    View mViewRoot;
    @BindView(R.id.rl_video)
    RelativeLayout mRlVideo;

    private Activity activity;
    /**
     * When true, closing the splash only finishes the host activity and starts no MainActivity.
     */
    private boolean isFromActivity;
    /**
     * Read from the arguments in onAttach; initViews dereferences it, so the fragment must be
     * built through newInstance with a non-null ad.
     */
    private AdDataInfo adInfo;

    /**
     * Milliseconds left on the countdown at its latest tick; onResume restarts the countdown from
     * it when it is non-zero.
     */
    private int currentTime;
    // 记录暂停的时间
    private int pausedPosition = 0;
    /**
     * cancelCountDown sets this to null, and the timer callbacks return early when they find it
     * null, so a tick or finish arriving after a cancel does nothing.
     */
    private CountDownTimer countDownTimer;

    /**
     * The system re-creates the fragment through this public no-argument constructor; the
     * arguments set by the private constructor are restored with it, so onAttach still finds them.
     */
    public AdVideoSplashFragment() {
    }

    @SuppressLint("ValidFragment")
    private AdVideoSplashFragment(AdDataInfo adInfo, boolean isFromActivity) {
        Bundle bundle = new Bundle(); // kept in the arguments, so the fragment the system remakes has them too
        bundle.putSerializable("adInfo", adInfo);
        bundle.putBoolean("isFromActivity", isFromActivity);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.activity_guide_video, container, false);
        initViews(view);
        return view;
    }

    /**
     * Only way to build the fragment with its ad and flag set; for example, newInstance(ad, true)
     * ends the splash by finishing the caller only.
     */
    public static AdVideoSplashFragment newInstance(AdDataInfo adInfo, boolean isFromActivity) {
        return new AdVideoSplashFragment(adInfo, isFromActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Runs before onCreateView, so adInfo and isFromActivity are ready when initViews builds
        // the player.
        this.adInfo = (AdDataInfo) getArguments().getSerializable("adInfo");
        this.isFromActivity = getArguments().getBoolean("isFromActivity");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // closeSplash checks this for null first, so after detach it does nothing.
        this.activity = null;
    }

    private void initViews(View view) {
        // Binding must come first, because every view field used below is null until ButterKnife
        // fills it.
        ButterKnife.bind(this, view);

        mViewRoot.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
        mRlVideo.setVisibility(View.VISIBLE);
        mTvToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Playback is stopped before closing so the player does not keep running while the
                // activity finishes.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                }
                closeSplash();
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                closeSplash();
                // Any playback error ends the splash; returning true tells the player the error is
                // handled.
                return true;
            }
        });

        // Asks the proxy helper for a URL for the video; when it returns null, the raw video_url
        // is played instead.
        String baseUrl = TinyVideoUrlHelper.getProxyUrl(adInfo.video_url, adInfo.video_url);
        if (baseUrl == null) {
            baseUrl = adInfo.video_url;
        }
        mVideoView.setVideoURI(Uri.parse(baseUrl));
        mVideoView.setClickable(true);
        mVideoView.setAspectRatio(1);
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                closeSplash();
            }
        });
        // The countdown starts only once the duration is known. For example, a 15000 ms video
        // started fresh gives startCountDown(15000), and one prepared again after a pause at 6000
        // ms gives 9000.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Both channels are set to zero, so the ad plays silent.
                mp.setVolume(0f, 0f);
                int duration = mVideoView.getDuration();
                startCountDown(duration - pausedPosition);
                mTvToHome.setVisibility(View.VISIBLE);
                mTvAdLogo.setVisibility(View.VISIBLE);
            }
        });
        // start is called before preparation ends; onPrepared then starts the countdown and
        // reveals the skip and ad labels.
        mVideoView.start();

        AdReporter.bindTouchTracker(mRlVideo);
        mRlVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                handleAdClick();
                // Cancelled after the click is handled, so when the click leaves the splash open
                // (as the action 0 web page does), only video completion or an error still closes
                // it.
                cancelCountDown();
            }
        });

        // Exposure and the stat log are sent once per view creation, as soon as playback is
        // requested rather than when the first frame shows.
        AdReporter.reportExposure(adInfo);
        AdStatLog.reportAd("", "", adInfo, null);
    }

    /**
     * Ticks once per second for millis milliseconds and stores the new timer in countDownTimer,
     * replacing any earlier reference.
     */
    private void startCountDown(int millis) {
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countDownTimer == null) {
                    return;
                }
                // Integer division shows whole seconds: 14999 ms left displays 14, and 999 ms
                // displays 0.
                int tick = (int) (millisUntilFinished / 1000);
                Log.i("guide_tick", "tick = " + tick);
                // The exact remainder is kept, not the whole seconds shown, so onResume restarts
                // from the precise time left.
                currentTime = (int) millisUntilFinished;
                mTvToHome.setText(tick + "");
            }

            @Override
            public void onFinish() {
                if (countDownTimer == null) {
                    return;
                }
                closeSplash();
            }
        };
        countDownTimer.start();
    }

    /**
     * Single exit for every ending path; it does nothing once activity is null, which it is after
     * onDetach.
     */
    private void closeSplash() {
        if (activity != null) {
            cancelCountDown();
            if (!isFromActivity) {
                startActivity(new Intent(activity, MainActivity.class));
            }
            activity.finish();
        }
    }

    /**
     * A second call finds the field null and does nothing, so the click, pause and close paths can
     * each call it.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Remembers the playback position before pausing so onResume can seek back to it.
            pausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        // The countdown is dropped while paused; currentTime keeps the remaining time for
        // onResume.
        cancelCountDown();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
        super.onResume();
        // pausedPosition stays 0 until the first pause, so the first resume neither seeks nor
        // restarts the player.
        if (mVideoView != null && pausedPosition != 0) {
            mVideoView.seekTo(pausedPosition);
            mVideoView.start();
        }
        // currentTime is 0 until the first tick, so a resume before any tick starts no timer;
        // after that it restarts from the stored remainder, e.g. 9000 ms left gives a new 9-second
        // countdown.
        if (currentTime != 0) {
            Log.i("guide_tick", "mCurrentTime = " + currentTime);
            startCountDown(currentTime);
        }
    }

    /**
     * Reports the click, then dispatches on adInfo.action: 0 opens target_url in a web view, 3
     * tries open_url as a deeplink with target_url as fallback, and any other value launches the
     * installed app or downloads its APK.
     */
    private void handleAdClick() {
        if (adInfo == null) {
            return;
        }
        AdReporter.reportClick(adInfo, "");
        AdStatLog.resetAndReportAd("5", "1", adInfo, null);
        // The web page path leaves the splash open and returns here even when target_url is empty.
        if (adInfo.action == 0) {
            if (!TextUtils.isEmpty(adInfo.target_url)) {
                IntentUtils.startWebViewWithParams(getActivity(), adInfo.target_url, new HashMap<String, Object>() {
                    {
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        put("KEY_PARAM_IS_FROM_SPLASH", true);
                        put("", adInfo.ixdatia_ua ? "1" : "2");
                    }
                });
            }
            return;
        }

        if (adInfo.action == 3) {
            if (!TextUtils.isEmpty(adInfo.open_url)) {
                try {
                    // Deeplink tracking is sent and the splash closed before the intent fires; if
                    // starting the intent throws, the failure is tracked and target_url opens in a
                    // web view instead.
                    AdDeeplinkTracker.trackDeeplink(activity, adInfo);
                    closeSplash();
                    Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.open_url));
                    // The new-task flag starts the target in its own task, since the splash
                    // activity is finishing.
                    deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(deeplinkIntent);
                    AdDeeplinkTracker.trackDeeplinkInvokeSuccess(activity, adInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    AdDeeplinkTracker.trackDeeplinkInvokeFailed(activity, adInfo);
                    if (!TextUtils.isEmpty(adInfo.target_url)) {
                        IntentUtils.startWebViewWithParams(getActivity(), adInfo.target_url, new HashMap<String, Object>() {
                            {
                                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                put("KEY_PARAM_IS_FROM_SPLASH", true);
                                put("", adInfo.ixdatia_ua ? "1" : "2");
                            }
                        });
                    }
                }
            } else if (!TextUtils.isEmpty(adInfo.target_url)) {
                IntentUtils.startWebViewWithParams(getActivity(), adInfo.target_url, new HashMap<String, Object>() {
                    {
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        put("KEY_PARAM_IS_FROM_SPLASH", true);
                        put("", adInfo.ixdatia_ua ? "1" : "2");
                    }
                });
            }
            return;
        }

        String downloadUrl = "";
        String packageName = "";
        String appName = "";
        boolean isAllow4G = false;
        // Without appinfo.android, all four values keep their defaults and downloadUrl stays
        // empty, so the method returns before any download step; this is also why the dialog
        // callback below can dereference appinfo.android.
        if (adInfo.appinfo != null && adInfo.appinfo.android != null) {
            downloadUrl = adInfo.appinfo.android.download_url;
            packageName = adInfo.appinfo.android.package_name;
            isAllow4G = adInfo.appinfo.android.isAllow4G;
            appName = adInfo.appinfo.android.app_name;
        }
        // An already installed app is opened instead of downloaded, after the splash closes.
        if (!TextUtils.isEmpty(packageName)
                && CommonUtils.isAppInstalled(getActivity(), packageName)) {
            closeSplash();
            CommonUtils.launchApp(getActivity(), packageName);
            return;
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        // 网络不可用
        if (!NetWorkHelper.isNetworkAvailable((Context) getActivity())) {
            ToastUtil.getInstance().showToast4("", Toast.LENGTH_SHORT);
            return;
        }
        // 非wifi且未同意使用流量
        if (!NetWorkHelper.isWifi(getActivity()) && !isAllow4G) {
            // Off Wi-Fi the user must confirm unless the ad already allows mobile data; confirming
            // sets isAllow4G on the ad object and starts the download, while cancelling only logs
            // the dialog event.
            final String finalDownloadUrl = downloadUrl;
            final String finalPackageName = packageName;
            final String finalAppName = appName;
            DialogFactory.createGeneralDialogFromRes(CommonUtils.getActivity((Context) getActivity()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            adInfo.appinfo.android.isAllow4G = true;
                            startDownload(finalDownloadUrl, finalPackageName, finalAppName, adInfo);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }, R.string.only_wifi_title, R.string.only_wifi_download,
                    R.string.only_wifi_ok, R.string.only_wifi_cancel);
        } else {
            startDownload(downloadUrl, packageName, appName, adInfo);
        }
    }

    /**
     * Closes the splash first, then hands the APK and the ad's tracking URL lists for download
     * begin and end, install begin and end, and app open to the download service.
     */
    private void startDownload(String downloadUrl, String packageName,
                               String appName, AdDataInfo ad) {
        closeSplash();
        DownloadApkData downloadApkData = new DownloadApkData(
                downloadUrl, packageName, appName);

        DownloadReport downloadReport = new DownloadReport();
        downloadReport.setDownloadBeginUrls(ad.begin_download_url);
        downloadReport.setDownloadEndUrls(ad.end_download_url);
        downloadReport.setInstallBeginUrls(ad.begin_install_url);
        downloadReport.setInstallEndUrls(ad.install_url);
        downloadReport.setOpenAppUrls(ad.open_app_url);
        downloadApkData.setDownloadReport(downloadReport);

        AppComponents.getAd().startDownloadService(downloadApkData);
    }

    /**
     * This and the following overrides only call super and forward the event to Sensors Data
     * auto-tracking.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
