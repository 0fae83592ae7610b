/*
 * Renders one home-feed video ad as a vertical column: a 16:9 player that shows a finish layer
 * when playback ends, above a bar with a title, an action button and a close button. An adapter
 * creates the holder with createViewHolder, then bindViewHolder mutes the player, binds a
 * TDVideoModel and may attach download and close listeners. Taps on the video, the finish layer or
 * the action button all go to handleAdClick. That method reports the click and then, by the ad's
 * action code, opens a web page, plays the video, follows a deep link, or launches or downloads an
 * app.
 */
package com.bokecc.dance.ads.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.ad.DownloadApkData;
import com.bokecc.basic.download.ad.DownloadReport;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.manager2.AdKeywordsFilter;
import com.bokecc.dance.ads.feed.AdMarker;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.serverlog.AdStatLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;

/**
 * 首页Feed 流 视频广告渲染
 */
public class AdHomeFeedVideoView extends LinearLayout {

    private Context context;
    private MediaWrapperView mediaWrapper;
    private View finishLayout;
    private TextView finishAction;
    private TextView finishTitle;
    private TextView actionText;
    private FrameLayout actionContainer;
    private TextView bottomTitle;  //底部标题
    private ImageView closeButton;   //关闭广告
    /**
     * The currently bound model. Click handlers read it at click time, so rebinding changes what a
     * later click acts on.
     */
    private TDVideoModel videoModel;
    private AdMarker downloadStartListener;
    /**
     * Receives onAdVideoClose when there is no model or the ad is filtered out, and onAdVideoClick
     * when the close button is pressed.
     */
    private AdVideoCallback closeListener;

    public AdHomeFeedVideoView(Context context) {
        super(context);
        initView(context);
    }

    public AdHomeFeedVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdHomeFeedVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Order matters: the player is added before the bottom bar is inflated so it sits on top, and
     * listeners are attached last because they need finishLayout and actionText to exist.
     */
    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);

        initMediaView();
        initBottomView();
        initClickListeners();
    }

    /**
     * 顶部 视频播放器相关元素
     */
    private void initMediaView() {
        mediaWrapper = new MediaWrapperView(this.context);
        mediaWrapper.setId(R.id.media_ad_wrapper_view);
        // The ratio is based on the width, so the player keeps a 16:9 shape whatever width it
        // gets.
        mediaWrapper.setRatio(RatioDatumMode.DATUM_WIDTH, 16f, 9f);

        // Inflated without a parent so it can be handed to the media wrapper as its finish layer
        // instead of joining this column.
        finishLayout = inflate(this.context, R.layout.layout_ad_player_finish, null);
        finishAction = finishLayout.findViewById(R.id.tv_ad_finish_action);
        finishTitle = finishLayout.findViewById(R.id.tv_ad_finish_title);

        mediaWrapper.setLayoutFinish(finishLayout);
        mediaWrapper.setPlayAd(true);
        mediaWrapper.disableControls();
        mediaWrapper.setOnVideoViewClickListener(new MediaWrapperView.VideoClickListener() {
            @Override
            public void onVideoClick() {
                // A video tap passes a null view, so handleAdClick reports it with code 1, the
                // same code as the finish layer.
                handleAdClick(null);
            }
        });

        addView(mediaWrapper);
    }

    /**
     * 底部行动条相关元素
     */
    private void initBottomView() {
        // Inflated with this view as root, so the bar is attached below the player and its
        // children can be found with findViewById.
        inflate(this.context, R.layout.layout_ad_home_bottom, this);

        actionText = findViewById(com.ixdatia.fitness.R.id.tv_action);
        actionContainer = findViewById(com.ixdatia.fitness.R.id.fl_action);
        bottomTitle = findViewById(R.id.tv_bottom_title);
        closeButton = findViewById(com.ixdatia.fitness.R.id.iv_close);
    }

    private void initClickListeners() {
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                handleAdClick(view);
            }
        });
        // Touch tracking is bound to the action button here, and in bindAdData also to the player
        // when the ad has a video URL.
        AdReporter.bindTouchTracker(actionText);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                handleAdClick(view);
            }
        });
    }

    public static void bindViewHolder(RecyclerView.ViewHolder holder,
                                      TDVideoModel adModel,
                                      @Nullable AdMarker downloadMarker,
                                      AdVideoCallback closeMarker) {

        // The cast throws ClassCastException unless the holder's item view is an
        // AdHomeFeedVideoView.
        AdHomeFeedVideoView ad = (AdHomeFeedVideoView) holder.itemView;

        if (ad.mediaWrapper != null) {
            // The player is muted before the new model is bound.
            ad.mediaWrapper.mute();
        }
        ad.setVideoinfo(adModel);
        // Null listeners leave the earlier ones in place, so a recycled view keeps whatever
        // listeners its last bind set.
        if (downloadMarker != null) {
            ad.setOnDownloadStart(downloadMarker);
        }
        if (closeMarker != null) {
            ad.setCloseListener(closeMarker);
        }
    }

    private void notifyCloseListener() {
        if (closeListener != null) {
            closeListener.onAdVideoClose(videoModel);
        }
    }

    private void updateActionState() {
        // Each action code sets a label: 2 means download, 0 and 3 show details, and 1 plays. Any
        // other code shows the container but keeps the text from the previous bind.
        actionContainer.setVisibility(View.VISIBLE);
        if (videoModel.getAd().action == 2) {
            actionText.setText("立即下载");
            finishAction.setText("立即下载");
            String packageName = "";
            String downloadUrl = "";
            if (videoModel.getAd().appinfo != null && videoModel.getAd().appinfo.android != null) {
                packageName = videoModel.getAd().appinfo.android.package_name;
                downloadUrl = videoModel.getAd().appinfo.android.download_url;
            }

            if (!TextUtils.isEmpty(downloadUrl)) {
                closeButton.setTag(downloadUrl);
            }

            if (!TextUtils.isEmpty(packageName)) {
                // The package tag records which ad the label belongs to. bindAdData clears it on
                // every bind, and the async check below compares against it.
                actionText.setTag(packageName);
                final String pkg = packageName;
                // The install check runs on an io thread, and its result is delivered on the main
                // thread, where the label may switch to open.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        emitter.onNext(CommonUtils.isAppInstalled(context, pkg));
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                boolean isInstalled = aBoolean;
                                // This guards recycled views. If the check ran for package A but
                                // the view now shows package B, the tags differ and the label
                                // stays as download.
                                if (isInstalled && actionText != null && finishAction != null
                                        && TextUtils.equals(pkg, (String) actionText.getTag())) {
                                    finishAction.setText("立即打开");
                                    actionText.setText("立即打开");
                                }
                            }
                        });
            }
        } else if (videoModel.getAd().action == 0) {
            actionText.setText("查看详情");
            finishAction.setText("查看详情");
        } else if (videoModel.getAd().action == 1) {
            actionText.setText("立即播放");
            finishAction.setText("立即播放");
        } else if (videoModel.getAd().action == 3) {
            actionText.setText("查看详情");
            finishAction.setText("查看详情");
        }
    }

    private void handleAdClick(View view) {

        if (videoModel == null) return;
        if (videoModel.getAd() == null) return;

        // Only the action button reports code 2; the video tap and the finish layer report 1, and
        // the close button reports 3.
        String eventCode = view == actionText ? "2" : "1";
        AdReporter.reportClickWithCode(videoModel.getAd(), eventCode);
        // Both reports are sent before any navigation, even when a branch below then does nothing
        // because its URL is empty.
        AdStatLog.resetAndReportAd("10", "1", videoModel.getAd(), videoModel.position);

        // Action codes: 0 opens target_url in a web view, 1 plays the video, and 3 tries open_url
        // as a deep link with target_url as a fallback. Every other code is treated as an app
        // download.
        if (videoModel.getAd().action == 0) {
            if (!TextUtils.isEmpty(videoModel.getAd().target_url)) {
                IntentUtils.startWebViewWithParams(ActivityUtils.getActivity(context),
                        videoModel.getAd().target_url,
                        new HashMap<String, Object>() {
                            {
                                // ixdatia_ua is sent as "1" when true and "2" when false.
                                put("EXTRA_WEBVIEW_TD_UA_PARAM", videoModel.getAd().ixdatia_ua ? "1" : "2");
                                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                            }
                        });
            }
        } else if (videoModel.getAd().action == 1) {
            // An empty unique id leads to requestPlay. A player that has an id is told to play
            // only when it is not already playing.
            if (TextUtils.isEmpty(mediaWrapper.getUniqueId())) {
                mediaWrapper.requestPlay();
            } else if (!mediaWrapper.isPlaying()) {
                mediaWrapper.play();
            }
        } else if (videoModel.getAd().action == 3) { // 跳第三方app
            if (!TextUtils.isEmpty(videoModel.getAd().open_url)) {
                try {
                    // Any exception from parsing or starting the activity, such as no app handling
                    // the link, falls through to the target_url web view.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoModel.getAd().open_url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommonUtils.getActivity(context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 跳转h5
                    if (!TextUtils.isEmpty(videoModel.getAd().target_url)) {
                        IntentUtils.startWebViewWithParams(ActivityUtils.getActivity(context),
                                videoModel.getAd().target_url,
                                new HashMap<String, Object>() {
                                    {
                                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                        put("EXTRA_WEBVIEW_TD_UA_PARAM", videoModel.getAd().ixdatia_ua ? "1" : "2");
                                    }
                                });
                    }
                }
                // 跳转h5
            } else if (!TextUtils.isEmpty(videoModel.getAd().target_url)) {
                IntentUtils.startWebViewWithParams(ActivityUtils.getActivity(context),
                        videoModel.getAd().target_url,
                        new HashMap<String, Object>() {
                            {
                                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                put("EXTRA_WEBVIEW_TD_UA_PARAM", videoModel.getAd().ixdatia_ua ? "1" : "2");
                            }
                        });
            }
        } else {
            String downloadUrl = "";
            String packageName = "";
            String appName = "";
            boolean isAllow4G = false;
            // Missing appinfo leaves all four values at their empty or false defaults, so the
            // empty-URL check below ends the click.
            if (videoModel.getAd().appinfo != null && videoModel.getAd().appinfo.android != null) {
                downloadUrl = videoModel.getAd().appinfo.android.download_url;
                packageName = videoModel.getAd().appinfo.android.package_name;
                isAllow4G = videoModel.getAd().appinfo.android.isAllow4G;
                appName = videoModel.getAd().appinfo.android.app_name;
            }

            // 已经安装 直接打开事件
            if (!TextUtils.isEmpty(packageName) && CommonUtils.isAppInstalled(context,
                    packageName)) {
                // An installed package is launched instead of downloaded, whatever the network
                // state.
                CommonUtils.launchApp(context, packageName);
                return;
            }

            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }

            // With no connection a toast is shown. On Wi-Fi, or when the ad already allows mobile
            // data, the download starts at once; otherwise the user confirms in a dialog.
            if (!NetWorkHelper.isNetworkConnected(context)) {
                ToastUtil.getInstance().showToast5("网络断开，请检查网络设置");
                return;
            } else if (NetWorkHelper.isWifi(context) || isAllow4G) {
                startAppDownload(downloadUrl, packageName, appName, videoModel.getAd());
            } else {
                // Values are copied into finals so the dialog's anonymous listener can use them
                // after this method returns.
                final String DOWNLOAD_URL = downloadUrl;
                final String PACKAGE = packageName;
                final String APPNAME = appName;
                final AdDataInfo AD = videoModel.getAd();
                DialogFactory.createGeneralDialogFromRes(CommonUtils.getActivity(context),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                // appinfo.android cannot be null here, because downloadUrl could
                                // only be non-empty when it was present. Setting the flag on the
                                // ad itself lets later clicks on the same ad skip the dialog.
                                AD.appinfo.android.isAllow4G = true;
                                startAppDownload(DOWNLOAD_URL, PACKAGE, APPNAME, AD);
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only records the dialog click; no download starts.
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }, R.string.only_wifi_title, R.string.only_wifi_download, R.string.only_wifi_ok,
                        R.string.only_wifi_cancel);
            }
        }
    }

    private void startAppDownload(String downloadUrl, String packageName, String appName,
                                  AdDataInfo ad) {
        // Copies the ad's tracking URLs into a report attached to the download data, covering the
        // start and end of the download, the install and the app open. The whole bundle is then
        // handed to the app-wide ad component's download service.
        DownloadApkData downloadApkData = new DownloadApkData(downloadUrl, packageName, appName);
        DownloadReport downloadReport = new DownloadReport();
        downloadReport.setBeginDownloadUrl(ad.begin_download_url);
        downloadReport.setEndDownloadUrl(ad.end_download_url);
        downloadReport.setBeginInstallUrl(ad.begin_install_url);
        downloadReport.setInstallUrl(ad.install_url);
        downloadReport.setOpenAppUrl(ad.open_app_url);
        downloadApkData.setDownloadReport(downloadReport);

        AppComponents.getAd().startDownloadService(downloadApkData);
    }

    private void bindAdData() {
        // With no model, the close listener is told at once and the views keep their previous
        // content.
        if (videoModel == null) {
            notifyCloseListener();
            return;
        }

        // An ad whose title or description matches the keyword filter is reported with its title,
        // text, picture and pid, and the close listener is notified before any view is reset.
        if (videoModel.getAd() != null && AdKeywordsFilter.getDefault().isFiltered(videoModel.getAd().title,
                videoModel.getAd().describe)) {
            AdKeywordsFilter.AdFilterReport report = new AdKeywordsFilter.AdFilterReport(videoModel.getAd().title,
                    videoModel.getAd().describe,
                    videoModel.getAd().pic_url,
                    "10",
                    "1",
                    videoModel.getAd().pid);
            AdKeywordsFilter.getDefault().reportFilteredAd(report);
            notifyCloseListener();
            return;
        }

        // Every field is reset first, so a recycled view never shows the previous ad's cover, text
        // or package tag when the new ad lacks them.
        mediaWrapper.getCoverImg().setImageResource(R.drawable.defaut_pic);
        mediaWrapper.getCoverTitle().setText("");
        mediaWrapper.getCoverDuration().setText("");
        bottomTitle.setText("");
        actionText.setTag(null);

        // A model without ad data shows only the failure label, with the cover and titles left
        // reset.
        if (videoModel.getAd() == null) {
            actionContainer.setVisibility(View.VISIBLE);
            actionText.setText("加载失败");
            return;
        }

        if (!TextUtils.isEmpty(videoModel.getAd().video_url)) {
            AdReporter.bindTouchTracker(mediaWrapper);
            // The cover listener reads video_url again at click time, because the model may have
            // been replaced since binding.
            mediaWrapper.setOnCoverListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (!TextUtils.isEmpty(videoModel.getAd().video_url)) {
                        mediaWrapper.openVideoUrl(videoModel.getAd().video_url);
                    }
                }
            });
        }

        if (videoModel.getAd().video_duration != 0) {
            long duration = videoModel.getAd().video_duration;
            // The duration is multiplied by 1000 before formatting; for example, 95 is passed on
            // as 95000.
            mediaWrapper.getCoverDuration().setText(DurationFormatter.formatDuration((int) (duration
                    * 1000)));
        }

        if (!TextUtils.isEmpty(videoModel.getAd().pic_url)) {
            GlideUtils.displayUrlWithPlaceholderSize(videoModel.getAd().pic_url,
                    mediaWrapper.getCoverImg(),
                    R.drawable.defaut_pic, //默认图
                    R.drawable.defaut_pic);
        }

        if (!TextUtils.isEmpty(videoModel.getAd().describe)) {
            mediaWrapper.getCoverTitle().setText(videoModel.getAd().describe);
        }

        if (!TextUtils.isEmpty(videoModel.getAd().title)) {
            // The title fills both the bottom bar and the finish layer's title.
            bottomTitle.setText(videoModel.getAd().title);
            finishTitle.setText(videoModel.getAd().title);
        }

        // Labels are set last, only after the ad has passed the null and keyword checks and the
        // views have been reset.
        updateActionState();
    }

    public void setVideoinfo(TDVideoModel videoModel) {
        // Replacing the model redraws every view at once through bindAdData.
        this.videoModel = videoModel;
        bindAdData();
    }

    public void setOnDownloadStart(AdMarker onDownloadStart) {
        this.downloadStartListener = onDownloadStart;
    }

    public void setCloseListener(AdVideoCallback closeListener) {
        this.closeListener = closeListener;

        // Each call replaces the close button's click listener, so only the latest callback
        // reacts.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // The close tap reports onAdVideoClick, not onAdVideoClose. Ads with ad_source 1
                // also send click code 3 and a display log with type 1; other sources send only a
                // display log with type 2.
                AdHomeFeedVideoView.this.closeListener.onAdVideoClick(videoModel);
                if (AdHomeFeedVideoView.this.videoModel.getAd() != null) {
                    if(AdHomeFeedVideoView.this.videoModel.getAd().ad_source == 1){
                        AdReporter.reportClickWithCode(AdHomeFeedVideoView.this
                                .videoModel.getAd(), "3");
                        AdStatLog.reportAdDisplay("10", "1", AdHomeFeedVideoView.this.videoModel
                                .getAd(), AdHomeFeedVideoView.this.videoModel.position);
                    }else{
                        AdStatLog.reportAdDisplay("10", "2", AdHomeFeedVideoView.this.videoModel
                                .getAd(), AdHomeFeedVideoView.this.videoModel.position);
                    }
                }
            }
        });
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The parent is passed only for layout params; it is not attached, as RecyclerView expects
        // for item views.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_list_video_ad, parent, false);
        return new FeedAdViewHolder(itemView);
    }

    static class FeedAdViewHolder extends RecyclerView.ViewHolder {

        public FeedAdViewHolder(View itemView) {
            super(itemView);
            // In a staggered grid the ad spans every column; under any other layout manager the
            // params are left untouched.
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams slp =
                        (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                // 独占一行
                slp.setFullSpan(true);
            }
        }
    }

}
