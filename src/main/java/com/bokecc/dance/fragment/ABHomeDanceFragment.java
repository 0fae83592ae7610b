/*
 * Builds the home recommendation feed: a pull-to-refresh RecyclerView whose header holds a banner
 * carousel, up to six shortcut entries and a floating bubble view, plus a sliding pop-up ad and
 * optional highlight guides. When lazyLoad runs after the view exists, cached JSON from
 * ObjectCache is shown first and fresh data is requested. handleSuggestJson parses either source,
 * fills videoList, the banner and the header, and writes fresh responses back to the cache.
 * Scrolling to the bottom appends pages through loadMoreSuggest and handleVideoData, and these
 * share page, refreshNo, refreshCount and positionIndex with every exposure and log report. The
 * isShowing, isPaused and exposureBlocked flags decide when exposures are sent or sent again.
 */
package com.bokecc.dance.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.experiment.ExperimentConfigStore;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.adapter.AHomeDanceAdapter;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.feed.AdMarker;
import com.bokecc.dance.ads.view.AdImageWrapper;
import com.bokecc.dance.ads.view.TDNativeAdContainer;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.HomeFloatModel;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.Recommend;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventHomeBgChange;
import com.bokecc.dance.models.event.EventHomeTabChange;
import com.bokecc.dance.models.event.EventMainFrontBack;
import com.bokecc.dance.models.event.EventRefreshHome;
import com.bokecc.dance.player.manager.VideoPlayerManager;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.HomeArcBgView;
import com.bokecc.dance.views.HomeFloatView;
import com.bokecc.dance.views.banner.Banner;
import com.bokecc.dance.views.banner.BannerAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.log.ActionLogger;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.ExperimentConfigModel;
import com.ixdatia.datasdk.model.JinGangModel;
import com.ixdatia.datasdk.model.NotPlayUserModel;
import com.ixdatia.datasdk.model.SuggestModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.app.PageTracker;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.exposure.listener.ExposureListener;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.request.RequestUtils;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import zhy.com.highlight.view.HightLightView;

/**
 * 首页推荐
 */
public class ABHomeDanceFragment extends BaseFragment implements ExposureInfoProvider {
    private String tag = getClass().getSimpleName();
    private RelativeLayout rootContainer;
    private SmartPullableLayout pullLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvDownloadStart;
    private AHomeDanceAdapter adapter;
    private HomeArcBgView topBgView;
    private View headerView;
    private LinearLayout llBasicCourse;
    private HomeFloatView floatView;
    private zhy.com.highlight.HighLight redPacketHighLight;
    private zhy.com.highlight.HighLight noPlayHighLight;
    /**
     * Cutout rectangle of the no-play guide, saved while that guide is drawn; onNoPlayTipClick
     * tests the last touch point against it, so it is null until a guide has been drawn.
     */
    private RectF highlightRect;

    /**
     * Split by parseSuggestPath into apiModule and apiAction; refreshData and onBottom return
     * before any request while either part is empty.
     */
    private String suggestPath = null;
    private String apiModule = null;
    private String apiAction = null;
    private TDNativeAdContainer popContainer;
    private Banner banner;
    /**
     * viewCreated and loaded form a handshake between lazyLoad and markVisibleAndLoad, so the
     * first load runs once and only after the views exist, whichever of the two is called first.
     */
    private boolean viewCreated = false;
    private boolean loaded = false;
    /**
     * Set while a first-page or next-page request is in flight; onBottom and onPullDown do nothing
     * while it is true.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page comes back null or empty; onBottom then stops asking for more, and the
     * adapter's loading footer follows it.
     */
    private boolean hasMore = true;
    private boolean isPaused = false;
    private boolean showBannerBg = false;
    private ExposureManager exposureManager;
    /**
     * Holds the last SendGuard result, so flushExposure knows a report was held back and must be
     * sent again when the page shows.
     */
    private boolean exposureBlocked = false;
    private boolean isShowing = false;
    /**
     * Becomes true once non-empty cached JSON was read; handleSuggestJson uses it to choose
     * between scrolling and reporting exposure after each parse.
     */
    private boolean hasCache = false;
    private ArrayList<TDVideoModel> videoList = new ArrayList();
    private ArrayList<Recommend> bannerList = new ArrayList();
    private String pageSource = "";
    private String clientModule = "\u4e3a\u4f60\u63a8\u8350-\u5927\u5c4f";
    private String cPage = "";
    private String cModule = "";
    /**
     * Page number sent with the next request; refreshData resets it to 1, and it grows after each
     * fresh first-page parse and after each appended page.
     */
    private int page = 1;
    /**
     * Running 1-based position stamped on each item. handleSuggestJson resets it, and markItems
     * continues it across appended pages. Filtered items still use up a number: if the third
     * cached item is an ad and is skipped, the kept items get positions 1, 2, 4.
     */
    private int positionIndex = 1;
    private String endId = "";
    /**
     * Sent as refreshno: each pull-down lowers it by one and each load-more raises it by one.
     * Starting at 1, one pull-down gives 0 and a later scroll to the bottom gives 1 again.
     */
    private int refreshNo = 1;
    /**
     * Sent as refresh: every pull-down and every load-more raises it by one, so it counts the
     * user's refresh actions.
     */
    private int refreshCount = 1;
    /**
     * Banner height is screenWidth times this ratio, truncated to int: a 1080 px wide screen gives
     * 1080 * 0.31388888 = 338.99, stored as 338.
     */
    private float bannerRatio = 0.31388888F;
    private ImageView ivStartPlay;
    private int bannerHeight = 0;
    private JinGangModel redPacketModel = null;
    /**
     * Six fixed slots bound to layout ids in initBanner; setupJinGang ignores any models past the
     * sixth.
     */
    private JinGangHolder[] jinGangHolders = new JinGangHolder[6];
    private View homeTopView;
    private String pTags;
    /**
     * Container of the slot whose model has id 5; showRedPacketGuide highlights this view.
     */
    private View redPacketView;
    private LinearLayout navigateContainer;
    private FrameLayout bubbleContainer;
    private AdDataInfo feedPopAd;
    /**
     * Read from ABParamManager in onCreateView and sent with both the first-page and the next-page
     * request.
     */
    private int videoRankMode;

    /**
     * The GCW_JINGANG_TYPE constants below match JinGangModel ids in the setupJinGang switches;
     * loadJinGangList also tests the literal 5 for the red-packet entry.
     */
    private final int slide1Type = 1;
    private final int slide2Type = 2;
    private final int slide3Type = 3;
    private final int GCW_JINGANG_TYPE_CHOICENESS = 1;
    private final int GCW_JINGANG_TYPE_TALENT = 2;
    private final int GCW_JINGANG_TYPE_ARENA = 3;
    private final int GCW_JINGANG_TYPE_FLOWER = 4;
    private final int GCW_JINGANG_TYPE_REDPACKET = 5;
    private final int GCW_JINGANG_TYPE_SONG = 6;

    public static ABHomeDanceFragment newInstance() {
        return new ABHomeDanceFragment();
    }

    /**
     * Sets and splits the suggest path before any view exists, so apiModule and apiAction are
     * ready when the first request is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suggestPath = "suggest/get_info";
        parseSuggestPath();
        registerReceiver2(2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.info("MainActivity,HomeFragment", "ABHomeDanceFragment:onCreateView");
        View view = inflater.inflate(R.layout.fragment_dance_home, container, false);
        videoRankMode = ABParamManager.getVideoRankMode();
        initView(view);
        initBanner(inflater);
        initRecycler();
        initExposure();
        markVisibleAndLoad();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * If lazyLoad was called before the view existed, it set loaded and returned early; clearing
     * the flag and calling it again performs that held-back first load now.
     */
    private void markVisibleAndLoad() {
        viewCreated = true;
        if (loaded) {
            loaded = false;
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        if (viewCreated) {
            reportEventShow();
        }
        if (loaded) return;
        loaded = true;
        if (!viewCreated) {
            return;
        }
        loadCache();
        refreshData();
        reportRefresh("auto");
    }

    /**
     * Run when the page becomes visible: marks it showing, counts show events, may show the
     * red-packet guide, restarts banner autoplay when allowed, and resends any exposure and pop-ad
     * exposure held back while hidden.
     */
    public void reportEventShow() {
        isShowing = true;
        StatUtils.countEvent(GlobalApplication.getAppContext(), "Event_Recommend_Show");
        ActionLogger.LogSender.reportPageShow("", "1");
        if (llBasicCourse != null && llBasicCourse.getVisibility() == View.VISIBLE) {
            StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_PRIMARY_SHOW");
        }
        if (redPacketModel != null) {
            showRedPacketGuide();
        }
        setBannerPaused(false);
        Log.e(tag, "onEventShow");
        flushExposure();
        reportFeedPop();
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        isShowing = false;
        setBannerPaused(true);
        AppLogger.debug(tag, "onInvisible");
    }

    /**
     * Binds the root views and the pop ad; a touch on the pop image while it is slid aside
     * (popState 1) slides it back and consumes the event, and when it is already shown the touch
     * returns false and passes on to the ad's own click handling.
     */
    private void initView(View view) {
        rootContainer = (RelativeLayout) view.findViewById(R.id.container);
        rootContainer.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        pullLayout = (SmartPullableLayout) view.findViewById(com.ixdatia.fitness.R.id.pull_layout);
        recyclerView = (RecyclerView) view.findViewById(com.ixdatia.fitness.R.id.recycler_view);
        recyclerView.setPadding(0, 0, 0, 0);
        progressBar = (ProgressBar) view.findViewById(com.ixdatia.fitness.R.id.progress_bar);
        tvDownloadStart = view.findViewById(R.id.tv_download_start);
        popContainer = view.findViewById(R.id.v_pop);
        popContainer.setVisibility(View.GONE);
        initStartPlay(view);
        view.findViewById(R.id.iv_pop).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popState != 2) {
                    slideInPop();
                    return true;
                }
                return false;
            }
        });
        bindPopClose(true);
    }

    private void initBanner(LayoutInflater inflater) {
        // Inflated with no parent and used as the adapter header, so the banner size is set by
        // hand from screenWidth and bannerRatio.
        headerView = inflater.inflate(R.layout.home_banner_scroll_view, null);
        bannerHeight = (int) (screenWidth * bannerRatio);
        banner = (Banner) headerView.findViewById(R.id.view_banner);
        banner.getLayoutParams().width = screenWidth;
        banner.getLayoutParams().height = bannerHeight;
        floatView = HomeFloatView.attachTo(getHostActivity(), banner);
        homeTopView = headerView.findViewById(R.id.v_home_top);
        llBasicCourse = headerView.findViewById(R.id.ll_basic_course);
        navigateContainer = headerView.findViewById(R.id.ll_navigate_button_container);
        bubbleContainer = headerView.findViewById(R.id.fl_bubble_container);
        // Fills each of the six holders from its own numbered ids; all lookups go through
        // navigateContainer.
        for (int i = 0; i < jinGangHolders.length; i++) {
            jinGangHolders[i] = new JinGangHolder();
            switch (i) {
                case 0:
                    jinGangHolders[i].container = navigateContainer.findViewById(R.id.rl_jingang_container1);
                    jinGangHolders[i].pic = navigateContainer.findViewById(R.id.iv_pic1);
                    jinGangHolders[i].desc = navigateContainer.findViewById(R.id.tv_des1);
                    break;
                case 1:
                    jinGangHolders[i].container = navigateContainer.findViewById(R.id.rl_jingang_container2);
                    jinGangHolders[i].pic = navigateContainer.findViewById(R.id.iv_pic2);
                    jinGangHolders[i].desc = navigateContainer.findViewById(R.id.tv_des2);
                    break;
                case 2:
                    jinGangHolders[i].container = navigateContainer.findViewById(R.id.rl_jingang_container3);
                    jinGangHolders[i].pic = navigateContainer.findViewById(R.id.iv_pic3);
                    jinGangHolders[i].desc = navigateContainer.findViewById(R.id.tv_des3);
                    break;
                case 3:
                    jinGangHolders[i].container = navigateContainer.findViewById(R.id.rl_jingang_container4);
                    jinGangHolders[i].pic = navigateContainer.findViewById(R.id.iv_pic4);
                    jinGangHolders[i].desc = navigateContainer.findViewById(R.id.tv_des4);
                    break;
                case 4:
                    jinGangHolders[i].container = navigateContainer.findViewById(R.id.rl_jingang_container5);
                    jinGangHolders[i].pic = navigateContainer.findViewById(R.id.iv_pic5);
                    jinGangHolders[i].desc = navigateContainer.findViewById(R.id.tv_des5);
                    break;
                case 5:
                    jinGangHolders[i].container = navigateContainer.findViewById(R.id.rl_jingang_container6);
                    jinGangHolders[i].pic = navigateContainer.findViewById(R.id.iv_pic6);
                    jinGangHolders[i].desc = navigateContainer.findViewById(R.id.tv_des6);
                    break;
            }
        }
        topBgView = (HomeArcBgView) headerView.findViewById(R.id.v_top_bg);
    }

    /**
     * Shows the experience button only when the experiment is on, the config gives a non-empty
     * picture, num is not 0 and the stored click count is not above num. If reading the config
     * throws, num stays 0 and pic stays empty, so the button is hidden. With num 3 the button
     * shows for stored counts 0 to 3 and hides at 4.
     */
    private void initStartPlay(View view) {
        ivStartPlay = view.findViewById(R.id.iv_start_play);
        if (ABParamManager.isNewuserFeedButton()) {
            ExperimentConfigModel model;
            Integer num = 0;
            String pic = "";
            try {
                model = ExperimentConfigStore.getConfig();
                num = model.getNewuser_feed_button().getNum();
                pic = model.getNewuser_feed_button().getPic();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(pic)) {
                ivStartPlay.setVisibility(View.GONE);
            } else {
                Integer integer = AppPrefs.getNewUserFeedButtonFlag(GlobalApplication.getAppContext());
                if (integer > num || num == 0) {
                    ivStartPlay.setVisibility(View.GONE);
                } else {
                    ImageLoader.loadUrlFromContext(GlobalApplication.getAppContext(), TextFormatUtils.addApiHost(pic)).into(ivStartPlay);
                    ivStartPlay.setVisibility(View.VISIBLE);
                    ivStartPlay.setOnClickListener(v -> {
                        // integer is captured when the view is built, so repeated clicks before
                        // the view is rebuilt all store the same value, integer + 1.
                        AppPrefs.setNewUserFeedButtonFlag(GlobalApplication.getAppContext(), integer + 1);
                        playExperience();
                        // Hidden one second after the click.
                        ivStartPlay.postDelayed(() -> {
                            hideStartPlay();
                        }, 1000);
                        EventLog.reportEvent2("e_feed_play_button_click");
                    });
                    EventLog.reportEvent2("e_feed_play_button_display");
                }
            }
        } else {
            ivStartPlay.setVisibility(View.GONE);
        }
    }

    private void hideStartPlay() {
        ivStartPlay.setVisibility(View.GONE);
    }

    /**
     * Looks at no more than the first six loaded items and stops at the first with a non-empty
     * vid; if none has one, model holds the last item looked at. The chosen item is marked with
     * show rank 1 and opened together with the current refreshCount.
     */
    private void playExperience() {
        if (videoList.size() <= 0) {
            ToastUtil.getInstance().showToast5("\u6682\u65e0\u89c6\u9891\u4f53\u9a8c");
            return;
        }
        int count = Math.min(videoList.size(), 6);
        TDVideoModel model = null;
        for (int i = 0; i < count; i++) {
            model = videoList.get(i);
            if (!TextUtils.isEmpty(model.getVid())) {
                break;
            }
        }
        if (model == null) {
            ToastUtil.getInstance().showToast5("\u6682\u65e0\u89c6\u9891\u4f53\u9a8c");
            return;
        }
        model.setShowRank("1");
        IntentUtils.playVideoForResult(getHostActivity(), model, pageSource, clientModule, "1", "1", cModule, "" + refreshCount);
    }

    /**
     * Posted 200 ms later and checks the views again inside the runnable, because the view may be
     * destroyed before it runs; scrolls to the banner position and starts the pull layout's
     * refresh.
     */
    public void finishRefreshDelayed() {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && pullLayout != null) {
                        scrollToBanner();
                        pullLayout.autoRefresh();
                    }
                }
            }, 200);
        }
    }

    /**
     * Wires the adapter, the scroll-driven paging and pop ad, the pull-down refresh, and ad video
     * playback tied to child attach and detach.
     */
    private void initRecycler() {
        adapter = new AHomeDanceAdapter(getHostActivity());
        adapter.setPageFrom(pageSource);
        adapter.setAdListener(new AdMarker() {
        });
        adapter.setExposureProvider(this);
        adapter.setHeaderView(headerView);
        // Orientation 1 is vertical.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Turning off item animations keeps whole-list replacements from animating.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    if (!isLoading && hasMore) {
                        isLoading = true;
                        if (TextUtils.isEmpty(apiAction) || TextUtils.isEmpty(apiModule)) return;
                        refreshNo++;
                        refreshCount++;
                        loadMoreSuggest();
                        reportRefresh("pull_up");
                    }
                } else {
                    // Offline: a static runnable shows the network toast half a second later.
                    new Handler().postDelayed(new NetErrorToast(), 500L);
                }
            }

            // Vertical distance scrolled since the last drag began; positive means the list moved
            // toward later items.
            private int tempH = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                tempH += dy;
                checkPopVisibility();
            }

            private void checkPopVisibility() {
                // More than 100 px in one drag moves a visible pop ad: scrolling 120 px down
                // slides it aside, scrolling 120 px back up (tempH -120) slides it back in.
                if (Math.abs(tempH) > 100) {
                    if (popContainer.getVisibility() == View.VISIBLE) {
                        if (tempH > 0) {
                            slideOutPop();
                        } else {
                            slideInPop();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is SCROLL_STATE_DRAGGING, so the distance starts again from zero at each
                // new drag.
                if (newState == 1) {
                    tempH = 0;
                }
            }
        });
        pullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Ignored while a load is running; otherwise lowers refreshNo, raises refreshCount
                // and reloads the first page.
                if (!isLoading) {
                    refreshNo--;
                    refreshCount++;
                    refreshData();
                    reportRefresh("pull_down");
                }
            }

            @Override
            public void onPullUp() {
            }
        });
        // Loading more happens through onBottom in the scroll listener, not through the pull
        // layout's pull-up.
        pullLayout.setPullUpEnabled(false);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                MediaWrapperView wrapperView = view.findViewById(R.id.media_ad_wrapper_view);
                AppLogger.debug("MediaWrapperView", "onChildViewAttachedToWindow: ");
                if (wrapperView != null) {
                    AppLogger.debug("MediaWrapperView", "onChildViewAttachedToWindow: " + wrapperView.getUniqueId());
                    wrapperView.playWhenAllowed();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Every player is released only when the detached row's wrapper is the one
                // VideoPlayerManager holds and it is not full screen; any other detach leaves
                // playback alone.
                MediaWrapperView wrapperView = view.findViewById(R.id.media_ad_wrapper_view);
                if (wrapperView == null) return;
                if (TextUtils.isEmpty(wrapperView.getUniqueId())) return;
                if (VideoPlayerManager.getInstance().getWrapperView() == null) return;
                if (!TextUtils.equals(wrapperView.getUniqueId(), VideoPlayerManager.getInstance().getWrapperView().getUniqueId()))
                    return;
                if (VideoPlayerManager.getInstance().getWrapperView().isFullScreen())
                    return;
                VideoPlayerManager.releaseAll();
                AppLogger.debug("MediaWrapperView", "onChildViewDetachedFromWindow: ");
            }
        });
    }

    // 2: pop shown, 1: pop slid aside
    private int popState = 2;

    /**
     * Moves the pop ad 3/5 of the image width to the right, with integer division first: a width
     * of 300 gives 300 / 5 * 3 = 180 px. The close button fades out and loses its listener, so it
     * can't be tapped while aside.
     */
    private void slideOutPop() {
        if (popState != 1) {
            int distance = popContainer.findViewById(R.id.iv_pop).getWidth() / 5 * 3;
            popContainer.animate().translationX(distance).alpha(0.5f).setDuration(500).start();
            popContainer.findViewById(com.ixdatia.fitness.R.id.iv_pop_close).animate().alpha(1).alpha(0).setDuration(500).start();
            bindPopClose(false);
        }
        popState = 1;
    }

    /**
     * Undoes slideOutPop: translation back to 0, full alpha, close button shown and its listener
     * restored.
     */
    private void slideInPop() {
        if (popState != 2) {
            popContainer.animate().translationX(0).alpha(1f).setDuration(500).start();
            popContainer.findViewById(com.ixdatia.fitness.R.id.iv_pop_close).animate().alpha(0).alpha(1f).setDuration(500).start();
            bindPopClose(true);
        }
        popState = 2;
    }

    /**
     * true attaches a close handler that hides the pop, clears its image and drops feedPopAd so
     * reportFeedPop stops reporting; false removes the handler.
     */
    private void bindPopClose(boolean flag) {
        if (flag) {
            popContainer.findViewById(com.ixdatia.fitness.R.id.iv_pop_close).setOnClickListener(v -> {
                popContainer.setVisibility(View.GONE);
                ((ImageView) popContainer.findViewById(R.id.iv_pop)).setImageResource(0);
                feedPopAd = null;
            });
        } else {
            popContainer.findViewById(com.ixdatia.fitness.R.id.iv_pop_close).setOnClickListener(null);
        }
    }

    /**
     * Tracks item types 7, 8, 9, 10, 14, 16 and 17, tags every report with source, c_page and the
     * live counters, and holds reports back through the SendGuard while the page is hidden or
     * paused. When cached JSON exists, the next attach is skipped, so cached rows don't cause an
     * exposure before fresh data arrives.
     */
    private void initExposure() {
        exposureManager = new ExposureManager();
        exposureManager.setSkipNextAttach(ObjectCache.exists2("CACHE_KEY_GCW_DANCE"));
        exposureManager.putParam("source", pageSource).putParam("", "80000").putParam("c_page", cPage);
        exposureManager.addPosition(7);
        exposureManager.addPosition(9);
        exposureManager.addPosition(10);
        exposureManager.addPosition(8);
        exposureManager.addPosition(14);
        exposureManager.addPosition(16);
        exposureManager.addPosition(17);
        exposureManager.setListener(new ExposureListener() {
            @Override
            public void onExposed(int itemType, List<ExposureItem> visibleItems) {
                AppLogger.debug(tag, "itemType:" + itemType);
                // Type 7 rows are ads and are reported through the ad reporters instead of the
                // impression API.
                if (itemType == 7) {
                    for (ExposureItem item : visibleItems) {
                        if (item instanceof VideoModel) {
                            VideoModel model = (VideoModel) item;
                            // Skipped when both ad slots come from source 2 with third_params set,
                            // when there is no ad, or when its place was removed.
                            if (model.getAd() != null && model.getAd2() != null && (model.getAd().ad_source == 2 && model.getAd2().ad_source == 2 && model.getAd().third_params != null && model.getAd2().third_params != null) || model.getAd() == null || model.getAd().ad_place_removed)
                                continue;
                            // Source 1 ads report their own exposure; other sources with third_id
                            // 100 report the ad kept on the TDVideoModel, and the rest use
                            // reportAdShowOnce.
                            if (model.getAd().ad_source == 1) {
                                AdReporter.reportExposure(model.getAd());
                                AdStatLog.reportAd("", "", model.getAd(), model.position);
                            } else {
                                if (model.getAd().third_id == 100) {
                                    if (model instanceof TDVideoModel) {
                                        TDVideoModel tdVideoModel = (TDVideoModel) model;
                                        if (tdVideoModel.getIxdatiaAd() != null) {
                                            AdDataInfo adDataInfo = tdVideoModel.getIxdatiaAd();
                                            AdReporter.reportExposure(adDataInfo);
                                            AdStatLog.reportAd("", "", adDataInfo, model.position);
                                        }
                                    }
                                } else {
                                    AdStatLog.reportAdShowOnce("", ((VideoModel) item).getAd(), model.position);
                                }
                            }
                        }
                    }
                } else if (itemType == 14) {
                    // Types 14 and 9 go to the impression API under report types "1" and "103".
                    reportExposedItems(visibleItems, "1");
                } else if (itemType == 9) {
                    reportExposedItems(visibleItems, "103");
                }
            }

            // Builds five lists in step, one entry per visible TDVideoModel, and sends them as one
            // impression. The object id is taken from the special topic first, then the activity,
            // else an empty string, so the lists stay the same length.
            private void reportExposedItems(List<ExposureItem> visibleItems, String type) {
                StringBuffer sb_rtoken = new StringBuffer();
                StringBuffer sb_recinfo = new StringBuffer();
                StringBuffer sb_objectId = new StringBuffer();
                StringBuffer sb_showRank = new StringBuffer();
                StringBuffer sb_posRank = new StringBuffer();
                for (ExposureItem item : visibleItems) {
                    if (item instanceof TDVideoModel) {
                        TDVideoModel model = (TDVideoModel) item;
                        String objectId = model.getSpecial_topic() != null ? model.getSpecial_topic().getId() : model.getActivity() != null ? model.getActivity().getId() : "";
                        RequestUtils.appendParam(sb_objectId, objectId);
                        RequestUtils.appendParam(sb_showRank, model.getShowRank());
                        RequestUtils.appendParam(sb_posRank, model.getPosrank());
                        RequestUtils.appendParam(sb_rtoken, model.getRToken());
                        RequestUtils.appendParam(sb_recinfo, model.getRecinfo());
                    }
                }
                new ReportParams.Builder().setObjectId(sb_objectId.toString()).setRequestToken(sb_rtoken.toString()).setRecInfo(sb_recinfo.toString()).setShowRank(sb_showRank.toString()).setPosRank(sb_posRank.toString()).setType(type).setModuleName(cModule).setRefreshNo(Integer.toString(refreshNo)).setRefresh(Integer.toString(refreshCount)).build().reportImpression();
            }
        });
        exposureManager.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> defParams) {
                // Runs for each report, so the current refreshNo and refreshCount are read when it
                // is sent, not when the manager was built.
                defParams.put("refreshno", Integer.toString(refreshNo));
                defParams.put("refresh", Integer.toString(refreshCount));
                //为你推荐的共同参数
                clientModule = "\u4e3a\u4f60\u63a8\u8350-\u5927\u5c4f";
                defParams.put("client_module", clientModule);
                //c_module --> 接口里面的module
                defParams.put("c_module", cModule);
            }
        });
        exposureManager.setSendGuard(new ExposureManager.SendGuard() {
            @Override
            public boolean canSend() {
                // 隐藏上报
                final boolean can = !isShowing || isPaused;
                // The result is also stored in exposureBlocked; flushExposure later calls
                // reportVisible when isShowing and exposureBlocked are both true, and then clears
                // the flag.
                exposureBlocked = can;
                AppLogger.debug("\u62e6\u622a\u4e86\u4e0a\u62a5\uff1a" + exposureBlocked);
                return can;
            }
        });
        exposureManager.setVideoSendListener(new ExposureManager.VideoSendListener() {
            @Override
            public void onVideoSend(ExposureItem videoModel) {
                // Each exposed video is also logged as a display event with its rank, position,
                // page and the current counters.
                if (videoModel instanceof VideoModel) {
                    VideoModel model = (VideoModel) videoModel;
                    ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                            .setChannelId("80000")
                            .setPageSource("")
                            .setCPage(cPage)
                            .setCModule(cModule)
                            .setRefreshNo(Integer.toString(refreshNo))
                            .setRefresh(Integer.toString(refreshCount))
                            .setVid(model.getVid())
                            .setRecInfo(model.getRecinfo())
                            .setRToken(model.getRtoken())
                            .setShowRank(model.getShowRank())
                            .setPosRank(model.getPosrank())
                            .setPosition(model.getPosition())
                            .setPage(model.getPage())
                            .setVidType(Integer.toString(model.getVid_type()))
                            .setUid(model.getUid())
                            .setVidGroup(model.getVid_group())
                            .setItemType(Integer.toString(model.getItem_type()));
                    ActionLogger.LogSender.reportVideoDisplay(builder);
                }
                if (videoModel instanceof TDVideoModel) {
                    TDVideoModel vm = (TDVideoModel) videoModel;
                    // A video with a tag type above 0 also sends a tag display event carrying that
                    // type.
                    if (vm.videoTagType > 0) {
                        HashMapReplaceNull<String, Object> hashMapReplaceNull = new HashMapReplaceNull<>();
                        hashMapReplaceNull.put("p_type", vm.videoTagType);
                        hashMapReplaceNull.put("event_id", "e_video_tag_display");
                        hashMapReplaceNull.put("", vm.getVid());
                        EventLog.sendEvent(hashMapReplaceNull);
                    }
                }
            }
        });
        // The manager is registered on this RecyclerView and adapter, and its attach listener is
        // turned off; exposure is then driven by the reportVisible calls in this class.
        exposureManager.register(recyclerView, adapter);
        exposureManager.setAttachListenerEnabled(false);
    }

    /**
     * Sends again what the SendGuard held back, but only once the page is showing again.
     */
    private void flushExposure() {
        if (isShowing && exposureBlocked && exposureManager != null) {
            exposureManager.reportVisible();
            exposureBlocked = false;
        }
    }

    private static String readCache() throws Exception {
        return ObjectCache.readObject("CACHE_KEY_GCW_DANCE");
    }

    /**
     * Reads the cache on an io thread and handles it on the main thread, disposed when the
     * activity is destroyed. An empty cache only shows the progress bar; otherwise hasCache is set
     * before parsing so handleSuggestJson takes the cached branch.
     */
    private void loadCache() {
        Single.fromCallable(() -> readCache()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity())).subscribe((s) -> {
            if (TextUtils.isEmpty(s)) {
                if (progressBar != null) {progressBar.setVisibility(View.VISIBLE);}
                return;
            }
            hasCache = true;
            handleSuggestJson(s, true);
        });
    }

    /**
     * Online: resets to page 1, marks loading, requests the feed and the shortcut list, and
     * removes a showing no-play guide. Offline: only stops the pull animation so the header
     * doesn't stay open.
     */
    void refreshData() {
        if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            page = 1;
            isLoading = true;
            if (TextUtils.isEmpty(apiAction) || TextUtils.isEmpty(apiModule)) return;
            requestSuggestInfo();
            loadJinGangList();
            if (noPlayHighLight != null && noPlayHighLight.isShowing()) {
                noPlayHighLight.remove();
            }
        } else {
            if (pullLayout != null) pullLayout.stopPullBehavior();
        }
    }

    @NonNull
    @Override
    public ExposureData onGet() {
        // Handed to the adapter through setExposureProvider, so adapter-side exposures carry the
        // same module, page and counters as this class's reports.
        return new ExposureData.ExposureDataBuilder().setCModule(cModule).setCPage(cPage).setRefreshNo(Integer.toString(refreshNo)).setRefresh(Integer.toString(refreshCount)).setCid("80000").build();
    }

    /**
     * Sends the refresh source ("auto", "pull_down" or "pull_up") to both the report API and
     * ActionLogger with channel 80000.
     */
    private void reportRefresh(String source) {
        new ReportParams.Builder().setFromSource(source).setPageName(cPage).setModuleName(cModule).setChannelId("80000").build().reportSource();
        ActionLogger.LogSender.reportRefresh(source, "80000", cPage, cModule);
    }

    /**
     * "suggest/get_info" splits into module "suggest" and action "get_info". A path with no slash
     * throws ArrayIndexOutOfBoundsException and a null path throws NullPointerException; both are
     * caught and fall back to those same defaults.
     */
    private void parseSuggestPath() {
        try {
            String[] subs = suggestPath.split("/");
            apiModule = subs[0];
            apiAction = subs[1];
        } catch (Exception e) {
            apiModule = "suggest";
            apiAction = "get_info";
        }
    }

    /**
     * In the test environment only the first request in this fragment's life is sent with isSuper
     * 1; every later one sends 0.
     */
    private int superRequested = 0;

    private void requestSuggestInfo() {
        int isSuper = 0;
        if (AppConfig.isTestEnv && superRequested == 0) {
            superRequested = 1;
            isSuper = 1;
        }
        // requestRaw hands back the raw ResponseBody, so the JSON is checked and parsed here
        // instead of by a model converter.
        ApiRequestHelper.getInstance().requestRaw(null, ApiRequestHelper.getBasicService2().getSuggestInfo(apiModule, apiAction, page + "", isSuper, Integer.toString(refreshNo), 1, pTags, videoRankMode), new SimpleResponseCallback() {

            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleResult((ResponseBody) data, responseInfo);
            }

            public void handleResult(ResponseBody model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                try {
                    // pTags is cleared only when the response arrives, so tags set by
                    // EventRefreshHome go out with exactly the next request.
                    pTags = "";
                    String data = model.string();
                    if (TextUtils.isEmpty(data)) throw new ApiException("");
                    String code = new JSONObject(data).optString("code");
                    String datas = new JSONObject(data).optString("datas");
                    // Succeeds only when code is "0" and datas is non-empty; a body such as
                    // {"code":"1","msg":"x"} throws, is caught below and reaches onFailure with
                    // "x".
                    if (TextUtils.isEmpty(code) || !code.equals("0") || TextUtils.isEmpty(datas)) {
                        throw new ApiException(new JSONObject(data).optString("msg"));
                    }
                    // The pop ad is requested only after the first page parsed without throwing.
                    handleSuggestJson(datas, false);
                    loadFeedPop();
                } catch (Exception e) {
                    onFailure(e.getMessage(), 0);
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                // Shows the message, clears isLoading and stops both loading indicators, so the
                // user can pull again.
                ToastUtil.getInstance().showToastSafe(getHostActivity(), msg);
                isLoading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (pullLayout != null) {
                    pullLayout.stopPullBehavior();
                }
            }
        });
    }

    private void loadMoreSuggest() {
        // The next page comes back already converted into SuggestModel; isLoading is cleared on
        // success and on failure, so onBottom can try again.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getSuggest(apiModule, apiAction, page + "", Integer.toString(refreshNo), 1, videoRankMode), new SimpleResponseCallback() {

            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleResult((SuggestModel) data, responseInfo);
            }

            public void handleResult(SuggestModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                if (model != null) {
                    handleVideoData(convertVideoData(model.suggest, responseInfo));
                }
                isLoading = false;
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                isLoading = false;
            }
        });
    }

    /**
     * A null result (no data, empty list or no info) or an empty list clears hasMore; a non-empty
     * page is stamped, appended to the adapter only (videoList keeps the first page), and page
     * grows. When the response gave no end id, the last first-page item's id is used instead.
     */
    private void handleVideoData(TDVideoModel.VideoinfoRequestData videoinfo) {
        if (null != videoinfo && null != videoinfo.datas) {
            endId = videoinfo.endid;
            if (null != adapter) {
                adapter.appendData(markItems(videoinfo.datas));
            }
            page++;
            hasMore = !videoinfo.datas.isEmpty();
        } else {
            hasMore = false;
        }
        adapter.setLoading(hasMore);
        if (TextUtils.isEmpty(endId) && null != videoList && videoList.size() > 0) {
            endId = videoList.get(videoList.size() - 1).getId();
        }
    }

    /**
     * Stamps each appended item with the page that is current before handleVideoData raises it,
     * and continues positionIndex after the previous items; item type 0 becomes 1.
     */
    private ArrayList<TDVideoModel> markItems(ArrayList<TDVideoModel> i_data) {
        if (i_data != null && i_data.size() > 0) {
            for (int i = 0; i < i_data.size(); i++) {
                i_data.get(i).page = "" + page;
                i_data.get(i).position = "" + positionIndex++;
                if (i_data.get(i).getItem_type() == 0) {
                    i_data.get(i).setItem_type(1);
                }
            }
        }
        return i_data;
    }

    /**
     * @param vm   视频列表数据
     * @param info 分页等相关信息
     */
    private TDVideoModel.VideoinfoRequestData convertVideoData(List<VideoModel> vm, ResponseCallback.ResponseInfo info) {
        if (null == vm || vm.isEmpty() || null == info) {
            return null;
        }
        TDVideoModel.VideoinfoRequestData videoinfo = new TDVideoModel.VideoinfoRequestData();
        videoinfo.datas = new ArrayList<>();
        videoinfo.pagesize = info.getCode();
        videoinfo.endid = info.getTag();
        videoinfo.msg = info.getMessage();
        for (VideoModel model : vm) {
            if (model.getItem_type() == 16) {
                AppLogger.debug(tag, "\u8fc7\u6ee4\u6389\u9996\u9875\u63a8\u8350\u5c0f\u89c6\u9891\u6570\u636e1");
            } else if (model.getItem_type() == 17) {
                AppLogger.debug(tag, "\u8fc7\u6ee4\u6389\u9996\u9875\u63a8\u8350\u7528\u6237\u6570\u636e1");
            } else {
                // 广告过滤
                if (GlobalApplication.getGlobalApp().isClearAd() && model.getItem_type() == 7) {
                    continue;
                }
                TDVideoModel tdVideoModel = TDVideoModel.convertFromNet(model);
                videoinfo.datas.add(tdVideoModel);
            }
        }
        return videoinfo;
    }

    /**
     * @param v 目标视图
     * @return 第一个和最后一个可见的索引
     */
    private int[] visibleItemRange(RecyclerView v) {
        int[] range = new int[2];
        if (v != null) {
            range[0] = ((LinearLayoutManager) v.getLayoutManager()).findFirstVisibleItemPosition();
            range[1] = ((LinearLayoutManager) v.getLayoutManager()).findLastVisibleItemPosition();
        }

        AppLogger.info(tag, "getStartAndLastVisibleItems:  firstVisibleItem--" + range[0] + " lastVisibleItem " + range[1]);
        return range;
    }

    /**
     * Parses a first page from either the cache or the network. It always stops the loading
     * indicators and always clears isLoading in finally. When no usable item survives filtering,
     * the list, banner, bubbles and cache are left as they were.
     */
    private void handleSuggestJson(String data, boolean isCache) {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
        if (pullLayout != null) {
            pullLayout.stopPullBehavior();
        }

        if (TextUtils.isEmpty(data)) return;

        // Positions restart at 1 for every first-page parse, cached or fresh.
        positionIndex = 1;
        try {
            JSONObject object = new JSONObject(data);
            ArrayList<TDVideoModel> objs = new ArrayList<TDVideoModel>();
            JSONArray array = object.optJSONArray("suggest");
            if (array != null && array.length() > 0) {
                TDVideoModel videoModel = null;
                for (int i = 0; i < array.length(); i++) {
                    videoModel = TDVideoModel.fromJson(array.optString(i));
                    videoModel.page = "" + page;
                    videoModel.position = "" + positionIndex++;
                    if (videoModel.getItem_type() == 0) {
                        videoModel.setItem_type(1);
                    }
                    if (videoModel.getVid_type() == 0) {
                        videoModel.setVideo_type(1);
                    }
                    // Only the first item has its sort title cleared.
                    if (i == 0) {
                        videoModel.sorttitle = "";
                    }
                    // Ads in the cache are never shown again; only fresh responses bring ad rows.
                    if (isCache && videoModel.getItem_type() == 7) {
                        continue;
                    }

                    // 广告过滤
                    if (GlobalApplication.getGlobalApp().isClearAd() && videoModel.getItem_type() == 7) {
                        continue;
                    }

                    if (videoModel.getItem_type() == 16) {
                        AppLogger.debug(tag, "\u8fc7\u6ee4\u6389\u9996\u9875\u63a8\u8350\u5c0f\u89c6\u9891\u6570\u636e");
                    } else if (videoModel.getItem_type() == 17) {
                        AppLogger.debug(tag, "\u8fc7\u6ee4\u6389\u9996\u9875\u63a8\u8350\u7528\u6237\u6570\u636e");
                    } else {
                        objs.add(videoModel);
                    }
                }
            }

            String channel_vid = object.optString("channel_vid");
            AppLogger.info(tag, " channel_vid = " + channel_vid);
            // channel_vid is forwarded to the log service only for fresh data, so reading the
            // cache never sends it a second time.
            if (!TextUtils.isEmpty(channel_vid)) {
                if (!isCache) {
                    ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getTDLogService().sendChannelVid(channel_vid), (SimpleResponseCallback) null);
                }
            }

            // Only a fresh parse moves the page on; the cache parse leaves page at 1 so the first
            // load-more still asks for page 2 after the network parse.
            if (!isCache) {
                page++;
            }

            if (!objs.isEmpty()) {
                videoList.clear();
                videoList.addAll(objs);
                endId = videoList.get(videoList.size() - 1).getId();

                // A missing banner_show_bg key means true; when the key is present, only 1 means
                // true, so 0 turns the colored background off.
                showBannerBg = !object.has("banner_show_bg") || object.optInt("banner_show_bg") == 1;
                JSONArray tinyVideosArr = object.optJSONArray("banner");
                // The banner's tag records whether these banners came from the cache.
                banner.setTag(isCache);
                bannerList.clear();
                if (tinyVideosArr != null && tinyVideosArr.length() > 0) {
                    for (int i = 0; i < tinyVideosArr.length(); i++) {
                        Recommend recommend = Recommend.fromJson(tinyVideosArr.optString(i));
                        if (TextUtils.isEmpty(recommend.colour)) {
                            recommend.colour = "";
                        }
                        // Blank colours become "" and all spaces are removed, so "# FF 0000"
                        // becomes "#FF0000" before Color.parseColor sees it.
                        recommend.colour = recommend.colour.replace(" ", "");
                        bannerList.add(recommend);
                    }
                    if (bannerList.size() > 0) {
                        banner.setVisibility(View.VISIBLE);
                        homeTopView.setVisibility(View.GONE);
                        // With a background, the top arc shows and the shortcut labels turn white;
                        // without one, labels are dark, a tab change event goes out and the pull
                        // layout turns white with a dark header.
                        if (showBannerBg) {
                            topBgView.setVisibility(View.VISIBLE);
                            setJinGangTextColor(R.color.white);
                        } else {
                            topBgView.setVisibility(View.GONE);
                            setJinGangTextColor(R.color.c_333333);
                            postTabChangeEvent();
                            pullLayout.useDarkHeader();
                            pullLayout.setBackgroundColor(Color.WHITE);
                        }
                        if (bannerList.size() == 1) {
                            // A single banner gets one fixed colour: its own parsed colour, or
                            // grey 0xff999999 when parsing fails, and only when showBannerBg is
                            // true.
                            int color = 0xff999999;
                            if (showBannerBg) {
                                try {
                                    color = Color.parseColor(bannerList.get(0).colour);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                applyBannerBg(color);
                            }
                        } else {
                            banner.setIndicatorGrivaty(3);
                            banner.setIndicatorMarginBottom(CommonUtils.spToPx(getHostActivity(), 3));
                            // With several banners, the background blends from the current page's
                            // colour to the next one's while swiping, and the last page blends
                            // into the first: with three banners, position 2 at offset 0.5 gives
                            // the colour halfway between banner 2 and banner 0. A colour that
                            // fails to parse falls back to grey.
                            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    if (!showBannerBg)
                                        return;
                                    ArgbEvaluator evaluator = new ArgbEvaluator();
                                    int start = 0xff999999;
                                    int end = 0xff999999;
                                    int color = 0xff999999;
                                    try {
                                        start = Color.parseColor(bannerList.get(position).colour);
                                    } catch (Exception e) {
                                        Log.e(tag, "onPageScrolled: start Color.parseColor error!");
                                    }
                                    try {
                                        end = Color.parseColor(bannerList.get(position + 1 >= bannerList.size() ? 0 : position + 1).colour);
                                    } catch (Exception e) {
                                        Log.e(tag, "onPageScrolled: end Color.parseColor error!");
                                    }
                                    try {
                                        color = (int) evaluator.evaluate(positionOffset, start, end);
                                    } catch (Exception e) {
                                        Log.e(tag, "onPageScrolled: evaluate Color.parseColor error!");
                                    }
                                    applyBannerBg(color);
                                }

                                @Override
                                public void onPageSelected(int position) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                        }
                        // A new adapter is set each time because BannerImageAdapter reads
                        // bannerList as it is now, and the list was just rebuilt.
                        banner.setAdapter(new BannerImageAdapter());
                        StatUtils.countEvent(getHostActivity(), "EVENT_GCW_BANNER_SHOW");
                    }
                } else {
                    banner.setVisibility(View.GONE);
                    topBgView.setVisibility(View.GONE);
                    homeTopView.setVisibility(View.VISIBLE);
                    setJinGangTextColor(R.color.c_333333);
                    postTabChangeEvent();
                    pullLayout.useDarkHeader();
                    pullLayout.setBackgroundColor(Color.WHITE);
                }
                // The bubble view is updated only when the response has bubbles; otherwise it
                // keeps the earlier ones.
                JSONArray bubbleArray = object.optJSONArray("bubble_list");
                if (bubbleArray != null && bubbleArray.length() > 0) {
                    ArrayList<HomeFloatModel> floatModels = new ArrayList<>(bubbleArray.length());
                    for (int i = 0; i < bubbleArray.length(); i++) {
                        floatModels.add(HomeFloatModel.fromJson(bubbleArray.optString(i)));
                    }
                    floatView.setData(floatModels);
                }

                hasMore = !videoList.isEmpty();
                if (adapter != null) {adapter.setData(videoList);adapter.setLoading(hasMore);}
                // Only fresh data is written back to the cache, on an io thread; the no-play check
                // follows 300 ms later if the activity is still valid.
                if (!isCache) {
                    io.reactivex.Completable.fromAction(() -> {
                        writeCache(data);
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity())).subscribe();
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtils.isActivityValid(getHostActivity())) {
                                loadNotPlayUser();
                            }
                        }
                    }, 300L);
                }
                AppLogger.debug(tag, "mBannerHeight:" + bannerHeight + "ll_navigate_button_container.getHeight():" + navigateContainer.getHeight());
                // Three cases: a cache parse scrolls without reporting; a fresh parse after a
                // cache only reports exposure, keeping the user's scroll; a fresh parse with no
                // cache both scrolls and reports.
                if (hasCache) {
                    if (isCache) {
                        AppLogger.debug(tag, "\u6709\u7f13\u5b58\u5e76\u4e14\u8d70\u7684\u7f13\u5b58 hideCount:");
                        scrollAfterLoad(false);
                    } else {
                        exposureManager.reportVisible();
                    }
                } else {
                    AppLogger.debug(tag, "");
                    scrollAfterLoad(true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "initVideoData: ", e);
        } finally {
            isLoading = false;
        }
    }

    /**
     * Static, so the delayed toast holds no reference to the fragment.
     */
    private static class NetErrorToast implements Runnable {
        @Override
        public void run() {
            ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext().getApplicationContext(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25!\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6253\u5f00");
        }
    }

    /**
     * Stored under the key readCache uses, so the next cold start shows this response first.
     */
    private void writeCache(String jsonResult) throws Exception {
        ObjectCache.saveObject(jsonResult, "CACHE_KEY_GCW_DANCE");
        AppLogger.debug(tag, "\u5199\u7f13\u5b58\uff1a" + "CACHE_KEY_GCW_DANCE" + ":" + Thread.currentThread().getName());
    }

    /**
     * Scrolls so adapter position 1 sits bannerHeight px below the top when the banner is visible
     * (338 px on a 1080 px wide screen), or flush with the top when it is gone; exposure is
     * reported only when asked.
     */
    private void scrollAfterLoad(boolean exposure) {
        AppLogger.debug(tag, "\u663e\u793a\u6d88\u5931\u52a8\u753b");
        if (banner.getVisibility() == View.VISIBLE) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, bannerHeight);
        } else {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        }
        if (exposure) {
            exposureManager.reportVisible();
        }
    }

    /**
     * Same scroll as scrollAfterLoad, without reporting exposure; used before automatic refreshes.
     */
    public void scrollToBanner() {
        if (banner.getVisibility() == View.VISIBLE) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, bannerHeight);
        } else {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        }
    }

    /**
     * Feeds the banner from bannerList as it is now; getImageCount and createImageView must see
     * the same list, which handleSuggestJson ensures by setting a new adapter after filling it.
     */
    private class BannerImageAdapter extends BannerAdapter {

        @Override
        public int getImageCount() {
            return bannerList.size();
        }

        @Override
        public View createImageView(Context context, final int position) {
            FrameLayout container = new FrameLayout(context);
            ImageView imageView = new ImageView(context);
            final int margin_top_bottom = CommonUtils.spToPx(context, 10);
            final int margin_left = CommonUtils.spToPx(context, 7);

            final int margin_10 = CommonUtils.spToPx(context, 3);
            imageView.setPadding(margin_left, margin_10, margin_left, margin_top_bottom);
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(margin_10, 0, margin_10, 0);
            container.addView(imageView, params);
            final Recommend recommend = bannerList.get(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 限制加载大小
            imageView.setBackgroundResource(R.drawable.banner_di);
            GlideUtils.displayUrlSizedCropRound(TextFormatUtils.addApiHost(recommend.pic), imageView, R.drawable.pic_banner_r1, R.drawable.pic_banner_r1, 681, 227);
            container.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClick(View v) {
                    // The debounced base click runs first; the item is then opened, counted and
                    // reported to the log service.
                    super.onClick(v);
                    openBannerItem(recommend);
                    StatUtils.countEvent(getHostActivity(), "Event_Recommend_Banner_Click");
                    reportTinySong(recommend);
                }
            });
            return container;
        }

        /**
         * Opens the banner target through ItemTypeInfoModel, passing the banner's url as the id
         * and its scheme url, so the model's type decides where it goes.
         */
        private void openBannerItem(Recommend recommend) {
            ItemTypeInfoModel model = new ItemTypeInfoModel();
            model.setType(recommend.type);
            model.setActivitype(ItemTypeInfoModel.ActivityType.BANNER);
            model.setId(recommend.url);
            model.setName(recommend.title);
            model.setSchemeUrl(recommend.schemeurl);
            model.setActivity(getHostActivity());
            model.itemOnclick();
        }
    }


    /**
     * color is a colour resource id, resolved once and applied to every slot that has a label.
     */
    private void setJinGangTextColor(int color) {
        int colorJinGang = ContextCompat.getColor(getHostActivity(), color);
        for (int i = 0; i < jinGangHolders.length; i++) {
            if (jinGangHolders[i].desc != null) {
                jinGangHolders[i].desc.setTextColor(colorJinGang);
            }
        }
    }

    /**
     * Same as applyBannerBg but posts no EventHomeBgChange, so other listeners aren't told.
     */
    public void setBannerBg(@ColorInt int color) {
        pullLayout.setBackgroundColor(color);
        pullLayout.useLightHeader();
        topBgView.setColor(color);
    }

    /**
     * Colours the pull layout and the arc, uses the light header, and posts the colour so other
     * screens can follow it.
     */
    private void applyBannerBg(@ColorInt int color) {
        pullLayout.setBackgroundColor(color);
        pullLayout.useLightHeader();
        topBgView.setColor(color);
        postBgColorEvent(color);
    }

    private void postBgColorEvent(@ColorInt int color) {
        EventBus.getDefault().post(new EventHomeBgChange(color));
    }

    private void postTabChangeEvent() {
        EventBus.getDefault().post(new EventHomeTabChange());
    }

    /**
     * Returns at once if a guide object exists, so it is built at most once per fragment. It goes
     * on only while this page is visible inside MainActivity's home page, and adds the circular
     * highlight only when shouldShowRedPacket agrees and the red-packet slot is visible.
     */
    private void showRedPacketGuide() {
        if (redPacketHighLight != null) {
            return;
        }
        MainActivity activity = (MainActivity) getHostActivity();
        if (activity != null && getUserVisibleHint() && activity.isShowHomePage()) {
            if (redPacketModel == null) {
                return;
            }
            if (shouldShowRedPacket(redPacketModel)) {
                if (redPacketView != null && redPacketView.getVisibility() == View.VISIBLE) {
                    try {
                        if (redPacketHighLight == null) {
                            redPacketHighLight = new zhy.com.highlight.HighLight(activity)
                                    .autoRemove(true)
                                    .intercept(true);
                        }
                        redPacketHighLight.addHighLight(redPacketView, R.layout.layout_gcw_red_market, new RedPacketTipPosition(), new CircleMaskPainter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            if (redPacketHighLight != null) {
                redPacketHighLight.show();
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public void loadNotPlayUser() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getNotPlayUser(), new SimpleResponseCallback() {

            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleResult((NotPlayUserModel) data, responseInfo);
            }

            public void handleResult(NotPlayUserModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                if (model != null && model.is_user() == 1 && model.is_user_all() == 1) {
                    showNoPlayGuide();
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {

            }
        });
    }

    /**
     * Needs more than two adapter items and a bound holder at position 1, which is highlighted;
     * any earlier guide is removed first. The tip is placed below the row (bottomMargin = height +
     * dy), and the cutout's top moves down 10 dp before its rect is saved for hit testing.
     */
    private void showNoPlayGuide() {
        AppLogger.debug("" + noPlayHighLight);
        MainActivity activity = (MainActivity) getHostActivity();
        if (activity != null && getUserVisibleHint() && activity.isShowHomePage()) {
            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 2) {
                try {
                    if (noPlayHighLight != null && noPlayHighLight.isShowing()) {
                        noPlayHighLight.remove();
                    }
                    noPlayHighLight = null;
                    noPlayHighLight = new zhy.com.highlight.HighLight(activity)
                            .autoRemove(true)
                            .intercept(true);

                    RecyclerView.ViewHolder viewHolder1 = recyclerView.findViewHolderForAdapterPosition(1);
                    if (viewHolder1 == null) return;
                    View view = viewHolder1.itemView;
                    if (view == null) return;
                    noPlayHighLight.addHighLight(view, R.layout.layout_home_play_tips, new zhy.com.highlight.position.OnBaseCallback() {
                        @Override
                        public void getPosition(float dx, float dy, RectF rectF, zhy.com.highlight.HighLight.MarginInfo position) {
                            position.bottomMargin = rectF.height() + dy;
                        }
                    }, new zhy.com.highlight.shape.RectLightShape() {
                        @Override
                        protected void drawShape(Bitmap bitmap, zhy.com.highlight.HighLight.ViewPosInfo info) {
                            info.rectF.top += ScreenUtils2.dpToPx(GlobalApplication.getAppContext(), 10);
                            highlightRect = info.rectF;
                            super.drawShape(bitmap, info);
                        }
                    });
                    noPlayHighLight.show();
                    EventLog.reportEvent2("e_noplay_lead_display");
                    if (noPlayHighLight.getHightLightView() != null) {
                        ObjectAnimator objAnimator;
                        final HightLightView lightView = noPlayHighLight.getHightLightView();
                        // Reaches into the guide view by child index: a RelativeLayout at index 0
                        // holding a LinearLayout whose first child is animated, which depends on
                        // layout_home_play_tips keeping that structure.
                        LinearLayout tipLayout = (LinearLayout) ((RelativeLayout) lightView.getChildAt(0)).getChildAt(0);
                        View childAt = tipLayout.getChildAt(0);

                        if (childAt != null) {
                            float deltaY = ScreenUtils2.dpToPx(GlobalApplication.getAppContext(), 5);
                            deltaY *= 1.0f;
                            // Moves the tip up and down by 5 dp every 500 ms, reversing each time
                            // and without end, until the guide's remove callback cancels it.
                            objAnimator = ObjectAnimator.ofFloat(childAt, View.TRANSLATION_Y, -deltaY, deltaY);
                            objAnimator.setRepeatCount(ValueAnimator.INFINITE);
                            objAnimator.setDuration(500);
                            objAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                            objAnimator.start();
                            final ObjectAnimator finalObjAnimator = objAnimator;
                            noPlayHighLight.setOnRemoveCallback(() -> {
                                cancelAnimator(finalObjAnimator);
                            });
                        }

                        // The touch listener only records the point and returns false so the click
                        // still fires; the click then decides by whether that point falls inside
                        // highlightRect.
                        lightView.setOnTouchListener((v, event) -> {
                            recordTouch(v, event);
                            return false;
                        });
                        lightView.setOnClickListener((v) -> {
                            onNoPlayTipClick(view, v);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void cancelAnimator(ObjectAnimator objAnimator) {
        if (objAnimator != null) {
            objAnimator.cancel();
        }
    }

    private boolean recordTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return false;
    }

    @SensorsDataInstrumented
    private void onNoPlayTipClick(View view, View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        noPlayHighLight.remove();
        if (highlightRect.contains(touchX, touchY)) {
            EventLog.reportEvent2("e_noplay_lead_succeed_click");
            view.callOnClick();
        } else {
            EventLog.reportEvent2("e_noplay_lead_quit_click");
        }
    }

    private float touchX;
    private float touchY;

    /**
     * 将提示放在目标高度的五分之四处
     */
    private static class RedPacketTipPosition extends zhy.com.highlight.position.OnBaseCallback {

        public RedPacketTipPosition() {
        }

        @Override
        public void getPosition(float dx, float dy, RectF rectF, zhy.com.highlight.HighLight.MarginInfo position) {
            position.topMargin = rectF.top + 4 * rectF.height() / 5;
        }
    }

    /**
     * 自定义高亮圆形区域
     */
    public static class CircleMaskPainter extends zhy.com.highlight.shape.BaseLightShape {

        @Override
        protected void resetRectF4Shape(RectF rectF, float dx, float dy) {
            // The rect is shrunk by dx and dy on each side before the circle is sized from it.
            rectF.inset(dx, dy);
        }

        @Override
        protected void drawShape(Bitmap bitmap, zhy.com.highlight.HighLight.ViewPosInfo info) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setAntiAlias(true);
            if (blurRadius > 0) {
                paint.setMaskFilter(new
                        BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
            }
            RectF rectF = info.rectF;
            float cx = rectF.left + rectF.width() / 2;
            float cy = rectF.top + rectF.height() / 2;
            float radius = Math.max(rectF.width(), rectF.height()) * 3 / 5;
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    /**
     * True only when the switch is "1" and the time string differs from the stored preference it
     * is compared with; the time string is saved before returning true. String concatenation turns
     * a null time into "null", which still passes the empty check.
     */
    private boolean shouldShowRedPacket(JinGangModel redPacket) {
        if (!TextUtils.isEmpty(redPacket.getSwitch_redpacket()) && redPacket.getSwitch_redpacket().equals("1")) {
            String activity_date = "" + redPacket.getSwitch_redpacket_time();
            if (!TextUtils.isEmpty(activity_date) && !activity_date.equals(AppPrefs.getZanVideoId(getHostActivity()))) {
                AppPrefs.setRedPacketGuideFlag(getHostActivity(), activity_date);
                AppLogger.info(tag, " showRedPacketGuide true");
                return true;
            }
        }
        AppLogger.info(tag, " showRedPacketGuide false");
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        AppLogger.debug(tag, "MainActivity:onResume:" + isPaused);
        flushExposure();
        reportFeedPop();
    }

    @Override
    public void onPause() {
        // isPaused makes the SendGuard hold reports back and makes isBannerShowing return true, so
        // the banner won't restart autoplay.
        super.onPause();
        isPaused = true;
        AppLogger.debug(tag, "MainActivity:onPause:" + isPaused);
    }

    /**
     * Returns true when paused, when there is no list or when the page is not visible to the user,
     * and otherwise when the first visible position is not 0. setBannerPaused starts autoplay only
     * on false: after scrolling so position 3 is first, this returns true and the banner stays
     * still.
     */
    private boolean isBannerShowing() {
        boolean shouldShow = false;
        if (isPaused || recyclerView == null || !getUserVisibleHint()) {
            shouldShow = true;
            return shouldShow;
        }

        int[] range = visibleItemRange(recyclerView);
        shouldShow = range[0] != 0;

        return shouldShow;
    }

    /**
     * Fire-and-forget click report with no callback; any exception while building it is only
     * printed.
     */
    private void reportTinySong(Recommend recommend) {
        try {
            HashMapReplaceNull<String, Object> hashMapReplaceNull = new HashMapReplaceNull<>();
            hashMapReplaceNull.put("", recommend.id);
            hashMapReplaceNull.put("type", "2");
            hashMapReplaceNull.put("vpara", recommend.type);
            ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getTDLogService().tinySongClick(hashMapReplaceNull), (SimpleResponseCallback) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping always works; starting is allowed only when isBannerShowing returns false.
     */
    public void setBannerPaused(boolean paused) {
        if (banner != null) {
            if (paused) {
                banner.stopAutoPlay();
            } else {
                if (!isBannerShowing()) {
                    banner.startAutoPlay();
                }
            }
        }
    }


    @Override
    public void onUserLogin() { // 用户登录
        refreshAll();
    }

    @Override
    public void onUserLogout() { // 用户注销
        refreshAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(EventRefreshHome e) { // 刷新首页
        AppLogger.info(tag, "");
        pTags = e.p_tags;
        refreshAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(EventMainFrontBack e) {
        AppLogger.info(tag, "");
        refreshAll();
    }

    /**
     * Posted 200 ms later; scrolls to the banner, reloads the first page and reports an auto
     * refresh. Unlike onPullDown it leaves refreshNo and refreshCount as they are.
     */
    private void refreshAll() {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToBanner();
                    refreshData();
                    reportRefresh("auto");
                }
            }, 200);
        }
    }

    /**
     * Builds the slots first, then keeps the last model with id 5 as redPacketModel, after
     * clearing it so a response without that entry removes it. The guide that setupJinGang posts
     * for 200 ms later therefore sees the new model.
     */
    private void loadJinGangList() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getJinGangList(), new SimpleResponseCallback() {

            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleResult((List<JinGangModel>) data, responseInfo);
            }

            public void handleResult(List<JinGangModel> models, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                if (models != null && models.size() > 0) {
                    setupJinGang(models);
                    redPacketModel = null;
                    for (int i = 0; i < models.size(); i++) {
                        if (models.get(i).getId() == 5) {
                            redPacketModel = models.get(i);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                Log.e(tag, "onFailure: ----" + " " + msg);
                if (pullLayout != null) {
                    pullLayout.stopPullBehavior();
                }
            }
        });
    }

    /**
     * Precondition: models is non-empty, since each slot's width is the screen width divided by
     * the model count. offset is half the slot width minus 44 dp: on a 1080 px screen with 5
     * models and density 3, pad_w is 216 and offset (216 - 132) / 2 = 42.
     */
    private void setupJinGang(List<JinGangModel> models) {
        int pad_w = (int) ((float) CommonUtils.getScreenWidth((Context) getActivity()) / models.size());
        int offset = (int) ((pad_w - CommonUtils.dpToPx(getActivity(), 44)) / 2f);
        bubbleContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < jinGangHolders.length; i++) {
            // All six slots are hidden and earlier tips removed first, so a shorter list leaves no
            // old entries showing.
            jinGangHolders[i].container.setVisibility(View.GONE);
            try {
                if (jinGangHolders[i].tip != null) bubbleContainer.removeView(jinGangHolders[i].tip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int w = 0; w < models.size(); w++) {
            if (w < jinGangHolders.length) {
                jinGangHolders[w].container.setVisibility(View.VISIBLE);
                // The slot index is stored as a tag so the shared click code can find its model
                // and tip.
                jinGangHolders[w].container.setTag(R.id.td_tag_id, w);
                if (showBannerBg) {
                    jinGangHolders[w].desc.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                jinGangHolders[w].desc.setText(models.get(w).getIcon_title());
                jinGangHolders[w].pic.setTag(null);
                // GIF icons load at original size with no placeholder; other icons get a
                // placeholder chosen by id.
                if (models.get(w).getIcon_imageurl().endsWith(".gif")) {
                    GlideUtils.displayUrlOriginal(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic);
                } else {
                    switch (models.get(w).getId()) {
                        case GCW_JINGANG_TYPE_CHOICENESS:
                            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic, R.drawable.icon_home_choiceness, R.drawable.icon_home_choiceness);
                            break;
                        case GCW_JINGANG_TYPE_TALENT:
                            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic, R.drawable.icon_home_daren, R.drawable.icon_home_daren);
                            break;
                        case GCW_JINGANG_TYPE_ARENA:
                            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic, R.drawable.icon_home_nova, R.drawable.icon_home_nova);
                            break;
                        case GCW_JINGANG_TYPE_FLOWER:
                            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic, R.drawable.icon_home_flower, R.drawable.icon_home_flower);
                            break;
                        case GCW_JINGANG_TYPE_REDPACKET:
                            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic, R.drawable.icon_home_redpachet, R.drawable.icon_home_redpachet);
                            // The red-packet guide is posted 200 ms later only while the home page
                            // is showing; by then loadJinGangList has set redPacketModel.
                            redPacketView = jinGangHolders[w].container;
                            MainActivity activity = (MainActivity) getHostActivity();
                            if (activity != null && getUserVisibleHint() && activity.isShowHomePage()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRedPacketGuide();
                                    }
                                }, 200);
                            }
                            break;
                        case GCW_JINGANG_TYPE_SONG:
                            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic, R.drawable.icon_home_wuqu, R.drawable.icon_home_wuqu);
                            break;
                        default:
                            GlideUtils.displayUrl(TextFormatUtils.addApiHost(models.get(w).getIcon_imageurl()), jinGangHolders[w].pic);
                            break;
                    }
                }
                jinGangHolders[w].container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (getActivity() == null) {
                            return;
                        }
                        // index comes from the tag set above, so it points into the models list
                        // captured when this listener was made.
                        int index = (Integer) v.getTag(R.id.td_tag_id);
                        AppLogger.info(tag, " jingang index = " + index);
                        // Tapping a slot hides its tip and stores a preference key built from the
                        // model's id and tip_start, so the same tip stays hidden on later loads.
                        if (jinGangHolders[index].tip != null) {
                            jinGangHolders[index].tip.setVisibility(View.GONE);
                            AppPrefs.setHomeJingangTip(getHostActivity(), models.get(index).getId() + models.get(index).getTip_start(), true);
                        }
                        switch (models.get(index).getId()) {
                            case GCW_JINGANG_TYPE_CHOICENESS:
                                EventLog.reportEvent2("e_kingkong_selected");
                                StatUtils.countEvent(getActivity(), "EVENT_KINGKONG_SELECTED");
                                IntentUtils.openChoiceness(getHostActivity(), "");
                                break;
                            case GCW_JINGANG_TYPE_TALENT:
                                EventLog.reportEvent2("e_kingkong_talent");
                                StatUtils.countEvent(getActivity(), "EVENT_KINGKONG_TALENT");
                                IntentUtils.openDanceTeam(getHostActivity());
                                break;
                            case GCW_JINGANG_TYPE_ARENA:
                                EventLog.reportEvent2("e_kingkong_arena");
                                StatUtils.countEvent(getActivity(), "EVENT_KINGKONG_ARENA");
                                IntentUtils.openNovaStage(getHostActivity());
                                break;
                            case GCW_JINGANG_TYPE_FLOWER:
                                EventLog.reportEvent2("e_kingkong_flower");
                                StatUtils.countEvent(getActivity(), "EVENT_KINGKONG_FLOWER");
                                String link = TextFormatUtils.appendPrefixParams(models.get(index).getUrl(), PageTracker.buildPageName(""));
                                ItemTypeInfoModel model = new ItemTypeInfoModel();
                                model.setType("3");
                                model.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
                                model.setId(link);
                                model.setName(models.get(index).getTitle());
                                model.setActivity(getActivity());
                                model.setPic(models.get(index).getPic());
                                model.itemOnclick();
                                break;
                            case GCW_JINGANG_TYPE_REDPACKET:
                                String urlJinGang = TextFormatUtils.appendCommonParams(models.get(index).getUrl(), null);
                                IntentUtils.openWebViewNoCommon(getHostActivity(), true, "", urlJinGang, models.get(index).getPic());
                                StatUtils.countEvent(getHostActivity(), "Event_Recommend_RedPacket_Click");
                                break;
                            case GCW_JINGANG_TYPE_SONG:
                                EventLog.reportEvent2("e_kingkong_music");
                                StatUtils.countEvent(getActivity(), "EVENT_KINGKONG_MUSIC");
                                IntentUtils.openSong(getHostActivity());
                                break;
                            default:
                                break;
                        }

                    }
                });
                // Tips are sized by text length: 1, 2 or 3 characters move the tip 10, 15 or 20 dp
                // left of the slot's right edge minus offset, 7 dp from the top. With pad_w 216,
                // offset 42 and density 3, a 2-character tip in slot 0 gets a left margin of 216 -
                // 42 - 45 = 129 px. Longer tips keep zero margins and no background.
                if (!TextUtils.isEmpty(models.get(w).getTip())) {
                    if (jinGangHolders[w].tip == null) {
                        jinGangHolders[w].tip = new TextView(getActivity());
                    }
                    jinGangHolders[w].tip.setText(models.get(w).getTip());
                    jinGangHolders[w].tip.setTextColor(getActivity().getResources().getColor(R.color.white));
                    jinGangHolders[w].tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    jinGangHolders[w].tip.setGravity(Gravity.CENTER);
                    jinGangHolders[w].tip.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
                    switch (models.get(w).getTip().length()) {
                        case 1:
                            params.setMargins((w + 1) * pad_w - offset - CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 7), 0, 0);
                            jinGangHolders[w].tip.setBackgroundResource(R.drawable.icon_tips_1);
                            break;
                        case 2:
                            params.setMargins((w + 1) * pad_w - offset - CommonUtils.dpToPx(getActivity(), 15), CommonUtils.dpToPx(getActivity(), 7), 0, 0);
                            jinGangHolders[w].tip.setBackgroundResource(R.drawable.icon_tips_2);
                            break;
                        case 3:
                            params.setMargins((w + 1) * pad_w - offset - CommonUtils.dpToPx(getActivity(), 20), CommonUtils.dpToPx(getActivity(), 7), 0, 0);
                            jinGangHolders[w].tip.setBackgroundResource(R.drawable.icon_tips_3);
                            break;
                    }
                    // A tip already dismissed under the same id and tip_start key is added hidden.
                    if (AppPrefs.isHomeJingangTip(getHostActivity(), models.get(w).getId() + models.get(w).getTip_start())) {
                        jinGangHolders[w].tip.setVisibility(View.GONE);
                    } else {
                        jinGangHolders[w].tip.setVisibility(View.VISIBLE);
                    }
                    jinGangHolders[w].tip.setLayoutParams(params);
                    bubbleContainer.addView(jinGangHolders[w].tip);
                }
            }
        }
    }

    /**
     * Views of one shortcut slot; tip is made on demand and added to bubbleContainer, not to the
     * slot.
     */
    static class JinGangHolder {
        RelativeLayout container;
        ImageView pic;
        TextView desc;
        TextView tip;
    }

    /**
     * Nothing is requested when ads are off; the request is made only when the home bottom icon
     * preference is "1", and otherwise the pop is hidden and its ad dropped.
     */
    private void loadFeedPop() {
        if (GlobalApplication.getGlobalApp().isClearAd()) return;
        if ("1".equals(AppPrefs.getHomeBottomIcon(getHostActivity()))) {
            ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getBasicService2().loadHomeFeedPop(), new SimpleResponseCallback() {

                @Override
                public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                    handleResult((AdDataInfo) data, info);
                }

                @Override
                public void onFailure(String msg, int errorCode) throws Exception {
                    popContainer.setVisibility(View.GONE);
                    ((ImageView) popContainer.findViewById(R.id.iv_pop)).setImageResource(0);
                    feedPopAd = null;
                }

                public void handleResult(AdDataInfo model, ResponseCallback.ResponseInfo info) throws Exception {
                    if ((model == null) || TextUtils.isEmpty(model.pic_url)) {
                        popContainer.setVisibility(View.GONE);
                        ((ImageView) popContainer.findViewById(R.id.iv_pop)).setImageResource(0);
                        return;
                    }
                    // The ad is stored before reportFeedPop so its exposure is counted right away
                    // when the page is showing; it is marked with third id 100 and wrapped in a
                    // TDVideoModel for AdImageWrapper to bind at a fixed 100 by 100 dp.
                    feedPopAd = model;
                    reportFeedPop();
                    model.current_third_id = 100;
                    TDVideoModel m = new TDVideoModel();
                    m.setIxdatiaAd(model);
                    m.setAd(model);
                    AdImageWrapper.AdViewConfig adViewConfig = new AdImageWrapper.AdViewConfig();
                    adViewConfig.setFixedSize(true);
                    adViewConfig.setPlaceholder("22");
                    adViewConfig.setWidth(ScreenUtils2.dpToPx(100));
                    adViewConfig.setHeight(ScreenUtils2.dpToPx(100));
                    new AdImageWrapper(getHostActivity(), adViewConfig).bindAd(m, popContainer);
                    popContainer.setVisibility(View.GONE);
                    slideInPop();
                }
            });
        } else {
            popContainer.setVisibility(View.GONE);
            ((ImageView) popContainer.findViewById(R.id.iv_pop)).setImageResource(0);
            feedPopAd = null;
        }
    }

    /**
     * Reports the pop ad only while the page is showing; it runs on load, on each page show and on
     * each resume, so one ad can be reported more than once.
     */
    private void reportFeedPop() {
        if (feedPopAd != null && isShowing) {
            AdReporter.reportExposure(feedPopAd);
            AdStatLog.reportAd("", "", feedPopAd, "");
        }
    }

    @Override
    protected String getPageCode() {
        return "";
    }


}
