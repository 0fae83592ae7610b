/*
 * Renders one ad cell of a RecyclerView feed and routes its clicks and statistics.
 * createViewHolder inflates one of three layouts through setStyle. bindViewHolder hands a
 * TDVideoModel to setVideoinfo, whose refreshView resets the recycled views and then binds one of
 * three things: the server's own ad, an SDK object already loaded for current_third_id, or a new
 * FeedAdLoader request. Every SDK binder fills the shared cover, titles, icon and action button
 * through bindAdViewWithSource, and may wrap the container in an SDK view that the next
 * refreshView undoes. Clicks left to this class go through onAdClick to a web page, deep link,
 * installed app or download.
 */
package com.bokecc.dance.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.ad.DownloadApkData;
import com.bokecc.basic.download.ad.DownloadReport;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.videocrop.DensityUtil;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MarketUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.SkyDexFeedNetworkResponse;
import com.bokecc.dance.SkyNativeView;
import com.bokecc.dance.adapter.VideoTagAdapter;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.feed.AdMarker;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.ads.manager2.AdKeywordsFilter;
import com.bokecc.dance.ads.manager2.AdMediaConfig;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.bokecc.dance.views.tdwidget.TDFrameLayout;
import com.bokecc.dance.views.tdwidget.TDLinearLayout;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.NativeVideoView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.model.AdDataInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * @Description: 新版广告，视频流
 */
public class AdHomeFeedViewNew extends RelativeLayout {
    /**
     * Root of the clickable ad area. Several SDK binders reparent it into their own wrapper view,
     * so its parent changes between binds and refreshView must move it back before the next binder
     * runs.
     */
    private RelativeLayout container; // 包裹点击事件
    private FrameLayout coverPlayLayout; //播放广告封面的容器
    private LinearLayout noAdLayout; //加载失败
    private TextView reloadText; //重新加载文字
    private NativeAdContainer gdtContainer; //gdt广告包装类
    private ImageView coverImage; //封面
    private TextView coverTitle;  //封面标题
    private ImageView closeIcon;  //关闭图标
    private FrameLayout ttVideoView; //穿山甲视频播放控件
    private NativeVideoView ppsVideoView; //pps视频播放控件
    private SkyNativeView bdVideoView; //百度视频控件
    private AppDownloadButton downloadButton;
    private PPSNativeView ppsNativeView; //pps广告包装类
    private MediaView gdtMediaView; //优量汇视频控件
    private TDFrameLayout actionLayout;
    private TextView actionText;
    private TextView bottomTitle; //底部标题
    private CircleImageView avatarView;
    private TDLinearLayout logoContainer; //底部容器
    private ImageView logoImage; //底部图标
    private TextView bottomTag; //底部文字
    private TagCloudLayout tagLayout; //标签容器
    private VideoTagAdapter tagAdapter;
    /**
     * Layout variant chosen in setStyle: 2 and 3 pick their own layouts and load covers with
     * rounded corners, while 1 or any other value uses the first layout. setActionText also styles
     * the button differently for 1.
     */
    private int adStyle = 1;
    /**
     * Popup created by showCloseMenu; kept so refreshView can dismiss one left open when the cell
     * is rebound to new content.
     */
    PopupWindow closeMenu;
    /**
     * Receives onAdVideoClose when an ad fails to load or is filtered out, and onAdVideoClick when
     * a reason is picked in the close menu.
     */
    private AdVideoCallback closeListener;
    private TDVideoModel videoModel;
    private Context context;
    /**
     * Wrapper created by wrapOppoContainer and handed to bindToView; a new instance is made on
     * every such bind.
     */
    private NativeAdvanceContainer advanceContainer;
    private AdMarker downloadStartListener;
    /**
     * Placement type sent with every statistics call through getAdType; the default "10" also
     * switches setActionText to the red button style.
     */
    private String adType = "10";

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public AdHomeFeedViewNew(Context context) {
        // Every constructor keeps the context for inflation, resource lookups and SDK calls. No
        // child views exist until setStyle runs.
        super(context);
        this.context = context;
    }

    public AdHomeFeedViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdHomeFeedViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 根据样式加载对应的布局
     *
     */
    public void setStyle(int style) {
        // Must run once before any binding: it inflates the layout into this view, findViews then
        // fills the fields and bindContainerClick wires the container, so setVideoinfo on an
        // unstyled view would meet null fields.
        this.adStyle = style;
        if (adStyle == 2) {
            inflate(context, R.layout.layout_ad_home_feed_view_new2, this);
        } else if (adStyle == 3) {
            inflate(context, R.layout.layout_ad_home_feed_view_new3, this);
        } else {
            inflate(context, R.layout.layout_ad_home_feed_view_new1, this);
        }
        findViews();
        bindContainerClick();
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int adStyle) {
        // Inflates the shared item layout and styles the AdHomeFeedViewNew found under
        // R.id.ad_view before the item is wrapped in an AdViewHolder.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_ad_new, parent, false);
        AdHomeFeedViewNew viewGroup = itemView.findViewById(R.id.ad_view);
        viewGroup.setStyle(adStyle);
        return new AdViewHolder(itemView);
    }

    public static void bindViewHolder(RecyclerView.ViewHolder holder, TDVideoModel model, @Nullable AdMarker downloadStartListener, AdVideoCallback adVideoCallback) {
        // Casts the holder's root view, so the item layout's root must be this class. The download
        // and close listeners are only replaced when non-null, so a recycled cell otherwise keeps
        // the earlier ones; the close icon does nothing until a close listener has been set once.
        AdHomeFeedViewNew viewGroup = (AdHomeFeedViewNew) holder.itemView;
        viewGroup.setVideoinfo(model);
        if (downloadStartListener != null) {
            viewGroup.setOnDownloadStart(downloadStartListener);
        }
        if (adVideoCallback != null) {
            viewGroup.setCloseListener(adVideoCallback);
        }
    }

    private void findViews() {
        // Looks up each child of the inflated layout once. The ids are split between two R
        // classes, and every view refreshView touches must exist in all three layouts.
        container = findViewById(R.id.rl_base_container);
        coverPlayLayout = findViewById(R.id.fl_cover_play);
        noAdLayout = findViewById(R.id.ll_no_ad);
        reloadText = findViewById(R.id.tv_reload);
        coverImage = findViewById(com.ixdatia.fitness.R.id.iv_cover);
        coverTitle = findViewById(com.ixdatia.fitness.R.id.tv_cover_title);
        ttVideoView = findViewById(R.id.tt_video_view);
        bdVideoView = findViewById(R.id.bd_video_view);
        ppsVideoView = findViewById(R.id.pps_video);
        gdtMediaView = findViewById(R.id.gdt_media_view);
        tagLayout = findViewById(R.id.tag_home_layout_ad);
        actionText = findViewById(com.ixdatia.fitness.R.id.tv_action);
        actionLayout = findViewById(com.ixdatia.fitness.R.id.fl_action);
        bottomTitle = findViewById(R.id.tv_bottom_title);
        closeIcon = findViewById(com.ixdatia.fitness.R.id.iv_close);
        avatarView = findViewById(com.ixdatia.fitness.R.id.iv_avatar);
        logoContainer = findViewById(R.id.ll_logo_container);
        bottomTag = findViewById(com.ixdatia.fitness.R.id.tv_bottom_tag);
        logoImage = findViewById(com.ixdatia.fitness.R.id.iv_bottom_label);
    }

    private void bindContainerClick() {
        // Sends container taps to onAdClick; refreshView installs the same listener again on every
        // bind.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });
    }

    private void refreshView() {
        // Nothing is reset without a model. Otherwise a previous bind may have moved container
        // into a NativeAdContainer, PPSNativeView or NativeAdvanceContainer. The three unwrap
        // calls below move it back, so the next binder starts from the plain hierarchy and can
        // wrap it again.
        if (videoModel == null) {
            return;
        }

        // 视图复用，先将广告容器进行恢复
        unwrapGdtContainer();
        unwrapPpsContainer();
        unwrapOppoContainer();
        // 去除可能存在的广告动态布局
        actionLayout.setVisibility(View.GONE);
        ttVideoView.setVisibility(View.GONE);
        bdVideoView.setVisibility(View.GONE);
        gdtMediaView.setVisibility(View.GONE);
        ppsVideoView.setVisibility(View.GONE);
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        noAdLayout.setVisibility(View.GONE);
        coverImage.setImageResource(R.drawable.defaut_pic);
        avatarView.setImageResource(R.drawable.default_round_head);
        coverTitle.setText("");
        bottomTitle.setText("");
        logoImage.setImageResource(0);
        bottomTag.setText("广告");
        // Clearing the tag makes any pending installed-app check from setActionByType for the
        // previous ad fail its package match and leave the label alone.
        actionText.setTag(null);
        tagLayout.setVisibility(View.GONE);
        // 绑定点击事件
        AdReporter.bindTouchTracker(container);
        // Each bind installs fresh listeners after bindTouchTracker. The three click targets all
        // go to onAdClick, and several SDK binders later register these same three views with
        // their SDKs.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });
        coverPlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });

        // Without ad data the cell stops here with only the action text set; no binder or
        // statistics run.
        if (videoModel.getAd() == null) {
            setActionText("加载失败");
            return;
        }

        // Tags are only shown when the model has at least one; an empty or null list keeps the
        // layout hidden from the reset above.
        if (videoModel.getTags() != null && videoModel.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagAdapter = new VideoTagAdapter(context, videoModel.getTags());
            tagLayout.removeAllTags();
            tagLayout.setAdapter(tagAdapter);
        }
        handleAd(videoModel.getAd());
        // A close menu still open from the previous content is dismissed once the new ad is bound.
        if (closeMenu != null) {
            closeMenu.dismiss();
        }
    }

    private void handleAd(AdDataInfo info) {
        // click_code is reset to 1 before each bind, and click handlers later overwrite it with
        // AdImageWrapper.getClickCode. ad_source 1 renders the ad data itself. Any other source
        // first tries an SDK object already attached to the model, and only loads a new one when
        // handleThirdPartyAd finds none.
        info.click_code = 1;
        if (info.ad_source == 1) {
            bindOwnAd();
        } else {
            if (handleThirdPartyAd(info)) return;
            loadThirdAd();
        }
    }

    private void loadThirdAd() {
        // Each call creates its own FeedAdLoader for the current model; the reload button calls
        // this again after a failure.
        FeedAdLoader feedAdLoader = new FeedAdLoader(context, videoModel);
        feedAdLoader.loadAd(new FeedAdLoader.AdLoadListener() {
            @Override
            public <T> void onLoaded(T ad, AdDataInfo dataInfo) {
                // The identity check drops results for an AdDataInfo that is no longer the model's
                // ad, for example when the cell was recycled before the load finished.
                // handleThirdPartyAd then looks for the loaded object on the model, not in the ad
                // argument.
                if (videoModel.getAd() == dataInfo) {
                    handleThirdPartyAd(dataInfo);
                }
            }

            @Override
            public void onFailed(AdDataInfo dataInfo, AdDataInfo.ADError errorInfo) {
                // The error is reported even for stale results, but only the current ad shows the
                // reload layout and notifies the close listener.
                AdStatLog.reportAdErrorEvent(dataInfo, videoModel.position, getAdType());
                if (videoModel.getAd() == dataInfo) {
                    noAdLayout.setVisibility(VISIBLE);
                    // DebouncedClickListener guards against repeated taps. A reload hides the
                    // failure layout and starts a new load for the same model.
                    reloadText.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            // 重新拉取广告数据
                            loadThirdAd();
                            noAdLayout.setVisibility(GONE);
                        }
                    });
                    notifyAdShown();
                }
            }
        });
    }

    private void notifyAdShown() {
        // After a 200 ms delay, calls onAdVideoClose with the current model; used on load failure
        // and when bindAdViewWithSource filters the ad out. The field is read when the runnable
        // runs, so a rebind within those 200 ms passes the newer model.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeListener != null) {
                    closeListener.onAdVideoClose(videoModel);
                }
            }
        }, 200);
    }

    private boolean handleThirdPartyAd(AdDataInfo info) {
        // Matches current_third_id against the SDK object stored on the model: 101 with
        // getAdGDTVideoData, 103 with getNativeResponse, 105 with getTtFeedAd, 100 with
        // getIxdatiaAd, 106 with getOppoNativeAd, 116 with getmHWNativeAd and 117 with
        // getXiaoMiNativeAd. The matching binder runs only when its object is non-null; an unknown
        // id or a missing object returns false, so the caller starts a load.
        if (info.current_third_id == 101 && videoModel.getAdGDTVideoData() != null) {
            // 优量汇
            bindGdtVideoAd();
            return true;
        }

        if (info.current_third_id == 103 && videoModel.getNativeResponse() != null) {
            // 百度
            bindBaiduAd();
            return true;
        }

        if (info.current_third_id == 105 && videoModel.getTtFeedAd() != null) {
            bindTtAd();
            return true;
        }

        if (info.current_third_id == 100 && videoModel.getIxdatiaAd() != null) {
            //唐豆广告
            bindIxdatiaAd();
            return true;
        }

        if (info.current_third_id == 106 && videoModel.getOppoNativeAd() != null) {
            bindOppoAd();
            return true;
        }

        if (info.current_third_id == 116 && videoModel.getmHWNativeAd() != null) {
            bindHuaweiAd();
            return true;
        }

        if (info.current_third_id == 117 && videoModel.getXiaoMiNativeAd() != null) {
            bindXiaomiAd();
            return true;
        }
        return false;
    }

    private void bindOwnAd() {
        // Sets the button text from action before binding the views. The cover and avatar URLs get
        // the API host added, and bindAdView passes source 1, so no logo image is shown.
        setActionByType(videoModel.getAd());
        String headUrl = TextFormatUtils.addApiHost(getHeadUrl());
        bindAdView(TextFormatUtils.addApiHost(videoModel.getAd().pic_url), videoModel.getAd().title, videoModel.getAd().describe, headUrl);
    }

    private void bindIxdatiaAd() {
        // Renders the fields of getIxdatiaAd, while the filter flag is read from getAd, which
        // bindAdViewWithSource sets. A filtered ad skips the show report, and the report carries
        // the ixdatia data rather than getAd.
        setActionByType(videoModel.getIxdatiaAd());
        String headUrl = TextFormatUtils.addApiHost(videoModel.getIxdatiaAd().head_url);
        bindAdView(TextFormatUtils.addApiHost(videoModel.getIxdatiaAd().pic_url), videoModel.getIxdatiaAd().title, videoModel.getIxdatiaAd
                ().describe, headUrl);
        if (videoModel.getAd().ad_place_removed) {
            return;
        }
        AdStatLog.retryAdShowReport(getAdType(), videoModel.getIxdatiaAd(), videoModel.position);
    }

    private void bindOppoAd() {
        try {
            //oppo原生广告渲染
            List<INativeAdFile> imgFiles = videoModel.getOppoNativeAd().getImgFiles();
            // Takes the first image and the first icon file when present, and an empty icon falls
            // back to getHeadUrl with the API host. The image URL and title are copied into getAd
            // so reportAdClose can send them later.
            String imgSrc = "";
            if (imgFiles != null && imgFiles.size() > 0) {
                imgSrc = imgFiles.get(0).getUrl();
            }
            videoModel.getAd().ad_url = imgSrc;
            videoModel.getAd().ad_title = videoModel.getOppoNativeAd().getTitle();
            AppLogger.d("AdHomeFeedView", "oppo image " + imgSrc + "  " + videoModel.getOppoNativeAd().isAdValid() +
                    "  " + videoModel.getOppoNativeAd().getCreativeType());
            List<INativeAdFile> iconFiles = videoModel.getOppoNativeAd().getIconFiles();
            String iconUrl = "";
            if (iconFiles != null && iconFiles.size() > 0) {
                iconUrl = iconFiles.get(0).getUrl();
            }
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = TextFormatUtils.addApiHost(getHeadUrl());
            }
            // bindAdViewWithSource may set ad_place_removed; a filtered ad gets no button text,
            // show report or interaction binding.
            bindAdViewWithSource(imgSrc, videoModel.getOppoNativeAd().getTitle(), videoModel.getOppoNativeAd().getDesc()
                    , iconUrl, 106);
            if (videoModel.getAd().ad_place_removed) {
                return;
            }
            // The SDK's own button text is used when non-empty; otherwise the generic details
            // label is shown.
            if (!TextUtils.isEmpty(videoModel.getOppoNativeAd().getClickBnText())) {
                setActionText(videoModel.getOppoNativeAd().getClickBnText());
            } else {
                setActionText("查看详情");
            }

            AdStatLog.retryAdShowReport(getAdType(), videoModel.getAd(), videoModel.position);

            // Any exception from these SDK calls is caught below and only printed, so a failing
            // bind leaves whatever was already filled in.
            bindOppoInteraction(videoModel.getOppoNativeAd());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindOppoInteraction(INativeAdvanceData nativeAdData) {
        // 广告无效时不绑定
        if (!videoModel.getOppoNativeAd().isAdValid()) {
            return;
        }
        // Only reached for valid ads; the check above reads the model's ad, the same object
        // bindOppoAd passes in. The listener is set before the container is wrapped and bound, and
        // only its onClick reports anything.
        nativeAdData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                // Click statistics use the SDK image and title helpers plus the pid, and are sent
                // under source "106".
                AdStatLog.resetAndReportAdWithUrlExtras(getAdType(), "106", videoModel.getAd(), videoModel.position,
                        AdStatLog.getOppoAdImageUrl(videoModel.getOppoNativeAd()),
                        AdStatLog.getOppoAdTitle(videoModel.getOppoNativeAd()),
                        new HashMap<String, String>() {{
                            put("pid", videoModel.getAd().pid);
                        }});
            }

            @Override
            public void onShow() {
                AppLogger.d("AdHomeFeedView", "oppo feed ad show");
            }

            @Override
            public void onError(int ret, String msg) {
                AppLogger.d("AdHomeFeedView", "oppo feed ad error，ret:" + ret + ",msg:" + msg);
            }
        });
        // wrapOppoContainer must run first, because it creates advanceContainer. bindToView
        // receives that container together with the three views that count as ad clicks.
        wrapOppoContainer();
        final List<View> clickViews = new ArrayList<>();
        clickViews.add(container);
        clickViews.add(actionText);
        clickViews.add(coverPlayLayout);
        nativeAdData.bindToView(context, advanceContainer, clickViews);
    }

    private void wrapOppoContainer() {
        // Moves container into a new NativeAdvanceContainer at its old place. The parent is
        // emptied, so the wrapper becomes its only child, and unwrapOppoContainer reverses this on
        // the next refresh. A failure, such as a missing parent, is only printed.
        try {
            advanceContainer = new NativeAdvanceContainer(context);
            ViewGroup parent = (ViewGroup) container.getParent();
            parent.removeView(container);
            parent.removeAllViews();
            advanceContainer.addView(container);
            parent.addView(advanceContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindXiaomiAd() {
        try {
            // Display data comes from getXiaoMiNativeAdData, while clicks are registered on
            // getXiaoMiNativeAd. The first image is used, and an empty icon falls back as in the
            // other binders.
            List<String> imageList = videoModel.getXiaoMiNativeAdData().getImageList();
            String imgUrl = "";
            if (imageList != null && imageList.size() > 0) {
                imgUrl = imageList.get(0);
            }
            videoModel.getAd().ad_url = imgUrl;
            videoModel.getAd().ad_title = videoModel.getXiaoMiNativeAdData().getTitle();
            AppLogger.d("AdHomeFeedView", "xm image " + imgUrl +
                    "  " + videoModel.getXiaoMiNativeAdData().getAdType());
            String iconUrl = videoModel.getXiaoMiNativeAdData().getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = TextFormatUtils.addApiHost(getHeadUrl());
            }
            bindAdViewWithSource(imgUrl, videoModel.getXiaoMiNativeAdData().getTitle(), videoModel.getXiaoMiNativeAdData().getDesc()
                    , iconUrl, 117);
            if (videoModel.getAd().ad_place_removed) {
                return;
            }

            // Ad type 2 gets the download label; every other type gets the details label.
            if (videoModel.getXiaoMiNativeAdData().getAdType() == 2) {
                setActionText("立即下载");
            } else {
                setActionText("查看详情");
            }
            AdStatLog.retryAdShowReport(getAdType(), videoModel.getAd(), videoModel.position);
            // One listener is shared by all three registered views. It reports with the URL and
            // title just copied into getAd, and onAdShow does nothing.
            final NativeAd.NativeAdInteractionListener adClickListener = new NativeAd.NativeAdInteractionListener() {
                @Override
                public void onAdClick() {
                    AdStatLog.resetAndReportAdWithUrl(getAdType(), "117"
                            , videoModel.getAd(), videoModel.position, videoModel.getAd().ad_url, videoModel.getAd().ad_title);
                }

                @Override
                public void onAdShow() {
                }
            };
            // Each registerAdView call adds one click target; these are the same three views the
            // other SDK binders register.
            videoModel.getXiaoMiNativeAd().registerAdView(container, adClickListener);
            videoModel.getXiaoMiNativeAd().registerAdView(coverPlayLayout, adClickListener);
            videoModel.getXiaoMiNativeAd().registerAdView(actionText, adClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindHuaweiAd() {
        try {
            // Takes the first image URL and the icon URL, and falls back to getHeadUrl with the
            // API host when the icon is missing or empty.
            List<ImageInfo> imgs = videoModel.getmHWNativeAd().getImageInfos();
            String imgSrc = "";
            if (imgs != null && imgs.size() > 0) {
                imgSrc = imgs.get(0).getUrl();
            }
            videoModel.getAd().ad_url = imgSrc;
            videoModel.getAd().ad_title = videoModel.getmHWNativeAd().getTitle();
            AppLogger.d("AdHomeFeedView", "hw image " + imgSrc + "  " + videoModel.getmHWNativeAd().isValid() +
                    "  " + videoModel.getmHWNativeAd().getCreativeType());

            ImageInfo imageInfo = videoModel.getmHWNativeAd().getIcon();
            String iconUrl = "";
            if (imageInfo != null) {
                iconUrl = imageInfo.getUrl();
            }
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = TextFormatUtils.addApiHost(getHeadUrl());
            }
            // 获取封面的点击事件均有pps sdk内部进行
            bindAdViewWithSource(imgSrc, videoModel.getmHWNativeAd().getTitle(), videoModel.getmHWNativeAd().getDescription()
                    , iconUrl, 116);
            if (videoModel.getAd().ad_place_removed) {
                return;
            }
            // For this source the plain action text is hidden. A new AppDownloadButton replaces
            // any earlier one in actionLayout, so a reused cell never stacks two buttons.
            actionText.setVisibility(View.GONE);
            if (downloadButton != null) {
                actionLayout.removeView(downloadButton);
            }
            downloadButton = new AppDownloadButton(context);
            downloadButton.setContentDescription(context.getString(R.string.ad_wrapper_action));
            // The button is 64 by 20 dp, its text size is 12 dp converted to pixels, and the
            // background of its normal style is cleared.
            int width = DensityUtil.dip2px(context, 64);
            int height = DensityUtil.dip2px(context, 20);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            downloadButton.setLayoutParams(params);
            int mTextSize = DensityUtil.dip2px(context, 12f);
            downloadButton.setFixedWidth(true);
            downloadButton.setTextSize(mTextSize);
            downloadButton.getStyle().getNormalStyle().setBackground(null);
            actionLayout.addView(downloadButton);
            // The show report is sent before the SDK registration in bindPpsAd, and still goes out
            // if that registration fails, because bindPpsAd catches its own exceptions.
            AdStatLog.retryAdShowReport(getAdType(), videoModel.getAd(), videoModel.position);

            bindPpsAd(videoModel.getmHWNativeAd());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindPpsAd(INativeAd nativeAd) {
        try {
            // Wraps container in a new PPSNativeView the same way the other wrap methods do;
            // unwrapPpsContainer undoes it on the next refresh.
            ppsNativeView = new PPSNativeView(context);
            ViewGroup parent = (ViewGroup) container.getParent();
            parent.removeView(container);
            parent.removeAllViews();
            ppsNativeView.addView(container);
            parent.addView(ppsNativeView);
            // Creative types 106 and 6 take the video path: ppsVideoView is shown, registered with
            // the ad, and its preview gets the first image. Other types register only the click
            // views.
            boolean isVideo = videoModel.getmHWNativeAd().getCreativeType() == 106 ||
                    videoModel.getmHWNativeAd().getCreativeType() == 6;
            List<View> clickViews = new ArrayList<>();
            clickViews.add(container);
            clickViews.add(actionText);
            clickViews.add(coverPlayLayout);
            if (downloadButton != null) {
                clickViews.add(downloadButton);
            }
            if (isVideo) {
                ppsVideoView.setVisibility(View.VISIBLE);
                ppsVideoView.setAudioFocusType(4);
                ppsNativeView.register(nativeAd, clickViews, ppsVideoView);
                ImageView previewImageView = ppsVideoView.getPreviewImageView();
                List<com.huawei.openalliance.ad.inter.data.ImageInfo> imgs = nativeAd.getImageInfos();
                if (imgs != null && imgs.size() > 0) {
                    com.huawei.openalliance.ad.inter.data.ImageInfo imageInfo = imgs.get(0);
                    if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getUrl())) {
                        String url = imageInfo.getUrl();
                        ImageLoader.loadUrlFromContext(context, url)
                                .placeholder(R.drawable.defaut_pic)
                                .into(previewImageView);
                    }
                }
            } else {
                ppsNativeView.register(nativeAd, clickViews);
            }

            // When register returns true, the download button is shown and setActionText gets
            // empty text, which copies the button's visibility to actionLayout. When it returns
            // false, the plain text button with the details label is used.
            if (downloadButton != null) {
                if (ppsNativeView.register(downloadButton)) {
                    actionText.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.refreshStatus();
                    setActionText("");
                } else {
                    downloadButton.setVisibility(GONE);
                    actionText.setVisibility(View.VISIBLE);
                    setActionText("查看详情");
                }
            }

            // Clicks reported by the PPSNativeView are routed to onHuaweiAdClick for statistics.
            ppsNativeView.setOnNativeAdClickListener((v) -> {
                this.onHuaweiAdClick(v);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHuaweiAdClick(View view) {
        // Stores the click position code of the tapped view before reporting. The report uses the
        // URL and title copied into getAd during bindHuaweiAd, with the pid as extra.
        videoModel.getAd().click_code = AdImageWrapper.getClickCode(view, context);
        AdStatLog.resetAndReportAdWithUrlExtras(getAdType(), "116", videoModel.getAd(), videoModel
                .position, videoModel.getAd().ad_url, videoModel.getAd().ad_title, new HashMap<String, String>() {{
            put("pid", videoModel.getAd().pid);
        }});
    }

    private void bindGdtVideoAd() {
        try {
            String coverSrc = "";
            // Picks the cover by pattern type: 3 takes the first entry of getImgList, 1 and 4 take
            // getImgUrl, and any other type keeps an empty cover, which leaves the default
            // picture. Pattern type 2 is bound to the media view later.
            if (videoModel.getAdGDTVideoData().getAdPatternType() == 3) {
                if (videoModel.getAdGDTVideoData().getImgList() != null) {
                    coverSrc = videoModel.getAdGDTVideoData().getImgList().get(0);
                }
            } else if (videoModel.getAdGDTVideoData().getAdPatternType() == 1) {
                coverSrc = videoModel.getAdGDTVideoData().getImgUrl();
            } else if (videoModel.getAdGDTVideoData().getAdPatternType() == 4) {
                coverSrc = videoModel.getAdGDTVideoData().getImgUrl();
            }
            videoModel.getAd().ad_url = coverSrc;
            videoModel.getAd().ad_title = videoModel.getAdGDTVideoData().getTitle();
            String iconUrl = videoModel.getAdGDTVideoData().getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = TextFormatUtils.addApiHost(getHeadUrl());
            }
            bindAdViewWithSource(coverSrc, videoModel.getAdGDTVideoData().getTitle(), videoModel.getAdGDTVideoData().getDesc()
                    , iconUrl, 101);
            if (videoModel.getAd().ad_place_removed) {
                return;
            }
            // App ads show the open label when getAppStatus is 1 and the download label for any
            // other status; non-app ads show the details label.
            if (videoModel.getAdGDTVideoData().isAppAd()) {
                if (videoModel.getAdGDTVideoData().getAppStatus() == 1) {
                    setActionText("立即打开");
                } else {
                    setActionText("立即下载");
                }
            } else {
                setActionText("查看详情");
            }
            // 用NativeAdContainer包裹广告容器
            wrapGdtContainer();
            // bindGdtNativeAd needs the gdtContainer made by the wrap call above. The show report
            // follows, and is skipped when either call throws.
            bindGdtNativeAd(videoModel.getAdGDTVideoData());
            AdStatLog.retryAdShowReport(getAdType(), videoModel.getAd(), videoModel.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void wrapGdtContainer() {
        // Replaces container in its parent with a new NativeAdContainer holding it; removeAllViews
        // empties the parent, so the wrapper becomes its only child.
        gdtContainer = new NativeAdContainer(context);
        ViewGroup parent = (ViewGroup) container.getParent();
        parent.removeView(container);
        parent.removeAllViews();
        gdtContainer.addView(container);
        parent.addView(gdtContainer);
    }

    private void unwrapGdtContainer() {
        // Acts only when container sits in a NativeAdContainer that has its own parent. It empties
        // the wrapper and adds container back to the wrapper's parent; a later wrap call then
        // clears that parent with removeAllViews, which also drops the emptied wrapper.
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent instanceof NativeAdContainer) {
            ViewGroup parent2 = (ViewGroup) parent.getParent();
            if (parent2 != null) {
                parent.removeAllViews();
                parent2.addView(container);
            }
        }
    }

    private void unwrapPpsContainer() {
        // The same restore step for a PPSNativeView wrapper.
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent instanceof PPSNativeView) {
            ViewGroup parent2 = (ViewGroup) parent.getParent();
            if (parent2 != null) {
                parent.removeAllViews();
                parent2.addView(container);
            }
        }
    }

    private void unwrapOppoContainer() {
        ViewGroup parent = (ViewGroup) container.getParent();
        // Same undo as unwrapGdtContainer, for the NativeAdvanceContainer wrapper.
        if (parent instanceof NativeAdvanceContainer) {
            ViewGroup parent2 = (ViewGroup) parent.getParent();
            if (parent2 != null) {
                parent.removeAllViews();
                parent2.addView(container);
            }
        }
    }

    private void bindGdtNativeAd(final NativeUnifiedADData nativeADData) {
        // Binds the ad to gdtContainer with the three usual click views and zero-sized layout
        // params. Of the event callbacks only onADClicked acts, reporting with the SDK image and
        // title helpers and the pid.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(container);
        clickableViews.add(actionText);
        clickableViews.add(coverPlayLayout);
        FrameLayout.LayoutParams gdtParams = new FrameLayout.LayoutParams(0, 0);
        nativeADData.bindAdToView(context, gdtContainer, gdtParams, clickableViews);
        nativeADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
            }

            @Override
            public void onADStatusChanged() {
            }

            @Override
            public void onADError(AdError error) {
            }

            @Override
            public void onADClicked() {
                AdStatLog.resetAndReportAdWithUrlExtras(getAdType(), "101", videoModel.getAd(), videoModel.position,
                        AdStatLog.getGdtAdImageUrl(videoModel.getAdGDTVideoData()),
                        AdStatLog.getGdtAdTitle(videoModel.getAdGDTVideoData()),
                        new HashMap<String, String>() {{
                            put("pid", videoModel.getAd().pid);
                        }});
            }
        });
        // Pattern type 2 sets ad_url to "video_ad" and shows gdtMediaView with the video options
        // from AdMediaConfig; every media callback is empty.
        if (nativeADData.getAdPatternType() == 2) {
            videoModel.getAd().ad_url = "video_ad";
            gdtMediaView.setVisibility(View.VISIBLE);
            nativeADData.bindMediaView(gdtMediaView, AdMediaConfig.getVideoOption(), new NativeADMediaListener() {

                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoResume() {
                }

                @Override
                public void onVideoCompleted() {
                }

                @Override
                public void onVideoError(AdError error) {
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoClicked() {
                }
            });
        }
    }

    private void bindBaiduAd() {
        try {
            // The exposure is reported with this view before the filter runs, so a filtered ad is
            // still counted. The image URL and title are copied into getAd, and the icon falls
            // back to getHeadUrl. Clicks for this source are not registered here; onAdClick
            // forwards them to handleClick.
            videoModel.getNativeResponse().reportExposure(this);
            String imgUrl = videoModel.getNativeResponse().getImageUrl();
            videoModel.getAd().ad_url = imgUrl;
            videoModel.getAd().ad_title = videoModel.getNativeResponse().getTitle();
            String iconUrl = videoModel.getNativeResponse().getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = TextFormatUtils.addApiHost(getHeadUrl());
            }

            bindAdViewWithSource(imgUrl, videoModel.getNativeResponse().getTitle(), videoModel.getNativeResponse().getDescription(), iconUrl,
                    103);
            if (videoModel.getAd().ad_place_removed) {
                return;
            }
            if (videoModel.getNativeResponse().isDownloadApp()) {
                setActionText("立即下载");
            } else {
                setActionText("查看详情");

            }

            // Video material is rendered into bdVideoView. The attach listener is removed before
            // it is added, so repeated binds of the same cell keep a single listener.
            if (videoModel.getNativeResponse().getMaterialType() == SkyDexFeedNetworkResponse.MaterialType.VIDEO) {
                bdVideoView.setVisibility(View.VISIBLE);
                bdVideoView.setNativeItem(videoModel.getNativeResponse());// pass native object to view
                bdVideoView.render();
                bdVideoView.removeOnAttachStateChangeListener(attachListener);
                bdVideoView.addOnAttachStateChangeListener(attachListener);
            }
            AdStatLog.retryAdShowReport(getAdType(), videoModel.getAd(), videoModel.position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by every bind of this cell and only added to bdVideoView, so the cast holds. It
     * renders again each time the view is attached to a window; detaching needs no work.
     */
    private OnAttachStateChangeListener attachListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            ((SkyNativeView) v).render();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };


    private void bindTtAd() {
        try {
            String imgSrc = "";
            // Only image mode 3 yields a cover: the first list image, if it is valid. Other modes
            // leave the default picture. The icon must also be valid, otherwise the head URL is
            // used.
            if (videoModel.getTtFeedAd().getImageMode() == 3) {
                if (videoModel.getTtFeedAd().getImageList() != null && !videoModel.getTtFeedAd().getImageList().isEmpty()) {
                    TTImage image = videoModel.getTtFeedAd().getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imgSrc = image.getImageUrl();
                    }
                }
            }
            videoModel.getAd().ad_url = imgSrc;
            videoModel.getAd().ad_title = videoModel.getTtFeedAd().getTitle();
            TTImage icon = videoModel.getTtFeedAd().getIcon();
            String iconUrl = "";
            if (icon != null && icon.isValid()) {
                iconUrl = icon.getImageUrl();
            }
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = TextFormatUtils.addApiHost(getHeadUrl());
            }
            bindAdViewWithSource(imgSrc, videoModel.getTtFeedAd().getTitle(), videoModel.getTtFeedAd().getDescription(),
                    iconUrl, 105);
            if (videoModel.getAd().ad_place_removed) {
                return;
            }
            // Click registration happens only for ads that passed the filter, and before the video
            // setup.
            bindTtInteraction(videoModel.getTtFeedAd());
            // Image mode 5 is handled as video: a TTFeedAd gets an empty video listener, and its
            // ad view is moved into ttVideoView.
            if (videoModel.getTtFeedAd().getImageMode() == 5) {
                // 设置视频播放回调
				if (videoModel.getTtFeedAd() instanceof TTFeedAd) {
					((TTFeedAd) videoModel.getTtFeedAd()).setVideoAdListener(new TTFeedAd.VideoAdListener() {
                    @Override
                    public void onVideoLoad(TTFeedAd ad) {
                    }

					    @Override
					    public void onVideoError(int errorCode, int extraCode) {
					    }

					    @Override
					    public void onVideoAdStartPlay(TTFeedAd ad) {
					    }

					    @Override
					    public void onVideoAdPaused(TTFeedAd ad) {
					    }

					    @Override
					    public void onVideoAdContinuePlay(TTFeedAd ad) {
					    }

					    @Override
					    public void onProgressUpdate(long current, long duration) {
					    }

					    @Override
					    public void onVideoAdComplete(TTFeedAd ad) {
					    }
					});
				}

                // A video view without a parent is added. One held by another parent has that
                // parent cleared first. One already inside ttVideoView is left in place.
                if (ttVideoView != null) {
                    ttVideoView.setVisibility(View.VISIBLE);
                    View videoAdView = videoModel.getTtFeedAd().getAdView();
                    if (videoAdView != null){
                        if (videoAdView.getParent() == null){
                            ttVideoView.removeAllViews();
                            ttVideoView.addView(videoAdView);
                        } else if (videoAdView.getParent() != ttVideoView){
                            ((ViewGroup) videoAdView.getParent()).removeAllViews();
                            ttVideoView.removeAllViews();
                            ttVideoView.addView(videoAdView);
                        }
                    }
                }
            }
            // Interaction type 4 gets the download label and any other type the details label;
            // bindTtInteraction also treats 4 as a download.
            if (videoModel.getTtFeedAd().getInteractionType() == 4) {
                setActionText("立即下载");
            } else {
                setActionText("查看详情");
            }
            AdStatLog.retryAdShowReport(getAdType(), videoModel.getAd(), videoModel.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindTtInteraction(TTNativeAd ttAd) {
        // The same three views are passed as both normal and creative click targets. Both
        // callbacks skip a null ad, store the click code, and send the same report with the SDK
        // image and title and the pid.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(coverPlayLayout);
        clickableViews.add(container);
        clickableViews.add(actionText);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(coverPlayLayout);
        creativeViews.add(container);
        creativeViews.add(actionText);

        ttAd.registerViewForInteraction(this, clickableViews, creativeViews, new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    videoModel.getAd().click_code = AdImageWrapper.getClickCode(view, context);
                    AdStatLog.resetAndReportAdWithUrlExtras(getAdType(), "105", videoModel.getAd(), videoModel.position,
                            AdStatLog.getTTAdImageUrl(ad), AdStatLog.getTTAdTitle(ad), new HashMap<String, String>() {{
                                put("pid", videoModel.getAd().pid);
                            }});
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    videoModel.getAd().click_code = AdImageWrapper.getClickCode(view, context);
                    AdStatLog.resetAndReportAdWithUrlExtras(getAdType(), "105", videoModel.getAd(), videoModel.position,
                            AdStatLog.getTTAdImageUrl(ad), AdStatLog.getTTAdTitle(ad), new HashMap<String, String>() {{
                                put("pid", videoModel.getAd().pid);
                            }});
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
        // Download ads need an Activity; when the context is not one, nothing is set. Types 2 and
        // 3, and any other type, need no extra setup.
        int interactionType = ttAd.getInteractionType();
        switch (interactionType) {
            case 4:
                // 下载类广告需要绑定Activity
                if (context instanceof Activity) {
                    ttAd.setActivityForDownloadApp((Activity) context);
                }
                break;
            case 2:
            case 3:
            default:
                break;
        }
    }

    // 根据广告动作设置按钮文字
    private void setActionByType(AdDataInfo adDataInfo) {
        // Action 2 is a download ad, 1 gets the play label, and any other value the details label.
        // For downloads a non-empty URL becomes the close icon's tag and a non-empty package name
        // the action text's tag.
        if (adDataInfo.action == 2) {
            setActionText("立即下载");
            String packageName = "";
            String downloadUrl = "";
            int status = 0;
            if (adDataInfo.appinfo != null && adDataInfo.appinfo.android != null) {
                packageName = adDataInfo.appinfo.android.package_name;
                downloadUrl = adDataInfo.appinfo.android.download_url;
                status = adDataInfo.appinfo.android.status;
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                closeIcon.setTag(downloadUrl);
            }
            if (!TextUtils.isEmpty(packageName)) {
                actionText.setTag(packageName);
                // 因为是视图复用，这里要注意避免加载时出现的错乱问题
                final String pkg = packageName;
                // The installed check runs on an io thread and its result is delivered on the main
                // thread. The label switches to open only when the tag still holds the same
                // package, so a recycled cell bound to another ad keeps its own text.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        boolean installed = CommonUtils.isAppInstalled(context, pkg);
                        emitter.onNext(installed);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean installed) throws Exception {
                        if (installed && actionText != null && TextUtils.equals(pkg, (String) actionText.getTag())) {
                            setActionText("立即打开");
                        }
                    }
                });
            }
        } else if (adDataInfo.action == 1) {
            setActionText("立即播放");
        } else {
            setActionText("查看详情");
        }
    }

    private void bindAdViewWithSource(String coverSrc, String title, String desc, String iconSrc, int sourceFrom) {
        // 广告过滤
        if (AdKeywordsFilter.getDefault().isFiltered(title, desc)) {
            // A filtered ad is reported with title, desc, cover, placement type, source and pid,
            // then marked ad_place_removed so callers skip their button and show report. The close
            // listener is notified after 200 ms, and nothing else of the view is filled.
            AdKeywordsFilter.AdFilterReport report = new AdKeywordsFilter.AdFilterReport(title, desc, coverSrc, getAdType()
                    , "" + sourceFrom, videoModel.getAd().pid);
            AdKeywordsFilter.getDefault().reportFilteredAd(report);
            videoModel.getAd().ad_place_removed = true;
            actionLayout.setVisibility(View.GONE);
            // 通知广告已被过滤
            notifyAdShown();
            return;
        }
        actionLayout.setVisibility(View.VISIBLE);

        // Styles 2 and 3 load the cover with radius 4 through ImageLoader, while other styles use
        // GlideUtils. An empty URL keeps the placeholder set by refreshView.
        if (!TextUtils.isEmpty(coverSrc)) {
            if (adStyle != 2 && adStyle != 3) {
                GlideUtils.loadImage(coverSrc, coverImage, R.drawable.defaut_pic);
            } else {
                ImageLoader.loadUrlFromContext(context, coverSrc)
                        .placeholder(R.drawable.defaut_pic)
                        .radius(4)
                        .into(coverImage);
            }
        }
        if (!TextUtils.isEmpty(iconSrc)) {
            GlideUtils.displayUrlSizedCircle(iconSrc, avatarView
                    , R.drawable.default_round_head, R.drawable.default_round_head);
        }

        // The shorter text goes to the bottom title and the longer one to the cover title. For
        // title "Spring sale, all shoes half price" and desc "Shoes", 33 > 5 swaps them, so the
        // cover shows the sentence and the bottom shows "Shoes". Equal lengths keep the order. An
        // empty title then takes desc, so both lines show the same text.
        if (desc == null) {
            desc = "";
        }
        if (title == null) {
            title = "";
        }
        if (title.length() > desc.length()) {
            String informationTitle = title;
            title = desc;
            desc = informationTitle;
        }
        if (TextUtils.isEmpty(title)) {
            title = desc;
        }

        if (!TextUtils.isEmpty(desc)) {
            coverTitle.setText(desc);
            coverTitle.setVisibility(View.VISIBLE);
        } else {
            coverTitle.setVisibility(View.GONE);
        }

        // An empty title, possible only when desc is empty too, leaves the bottom title as
        // refreshView cleared it.
        if (!TextUtils.isEmpty(title)) {
            bottomTitle.setText(title);
        }

        // The logo badge gets a translucent dark fill and 4 dp corners. Only sources 103 and 105
        // get a logo image; 117 clears the tag text and uses a background image instead. All other
        // sources, including own ads with 1, show no image.
        logoContainer.getShapeMaker().setSolidColor(Color.parseColor("#1a000000")).apply();
        logoContainer.getShapeMaker().setCornerRadius((float) DensityUtil.dip2px(context, 4));
        if (sourceFrom == 103) {
            logoImage.setImageResource(R.drawable.logo_ad_bd);
        } else if (sourceFrom == 105) {
            logoImage.setImageResource(R.drawable.logo_ad_tt);
        } else if (sourceFrom == 106) {
            // OPPO广告，不用修改标识
            logoImage.setImageResource(0);
        } else if (sourceFrom == 117) {
            bottomTag.setText("");
            logoImage.setImageResource(0);
            logoContainer.setBackgroundResource(R.drawable.icon_mi_ad_logo);
        } else {
            logoImage.setImageResource(0);
        }
    }

    private void bindAdView(String coverSrc, String title, String desc, String iconSrc) {
        // Own-ad variant of the shared binder: source 1 falls into the no-logo branch.
        bindAdViewWithSource(coverSrc, title, desc, iconSrc, 1);
    }

    private String getHeadUrl() {
        // Prefers the Android app icon, then head_url, else an empty string; reads getAd, which
        // must be non-null.
        if (videoModel.getAd().appinfo != null && videoModel.getAd().appinfo.android != null
                && !TextUtils.isEmpty(videoModel.getAd().appinfo.android.icon)) {
            return videoModel.getAd().appinfo.android.icon;
        } else if (!TextUtils.isEmpty(videoModel.getAd().head_url)) {
            return videoModel.getAd().head_url;
        } else {
            return "";
        }
    }

    private void showCloseMenu(final View anchor) {

        // Casts the context to Activity, so the view must live in one. The window is dimmed to 0.5
        // alpha while the popup is open, and the dismiss listener restores it to 1.
        final WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(params);

        View contentView = View.inflate(context, R.layout.layout_index_feed_ad_close_menu, null);

        closeMenu = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a tap outside closes the
        // popup, which runs the dismiss listener and restores the window alpha.
        closeMenu.setFocusable(true);
        closeMenu.setOutsideTouchable(true);
        closeMenu.setBackgroundDrawable(new BitmapDrawable());
        closeMenu.update();
        closeMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both reasons report the close the same way and differ only in the statistics
                // event; any tap in the menu dismisses it.
                switch (v.getId()) {
                    case R.id.tv_item_1:
                        reportAdClose(anchor);
                        StatUtils.onEvent(context, "EVENT_AD_CLOSE_REDUCE_IT");
                        break;
                    case R.id.tv_item_2:
                        reportAdClose(anchor);
                        StatUtils.onEvent(context, "EVENT_AD_CLOSE_NOT_LIKE");
                        break;
                    default:
                        break;
                }
                closeMenu.dismiss();
            }
        };
        contentView.findViewById(R.id.tv_item_1).setOnClickListener(menuListener);
        contentView.findViewById(R.id.tv_item_2).setOnClickListener(menuListener);
        // The content is measured before it is shown, because its height decides whether the popup
        // goes below or above the anchor.
        int[] xy = computePopupPosition(anchor, contentView);
        // 以屏幕左上角为坐标原点
        closeMenu.showAtLocation(anchor, 51, xy[0], xy[1]);
    }

    /**
     * 计算显示popup窗口的位置
     *
     * @param anchor 触发处的view
     * @param popup  待弹出的view
     * @return 返回显示popup的坐标
     */
    private static int[] computePopupPosition(View anchor, View popup) {
        // Right-aligns the popup with the screen, and places it under the anchor when it fits
        // there, else above. With screen height 2000, anchor top 1700, anchor height 50 and popup
        // height 300, the space below is 250, so the popup goes at y 1700 - 300 = 1400. A null
        // view returns {0, 0}.
        int[] xy = new int[2];
        int[] anchorXy = new int[2];
        if (popup != null && anchor != null) {
            anchor.getLocationOnScreen(anchorXy);
            int anchorHeight = anchor.getHeight();
            // 获取屏幕的高宽
            int screenHeight = ScreenUtils.getScreenHeight(anchor.getContext());
            int screenWidth = ScreenUtils.getScreenWidth(anchor.getContext());
            int popupHeight;
            int popupWidth;
            // measure(0, 0) passes unspecified specs, so the popup reports its natural size before
            // it is attached to any window.
            popup.measure(0, 0);
            popupHeight = popup.getMeasuredHeight();
            popupWidth = popup.getMeasuredWidth();
            // 计算在下方显示是否能完全可见
            boolean isShowInDown = (screenHeight - anchorXy[1] - anchorHeight) >= popupHeight;
            if (isShowInDown) {
                xy[0] = screenWidth - popupWidth;
                xy[1] = anchorXy[1] + anchorHeight;
            } else {
                xy[0] = screenWidth - popupWidth;
                xy[1] = anchorXy[1] - popupHeight;
            }
        }
        return xy;
    }

    /**
     * Tells the listener through onAdVideoClick, then reports the close. Own ads send a click with
     * code "3" plus a display event. Third-party ads send current_third_id with the URL and title
     * that their binder stored on getAd.
     */
    private void reportAdClose(View clickView) {
        if (closeListener != null) {
            closeListener.onAdVideoClick(videoModel);
        }
        if (videoModel.getAd() != null) {
            if (videoModel.getAd().ad_source == 1) {
                AdReporter.reportClickWithCode(videoModel.getAd(), "3");
                AdStatLog.reportAdDisplay(getAdType(), "1", videoModel.getAd(), videoModel.position);
            } else {
                AdStatLog.reportAdEvent(getAdType(), videoModel.getAd().current_third_id + "", videoModel.getAd(), videoModel.position
                        , videoModel.getAd().ad_url, videoModel.getAd().ad_title);
            }
        }
    }

    /**
     * Own ads go to handleAdClick with getAd. For other sources only third_id 103 and 100 are
     * handled here: 103 forwards the click to the response object and reports it, and 100 uses
     * handleAdClick with getIxdatiaAd. Other sources return without action; their binders report
     * clicks through SDK listeners.
     */
    private void onAdClick(View clickView) {
        if (videoModel == null) {
            return;
        }
        if (videoModel.getAd() == null) {
            return;
        }
        if (videoModel.getAd().ad_source != 1) {
            // 第三方广告，三方数据统计
            if (videoModel.getAd().third_id == 103 && videoModel.getNativeResponse() != null) {
                videoModel.getAd().click_code = AdImageWrapper.getClickCode(clickView, context);
                videoModel.getNativeResponse().handleClick(clickView);
                AdStatLog.resetAndReportAdWithUrlExtras(getAdType(), "103", videoModel.getAd(), videoModel.position,
                        AdStatLog.getSkyDexAdImageUrl(videoModel.getNativeResponse()),
                        AdStatLog.getSkyDexAdTitle(videoModel.getNativeResponse()), new HashMap<String, String>() {{
                            put("pid", videoModel.getAd().pid);
                        }});
            } else if (videoModel.getAd().third_id == 100 && videoModel.getIxdatiaAd() != null) {
                handleAdClick(clickView, videoModel.getIxdatiaAd());
            }
            return;
        }
        handleAdClick(clickView, videoModel.getAd());
    }

    private void handleAdClick(View clickView, final AdDataInfo adDataInfo) {
        // A tap on the action text reports click type "2", and any other view reports "1". The
        // click code and both reports are sent before the action is carried out.
        String clickType = "1";
        if (clickView == actionText) {
            clickType = "2";
        }
        adDataInfo.click_code = AdImageWrapper.getClickCode(clickView, context);
        AdReporter.reportClickWithCode(adDataInfo, clickType);
        AdStatLog.resetAndReportAd(getAdType(), "1", adDataInfo, videoModel.position);
        // Action 0 opens target_url in the web view, with UA flag "1" when ixdatia_ua is set and
        // "2" otherwise; an empty URL does nothing.
        if (adDataInfo.action == 0) { // 跳转H5
            if (!TextUtils.isEmpty(adDataInfo.target_url)) {
                IntentUtils.startWebViewWithParams(ActivityUtils.findActivity(context), adDataInfo.target_url, new HashMap<String, Object>() {{
                    put("EXTRA_WEBVIEW_TD_UA_PARAM", adDataInfo.ixdatia_ua ? "1" : "2");
                    put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                }});
            }
            return;
        } else if (adDataInfo.action == 3) {
            // Action 3 tries the deep link in a new task. If starting it throws, or open_url is
            // empty, target_url is opened in the web view instead when present.
            String deeplinkUrl = adDataInfo.open_url;
            if (!TextUtils.isEmpty(deeplinkUrl)) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(deeplinkUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommonUtils.getActivity(context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(adDataInfo.target_url)) {
                        IntentUtils.startWebViewWithParams(ActivityUtils.findActivity(context), adDataInfo.target_url, new HashMap<String, Object>() {{
                            put("EXTRA_WEBVIEW_TD_UA_PARAM", adDataInfo.ixdatia_ua ? "1" : "2");
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        }});
                    }
                }
            } else {
                if (!TextUtils.isEmpty(adDataInfo.target_url)) {
                    IntentUtils.startWebViewWithParams(ActivityUtils.findActivity(context), adDataInfo.target_url, new HashMap<String, Object>() {{
                        put("EXTRA_WEBVIEW_TD_UA_PARAM", adDataInfo.ixdatia_ua ? "1" : "2");
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                    }});
                }
            }
            return;
        }

        // Every other action goes down the download path. Without appinfo every value stays empty
        // or false, and the method returns at the empty download URL check.
        String downloadUrl = "";
        String packageName = "";
        String appName = "";
        boolean mIsAllow4G = false;
        boolean marketDownload = false;
        if (adDataInfo.appinfo != null && adDataInfo.appinfo.android != null) {
            downloadUrl = adDataInfo.appinfo.android.download_url;
            packageName = adDataInfo.appinfo.android.package_name;
            mIsAllow4G = adDataInfo.appinfo.android.isAllow4G;
            appName = adDataInfo.appinfo.android.app_name;
            marketDownload = adDataInfo.appinfo.android.isMarketDownload;
        }

        // An installed package is launched instead of downloaded.
        if (!TextUtils.isEmpty(packageName) && CommonUtils.isAppInstalled(context, packageName)) {
            CommonUtils.launchApp(context, packageName);
            return;
        }

        // With no download progress the label is reset to download, since the installed check
        // above has just failed.
        if (adDataInfo.progress == 0) {
            setActionText("立即下载");
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // No network shows a toast, while Wi-Fi or isAllow4G starts the download at once. A mobile
        // connection asks first; confirming sets isAllow4G on the ad, so later taps on the same
        // data skip the dialog.
        if (!NetWorkHelper.isNetworkConnected(context)) {
            ToastUtil.getInstance().showToast4("网络断开，请检查网络设置", Toast.LENGTH_SHORT);
            return;
        } else if (NetWorkHelper.isWifiConnected(context) || mIsAllow4G) {
            startDownload(downloadUrl, packageName, appName, adDataInfo, marketDownload);
            return;
        } else {
            final String finalUrl = downloadUrl;
            final String finalPackage = packageName;
            final String finalAppName = appName;
            final boolean finalMarket = marketDownload;
            DialogFactory.createGeneralDialogFromRes(CommonUtils.getActivity(context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adDataInfo.appinfo.android.isAllow4G = true;
                            startDownload(finalUrl, finalPackage, finalAppName, adDataInfo, finalMarket);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, R.string.only_wifi_title,
                    R.string.only_wifi_download,
                    R.string.only_wifi_ok,
                    R.string.only_wifi_cancel);
        }
    }

    private void startDownload(String downloadUrl, String packageName, String appName, AdDataInfo adDataInfo, boolean
            marketDownload) {
        // Market downloads open the store page for the package and return; if that throws, the
        // download service is used as a fallback. The service receives the report URLs for
        // download start and end, install start, install and app open.
        if (marketDownload) {
            try {
                MarketUtils.openMarket(context, packageName, "");
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DownloadApkData downloadApkData = new DownloadApkData(downloadUrl, packageName, appName);
        DownloadReport downloadReport = new DownloadReport();
        downloadReport.setBeginDownloadUrl(adDataInfo.begin_download_url);
        downloadReport.setEndDownloadUrl(adDataInfo.end_download_url);
        downloadReport.setBeginInstallUrl(adDataInfo.begin_install_url);
        downloadReport.setInstallUrl(adDataInfo.install_url);
        downloadReport.setOpenAppUrl(adDataInfo.open_app_url);
        downloadApkData.setDownloadReport(downloadReport);
        AppComponents.getAd().startDownloadService(downloadApkData);
    }

    public void setCloseListener(final AdVideoCallback closeListener) {
        // The close icon only opens the menu after this has been called; notifyAdShown and
        // reportAdClose call the stored listener.
        this.closeListener = closeListener;
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出关闭菜单
                showCloseMenu(v);
            }
        });
    }

    public void setVideoinfo(TDVideoModel videoModel) {
        // Rebinds the whole cell for the model; setStyle must have run first.
        this.videoModel = videoModel;
        refreshView();
    }

    public void setOnDownloadStart(AdMarker downloadStartListener) {
        this.downloadStartListener = downloadStartListener;
    }


    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * actionLayout is made visible first. Placement "10" uses red text with a detail icon, swapped
     * for the download icon when the text contains 下载. Style 1 adds a white fill, a red border and
     * a 10 dp right margin, while other styles drop the shape and use 3 dp. Other placements use
     * dark text on an orange fill with a grey border.
     */
    private void setActionText(String text) {
        actionLayout.setVisibility(View.VISIBLE);
        if ("10".equals(getAdType())) {
            Drawable actionDrawable = getContext().getResources().getDrawable(R.drawable.icon_ad_detail_a_red);
            if (!TextUtils.isEmpty(text) && text.contains("下载")) {
                actionDrawable = getContext().getResources().getDrawable(R.drawable.icon_ad_detail_b_red);
            }
            actionDrawable.setBounds(0, DensityUtil.dip2px(getContext(), 0.6f), DensityUtil.dip2px(getContext(), 12), DensityUtil.dip2px(getContext(), 13));
            actionText.setCompoundDrawables(actionDrawable, null, null, null);
            actionText.setTextColor(getResources().getColor(R.color.c_FE4545));
            actionText.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 3));
            if (adStyle == 1) {
                actionLayout.getShapeMaker().setSolidColor(Color.parseColor("#FFFFFF")).apply();
                actionLayout.getShapeMaker().setCornerRadius(DensityUtil.dip2px(getContext(), 0.5f));
                actionLayout.getShapeMaker().setStrokeColor(Color.parseColor("#FE4545")).apply();
                ((FrameLayout.LayoutParams) actionText.getLayoutParams()).rightMargin = DensityUtil.dp2px(10);
            } else {
                ((FrameLayout.LayoutParams) actionText.getLayoutParams()).rightMargin = DensityUtil.dp2px(3);
                actionLayout.getShapeMaker().setSolidColor(0).apply();
                actionLayout.getShapeMaker().setCornerRadius(0);
                actionLayout.getShapeMaker().setStrokeColor(0).apply();
            }
        } else {
            actionText.setCompoundDrawables(null, null, null, null);
            actionText.setTextColor(getResources().getColor(R.color.c_333333));
            actionLayout.getShapeMaker().setSolidColor(Color.parseColor("#ff9800")).apply();
            actionLayout.getShapeMaker().setStrokeColor(Color.parseColor("#999999")).apply();
        }
        // Empty text hides the action text and gives actionLayout the download button's
        // visibility. Callers pass empty text only after downloadButton has been created.
        if (!TextUtils.isEmpty(text)) {
            actionText.setText(text);
            actionText.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(downloadButton.getVisibility());
            actionText.setVisibility(View.GONE);
        }

        // The touch area of the action text grows by 10 dp on each side, and this is applied on
        // every call.
        int padding = DensityUtil.dip2px(getContext(), 10);
        AdImageWrapper.expandTouchArea(actionText, padding, padding, padding, padding);
    }

    static
    class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * In a StaggeredGridLayoutManager the ad item spans all columns; other layout managers
         * leave the params unchanged.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }
}
