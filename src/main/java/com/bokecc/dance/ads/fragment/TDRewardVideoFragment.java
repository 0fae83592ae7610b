/*
 * Plays a rewarded video ad described by an AdDataInfo in an IjkVideoView, shows a per-second
 * countdown, and afterwards shows an end panel as either an HTML WebView or native views. Progress
 * is reported to the rest of the app as numeric codes broadcast through sendRewardBroadcast on the
 * host activity: on prepare, at 25/50/75 percent, on completion, on error, on close, on mute
 * toggles and on download events. Playback listeners, the RxJava interval timer and the lifecycle
 * callbacks share the completed, hasError, quartile flags and position fields, so onPause/onResume
 * stop and restart the countdown around them. Clicks on any action view go through handleAdClick,
 * which tries a deep link first and then opens a web page, starts an APK download or fires a VIEW
 * intent depending on video.act. The fragment must be built with newInstance so adData is set
 * before onCreateView runs.
 */
package com.bokecc.dance.ads.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.file.DownloadListener2;
import com.bokecc.basic.download.file.FileDownloadStarter;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.SchemeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.third.DspApiHandler;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.live.helper.TimerHelper;
import com.bokecc.tinyvideo.util.TinyVideoUrlHelper;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.fitness.R;
import com.ixdatia.libijk.core.IjkVideoView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * descrption 激励视频
 *
 */
public class TDRewardVideoFragment extends BaseFragment {

    /**
     * Log tag used by the WebView client and the countdown tick log.
     */
    private static final String TAG = "TDRewardVideoFragment";
    @BindView(com.bokecc.dance.R.id.rl_action_bar)
    RelativeLayout mRlActionBar;
    @BindView(com.bokecc.dance.R.id.iv_ad_icon)
    ImageView mIvIconUrl;
    @BindView(R.id.iv_close)
    ImageView mIvClose; // 关闭

    @BindView(com.bokecc.dance.R.id.rl_end)
    RelativeLayout mRlEndPanel; // 末尾面板

    @BindView(com.bokecc.dance.R.id.rl_end_html)
    RelativeLayout mRlEndHtmlPanel; // 末尾面板

    @BindView(com.bokecc.dance.R.id.iv_ad_app_bg)
    ImageView mIvAppBg; // 末尾背景图

    @BindView(com.bokecc.dance.R.id.iv_ad_app_icon)
    ImageView mIvAppIcon; // 应用icon
    @BindView(com.bokecc.dance.R.id.tv_ad_app_name)
    TextView mTvAppName; // 应用名
    @BindView(com.bokecc.dance.R.id.tv_ad_app_des)
    TextView mTvAppDes; // 应用描述

    @BindView(com.bokecc.dance.R.id.tv_end_action)
    TextView mTvEndAction;

    @BindView(com.bokecc.dance.R.id.iv_audio_toggle)
    ImageView mIvAudioToggle; // 静音

    @BindView(R.id.webView)
    WebView mEndWebView;
    @BindView(R.id.videoView)
    IjkVideoView mVideoView;

    @BindView(R.id.tv_time)
    TextView mTvTime; // 剩余时间

    @BindView(com.bokecc.dance.R.id.tv_ad_title)
    TextView mTvAdTitle;

    @BindView(com.bokecc.dance.R.id.tv_ad_des)
    TextView mTvAdDes;

    @BindView(R.id.tv_action)
    TextView mTvAction;

    @BindView(R.id.ll_root)
    View mViewRoot;

    /**
     * Set in onAttach and cleared in onDetach; the timer, deep-link opening, closeOnError and
     * downloads use it, so they rely on the fragment being attached.
     */
    private Activity activity;
    /**
     * Playback position in ms sampled on every countdown tick; onResume also treats a non-zero
     * value as proof that the countdown has already run once.
     */
    private int position;
    /**
     * Total length in ms read in onPrepared; the denominator of the quartile ratios.
     */
    private int duration;
    /**
     * Position captured in onPause so onResume can restart the countdown with only the remaining
     * milliseconds.
     */
    private int pausedPosition;
    /**
     * Media player handed over in onPrepared; the audio toggle calls setVolume on it, so that
     * button needs preparation to have happened.
     */
    private IMediaPlayer player;

    /**
     * Interval subscription from TimerHelper; startCountdown replaces it each time and stopTimer
     * disposes it.
     */
    private Disposable timer;
    /**
     * Set by the error listener; a later completion then skips the reward broadcasts and
     * closeOnError finishes the activity.
     */
    private boolean hasError;
    /**
     * Set on playback completion; onResume returns early once it is true so playback and the
     * countdown are not restarted, and isCompleted exposes it.
     */
    private boolean completed = false;
    /**
     * Each of the three reached flags makes its quartile broadcast fire at most once per fragment
     * instance, even though every tick re-checks the ratio.
     */
    private boolean reached50 = false;
    private boolean reached25 = false;
    private boolean reached75 = false;

    /**
     * Only assigned through newInstance; setupViews dereferences it without a null check.
     */
    private AdDataInfo adData;

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupViews runs before the view is returned, so bindings, listeners and playback are all
        // in place when the fragment is shown.
        View view = inflater.inflate(com.bokecc.dance.R.layout.activity_reward_video, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Both constructors are private so that newInstance is the only way in; the lint suppression
     * covers the fragment's missing public constructor.
     */
    @SuppressLint("ValidFragment")
    private TDRewardVideoFragment() {

    }

    @SuppressLint("ValidFragment")
    private TDRewardVideoFragment(AdDataInfo adData) {
        this.adData = adData;
    }

    public static TDRewardVideoFragment newInstance(AdDataInfo adDataInfo) {
        return new TDRewardVideoFragment(adDataInfo);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Binds the views, starts playback, wires every listener and fills the ad texts and images in
     * one pass.
     */
    private void setupViews(View root) {

        // Must come first: every @BindView field stays null until ButterKnife binds this root.
        ButterKnife.bind(this, root);

        mViewRoot.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);

        // Closing stops playback if it is running, broadcasts code 11, disposes the countdown and
        // finishes the host activity.
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                }
                sendRewardBroadcast(11);
                stopTimer();
                getHostActivity().finish();
            }
        });
        // The proxy helper gets video_url as both arguments; a non-null result replaces the raw
        // URL, otherwise the raw URL is played.
        String videoUrl = adData.video_url;
        String tmpUrl = TinyVideoUrlHelper.getProxyUrl(adData.video_url, adData.video_url);
        if (tmpUrl != null) {
            videoUrl = tmpUrl;
        }
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.setClickable(true);
        mVideoView.setAspectRatio(1);
        // On completion the close button appears and the audio toggle, timer text and action bar
        // are hidden; codes 12 and 20 go out only when no error was recorded, then the end panel
        // is shown and closeOnError may finish the activity.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                mIvClose.setVisibility(View.VISIBLE);
                mIvAudioToggle.setVisibility(View.GONE);
                mTvTime.setVisibility(View.GONE);
                completed = true;
                mRlActionBar.setVisibility(View.GONE);
                if (!hasError) {
                    sendRewardBroadcast(12);
                    sendRewardBroadcast(20);
                }
                showEndPanel();
                closeOnError();
            }
        });
        // Stores the player and the duration, starts the countdown and shows the whole seconds
        // left, e.g. 30500 ms shows 30; the action bar appears only if the ad has a title; codes
        // 10 and 18 are broadcast.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                player = iMediaPlayer;
                duration = mVideoView.getDuration();
                startCountdown(duration);
                mTvTime.setVisibility(View.VISIBLE);
                mIvAudioToggle.setVisibility(View.VISIBLE);
                showRemainingTime(duration / 1000);
                showActionBar();
                sendRewardBroadcast(10);
                sendRewardBroadcast(18);
            }
        });

        // Broadcasts code 13 and records the error so a later completion is handled as a failed
        // view.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                sendRewardBroadcast(13);
                hasError = true;
                return false;
            }
        });
        // Started only after the completion, prepared and error listeners are registered, so none
        // of those callbacks can be missed.
        mVideoView.start();

        // Tapping the action bar performs the ad click and stops the countdown, as the two action
        // labels below do.
        mRlActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAdClick();
                stopTimer();
            }
        });

        // The view tag holds the sound state: a non-null tag means sound is on, so a tap mutes
        // (volume 0, clears the tag, code 23); a null tag, which is the starting state, turns
        // volume to 1, sets the tag and sends code 24.
        mIvAudioToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    player.setVolume(0, 0);
                    view.setTag(null);
                    mIvAudioToggle.setImageResource(com.bokecc.dance.R.drawable.icon_sound_close);
                    sendRewardBroadcast(23);
                } else {
                    player.setVolume(1, 1);
                    view.setTag("open");
                    mIvAudioToggle.setImageResource(com.bokecc.dance.R.drawable.icon_sound_open);
                    sendRewardBroadcast(24);
                }
            }
        });


        // Exposure is reported once per view creation, before any playback callback arrives.
        AdReporter.reportExposure(adData);
        AdStatLog.reportAd("", "", adData, null);
        // Each end-panel image falls back to the default reward drawable when its URL is empty;
        // act 2 blanks both action labels; the end WebView is only configured when the video block
        // exists.
        if (adData.video != null) {
            if (!TextUtils.isEmpty(adData.video.iconurl)) {
                GlideUtils.displayUrlSizedRoundOriginal(adData.video.iconurl, mIvIconUrl, com.bokecc.dance.R.drawable.default_pic_small, com.bokecc.dance.R.drawable.default_pic_small);
            } else {
                mIvIconUrl.setImageResource(com.bokecc.dance.R.drawable.icon_default_reward_video);
            }
            if (!TextUtils.isEmpty(adData.video.endimgurl)) {
                GlideUtils.displayUrlSizedRoundOriginal(adData.video.endimgurl, mIvAppBg, com.bokecc.dance.R.drawable.default_pic_small, com.bokecc.dance.R.drawable.default_pic_small);
            } else {
                mIvAppBg.setImageResource(com.bokecc.dance.R.drawable.icon_default_reward_video);
            }
            if (!TextUtils.isEmpty(adData.video.endiconurl)) {
                GlideUtils.displayUrlSizedRoundOriginal(adData.video.endiconurl, mIvAppIcon, com.bokecc.dance.R.drawable.default_pic_small, com.bokecc.dance.R.drawable.default_pic_small);
            } else {
                mIvAppIcon.setImageResource(com.bokecc.dance.R.drawable.icon_default_reward_video);
            }
            mTvAppName.setText(adData.video.endtitle);
            mTvAppDes.setText(adData.video.enddesc);

            if (adData.video.act == 2) {
                mTvEndAction.setText("");
                mTvAction.setText("");
            }

            setupEndWebView();
        }
        mTvAdTitle.setText(adData.title);
        mTvAdDes.setText(adData.describe);

        mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick();
                stopTimer();
            }
        });

        mTvEndAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick();
                stopTimer();
            }
        });
    }

    /**
     * Every link the page navigates to is loaded inside the same WebView by returning true after
     * loadUrl, and the touch listener consumes every touch, so the page is shown but the user
     * cannot interact with it.
     */
    @TargetApi(11)
    private void setupEndWebView() {
        mEndWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.info(TAG, String.format("shouldOverrideUrlLoading: url:%s ", url));
                view.loadUrl(url);
                return true;
            }

        });
        mEndWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }


    /**
     * Ticks every 1000 ms; remaining seconds are millisInFuture/1000 minus the tick number, e.g.
     * 30000 ms at tick 5 shows 25, and the subscription disposes itself once that would go below
     * zero.
     */
    private void startCountdown(final int millisInFuture) {

        timer = TimerHelper.startInterval(activity, 1000L, new TimerHelper.TickListener() {
            @Override
            public void doNext(long number) {
                position = mVideoView.getCurrentPosition();
                long time = millisInFuture / 1000 - number;
                if (time < 0) {
                    timer.dispose();
                    return;
                }
                showRemainingTime(time);
                Log.i(TAG, "doNext " + time);

                // Quartiles use the sampled position over the full duration with strict
                // comparisons, e.g. 8000/30000 = 0.267 passes 25 percent and broadcasts code 21
                // once; 50 percent sends 19 and 75 percent sends 22.
                if (position * 1.0 / duration > 0.25 && !reached25) {
                    reached25 = true;
                    sendRewardBroadcast(21);
                }
                if (position * 1.0 / duration > 0.5 && !reached50) {
                    reached50 = true;
                    sendRewardBroadcast(19);
                }

                if (position * 1.0 / duration > 0.75 && !reached75) {
                    reached75 = true;
                    sendRewardBroadcast(22);
                }

            }
        });
    }


    private void showRemainingTime(long second) {
        mTvTime.setText(second + "");
    }

    /**
     * Public so the host can halt the countdown; the field keeps the disposed subscription, and
     * disposing it again has no effect.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.dispose();
        }
    }


    /**
     * The action bar stays hidden when the ad has no title.
     */
    private void showActionBar() {
        if (!TextUtils.isEmpty(adData.title))
            mRlActionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the HTML panel when video.endhtml is non-empty and loads it as UTF-8 text/html,
     * otherwise the native panel; the end action label is made visible when either open_url or
     * target_url is set and is never hidden here.
     */
    private void showEndPanel() {
        boolean isHtml = adData.video != null && !TextUtils.isEmpty(adData.video.endhtml);
        if (isHtml) {
            mRlEndHtmlPanel.setVisibility(View.VISIBLE);
            mRlEndPanel.setVisibility(View.GONE);
            mEndWebView.loadData(adData.video.endhtml, "text/html", "UTF-8");
        } else {
            mRlEndHtmlPanel.setVisibility(View.GONE);
            mRlEndPanel.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(adData.open_url) || !TextUtils.isEmpty(adData.target_url))
            mTvEndAction.setVisibility(View.VISIBLE);
    }

    /**
     * Only reached from the completion listener, so an error finishes the activity only after
     * playback reports completion.
     */
    private void closeOnError() {
        if (hasError) {
            activity.finish();
        }
    }

    /**
     * Records where playback stopped and disposes the countdown so it does not keep ticking while
     * the fragment is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            pausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        stopTimer();
    }

    /**
     * Restarts playback unless the video already finished; the countdown is restarted only if a
     * tick has sampled a position, using the remaining time, e.g. 30000 - 12000 = 18000 ms starts
     * at 18; on the first resume position is 0 and onPrepared starts it instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (completed) {
            return;
        }
        if (mVideoView != null) mVideoView.start();
        if (position != 0) {
            startCountdown(duration - pausedPosition);
        }

    }

    /**
     * Does nothing without a video block. An openable deep link wins and only its dptrackers are
     * reported; otherwise a click is reported and the branch follows video.act: 0 opens target_url
     * in the web view, any value other than 1 or 3 downloads, and 1 or 3 opens open_url.
     */
    private void handleAdClick() {
        if (adData == null || adData.video == null) {
            return;
        }
        // 打开深度链接
        if (!TextUtils.isEmpty(adData.video.deeplink) && SchemeUtils.canOpenScheme((Context) activity, adData.video.deeplink)) {
            SchemeUtils.openScheme(activity, adData.video.deeplink);
            DspApiHandler.reportUrls(adData.video.dptrackers);
            return;
        }
        AdReporter.reportClick(adData, "");
        // 点击统计
        AdStatLog.resetAndReportAd("16", "1", adData, null);

        if (adData.video.act == 0) { // 跳转网页
            if (!TextUtils.isEmpty(adData.target_url)) {
                IntentUtils.startWebViewWithParams(getActivity(), adData.target_url, new HashMap<String, Object>() {{
                    put("", adData.ixdatia_ua ? "1" : "2"); // 修改UA标记
                    put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                }});
            }
        } else if (adData.video.act != 3 && adData.video.act != 1) { // 下载

            // URL and file name start from target_url and the title, then are overwritten by the
            // Android app info when present, even if its download_url is null.
            String url_ = "";
            String fileName = "";

            if (adData.target_url != null) {
                url_ = adData.target_url;
                fileName = adData.title;
            }
            String appName = "";
            boolean isAllow4G = false;
            if (adData.appinfo != null && adData.appinfo.android != null) {
                url_ = adData.appinfo.android.download_url;
                isAllow4G = adData.appinfo.android.isAllow4G;
                appName = adData.appinfo.android.app_name;
                fileName = adData.appinfo.android.app_name;
            }

            // An installed app with that name is launched instead of downloading it again.
            if (!TextUtils.isEmpty(appName) && CommonUtils.isAppInstalled(getActivity(), appName)) {
                stopTimer();
                CommonUtils.launchApp(getActivity(), appName);
                return;
            }

            final String url = url_;
            final String finalFileName = fileName;
            if (url == null || TextUtils.isEmpty(url)) {
                return;
            } else {
                // Downloads at once on Wi-Fi or when mobile data is allowed; otherwise a dialog
                // asks, and confirming sets isAllow4G on adData so a later click in this fragment
                // skips the question; cancelling does nothing, and with no network only a toast is
                // shown.
                if (NetWorkHelper.isNetworkAvailable((Context) getActivity())) {
                    if (NetWorkHelper.isWifi(getActivity()) || isAllow4G) {
                        startDownload(url, finalFileName);
                    } else {
                        DialogFactory
                                .createGeneralDialogFromRes(
                                        CommonUtils.getActivity((Context) getActivity()),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (adData.appinfo != null && adData.appinfo.android != null) {
                                                    adData.appinfo.android.isAllow4G = true;
                                                }
                                                startDownload(url, finalFileName);
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        }, com.bokecc.dance.R.string.only_wifi_title,
                                        com.bokecc.dance.R.string.only_wifi_download,
                                        com.bokecc.dance.R.string.only_wifi_ok,
                                        com.bokecc.dance.R.string.only_wifi_cancel);
                    }
                } else {
                    ToastUtil.getInstance().showToast5("");
                }
            }

        } else if (adData.video.act == 3 || adData.video.act == 1) { // 跳转
            // The VIEW intent runs in a new task; if starting it throws, for example when no
            // activity can handle the URI, target_url is opened in the web view instead.
            if (!TextUtils.isEmpty(adData.open_url)) {
                try {
                    stopTimer();
                    Intent action = new Intent("android.intent.action.VIEW", Uri.parse(adData.open_url));
                    action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getHostActivity().startActivity(action);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(adData.target_url)) {
                        IntentUtils.startWebViewWithParams(getActivity(), adData.target_url, new HashMap<String, Object>() {{
                            put("", adData.ixdatia_ua ? "1" : "2"); // 修改UA标记
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        }});
                    }
                }
            } else {
                if (!TextUtils.isEmpty(adData.target_url)) {
                    IntentUtils.startWebViewWithParams(getActivity(), adData.target_url, new HashMap<String, Object>() {{
                        put("", adData.ixdatia_ua ? "1" : "2"); // 修改UA标记
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                    }});
                }
            }
        }
    }

    /**
     * Stops the countdown and downloads into the addownload folder under the app storage
     * directory; start broadcasts 14, progress is kept on adData, finish broadcasts 15 and
     * installs the file at path plus name, and an error with a URL retries as a breakpoint
     * download.
     */
    private void startDownload(String url, String fileName) {
        stopTimer();

        String cachPath = DeviceInfo.storageDir + "addownload/";
        FileDownloadStarter.startDownload(activity, url, cachPath, fileNameOnly(fileName), new DownloadListener2() {
            @Override
            public void start(String url) {
                ToastUtil.getInstance().showToast5("已经开始下载，通知栏查看进度");
                sendRewardBroadcast(14);
            }

            @Override
            public void progress(String url, int progress) {
                adData.progress = progress;
            }

            @Override
            public void finish(String url, String path, String fileName) {
                sendRewardBroadcast(15);
                IntentUtils.checkAndInstallApk(path + fileName);
            }

            @Override
            public void error(String url) {
                if (!TextUtils.isEmpty(url))
                    FileDownloadStarter.startBreakpointDownload(activity, url);
            }
        });
    }

    /**
     * Keeps only the last path segment, e.g. "a/b/c.apk" becomes "c.apk"; "." and ".." become
     * empty and null stays null.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Lets the host check whether playback reached the end.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Sends the code as the int extra "action" on the reward broadcast through the host activity,
     * so it needs the fragment to be attached.
     */
    private void sendRewardBroadcast(int type) {
        Intent intent = new Intent("com.bokecc.dance.reward");
        intent.putExtra("action", type);
        getHostActivity().sendBroadcast(intent);
    }

    /**
     * Tears the end WebView down and drops the reference; any exception is caught and printed so
     * destruction of the fragment continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            if (mEndWebView != null) {
                mEndWebView.destroy();
                mEndWebView.setVisibility(View.GONE);
                mEndWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
