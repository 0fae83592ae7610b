/*
 * Hosts the home screen's top section: a header with a search box and a download entry, and a tab
 * strip over a ViewPager whose tabs come from a server tab list. Tab JSON is looked up first in
 * the in-memory DeviceInfo.deviceKey, then in the "CACHE_KEY_HOME_TAB" object cache, then over the
 * network; each path ends in setupTabs, which rebuilds the adapter and the tab views. EventBus
 * events recolour the header and tabs, open searches, and feed hot search words that rotate in the
 * search box on a 5-second timer. The isReady and pendingLoad flags order view creation against
 * lazyLoad so that tab loading starts once, and only after the views are bound.
 */
package com.bokecc.dance.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.StatusBarUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.event.EventHomeBgChange;
import com.bokecc.dance.models.event.EventHomeTabChange;
import com.bokecc.dance.models.event.EventMainFrontBack;
import com.bokecc.dance.models.event.EventSearchHotFeed;
import com.bokecc.dance.models.event.EventSearchHotKeyword;
import com.bokecc.dance.player.manager.VideoPlayerManager;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.LayoutViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.dance.views.StrokeTextView;
import com.bokecc.live.LiveConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.HomeTabInfo;
import com.ixdatia.datasdk.model.LiveRedPoint;
import com.ixdatia.datasdk.model.SearchHotModel;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle callbacks, child-fragment visibility and EventBus handlers all meet here, and many of
 * them share the mutable fields below, so most methods null-check views and the adapter first.
 */
public class HomeFragment extends BaseFragment {

    /**
     * 初始化view标记
     */
    private boolean isReady = false;
    /**
     * 初始化tab标记
     */
    private boolean pendingLoad = false;


    @BindView(R.id.iv_home_download)
    ImageView ivHomeDownload;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.fl_header)
    LinearLayout flHeader;
    @BindView(com.ixdatia.fitness.R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.cl_download)
    ConstraintLayout clDownload;
    @BindView(R.id.v_download_new)
    View vDownloadNew;

    /**
     * Released in onDestroyView; ButterKnife's unbind sets the bound view fields back to null,
     * which is why async callbacks and event handlers test views such as tabs or tvSearch before
     * touching them.
     */
    Unbinder unbinder;
    @BindView(com.ixdatia.fitness.R.id.viewpager)
    LayoutViewPager viewpager;
    @BindView(com.ixdatia.fitness.R.id.tabs)
    PagerSlidingTabStrip tabs;
    @BindView(com.ixdatia.fitness.R.id.fl_tabs)
    FrameLayout flTabs;
    /**
     * Replaced by a new adapter on every setupTabs call, so code that holds the old adapter sees
     * stale tab data.
     */
    private HomeTabPagerAdapter tabAdapter;
    private List<HomeTabInfo> tabInfos;//接口解析结果

    /**
     * Child fragment references; every use checks for null and most also check getUserVisibleHint,
     * so an absent or hidden child is skipped. abHomeDanceFragment is assigned by the adapter's
     * getItem.
     */
    private DiscoverFragment discoverFragment;
    private ABHomeDanceFragment abHomeDanceFragment;
    private MyAttentionFragment myAttentionFragment;
    private CategoryFragment categoryFragment;
    //首页tab id：1关注，11直播，2发现
    private static final int TAB_ID_ATTENTION = 1, TAB_ID_LIVE = 11, TAB_ID_DISCOVER = 2;

    @Override
    protected String getPageCode() {
        return null;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views and click handlers, then marks the fragment ready, which may start tab
     * loading straight away if lazyLoad already ran.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("MainActivity", "HomeFragment:onCreateView");
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        unbinder = ButterKnife.bind(this, view);
        bindClickListeners();//事件统一在初始化的地方绑定
        // Must come after ButterKnife.bind and bindClickListeners: markReady can reach setupTabs
        // synchronously through the in-memory JSON, and that needs the bound viewpager and tabs
        // and the page-change listener.
        markReady();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.applyStatusBarPadding(flHeader);
        viewpager.setOffscreenPageLimit(0);
        applySearchTextColor();//设置搜索框字体颜色
        showDownloadEntry();//下载入口
        // Paired with the unregister in onDestroyView; because onSearchHotKeywordChanged is a
        // sticky subscriber, the last posted keyword event is delivered during this call.
        EventBus.getDefault().register(this);
    }

    /**
     * Trace of the two orders. If lazyLoad runs first, isReady is false, so pendingLoad becomes
     * true and it returns; markReady later clears pendingLoad and calls lazyLoad again, which sets
     * pendingLoad and reaches loadTabCache. If the view is ready first, pendingLoad goes from
     * false to true and loadTabCache runs. In both orders pendingLoad ends up true, so later calls
     * only refresh and report.
     */
    @Override
    protected void lazyLoad() {
        refreshVisibleFragments();

        reportTabShow();//tab曝光上报

        if (isReady) {
            ActionLogger.LogSender.sendPageLog("首页", "0");
        }

        //标记，防止多次初始化
        if (pendingLoad) return;
        pendingLoad = true;

        //创建页面
        if (!isReady) return;
        loadTabCache();
    }

    /**
     * Sends a show or reload signal to each visible child, then to the current pager page when it
     * is a list or web page found in the adapter's cached map.
     */
    private void refreshVisibleFragments() {
        if (myAttentionFragment != null && myAttentionFragment.getUserVisibleHint()) {
            myAttentionFragment.reloadOnShow();
        }
        if (abHomeDanceFragment != null && abHomeDanceFragment.getUserVisibleHint()) {
            abHomeDanceFragment.reportEventShow();
        }
        if (discoverFragment != null && discoverFragment.getUserVisibleHint()) {
            discoverFragment.reportShow();
        }
        if (categoryFragment != null && categoryFragment.getUserVisibleHint()) {
            categoryFragment.sendShowEvent();
        }
        if (viewpager == null || tabAdapter == null) return;
        // Page 0 is excluded here, so only pages at index 1 and above get the cached-fragment
        // report.
        if (viewpager.getCurrentItem() > 0) {
            Fragment fragment = tabAdapter.getCachedFragment(viewpager.getCurrentItem());
            if (fragment != null && fragment instanceof HomeListFragment && fragment.getUserVisibleHint()) {
                ((HomeListFragment) fragment).reportShow();
            }
            if (fragment != null && fragment instanceof WebViewFragment && fragment.getUserVisibleHint()) {
                ((WebViewFragment) fragment).reportShow();
            }
        }
    }

    //是否跳过一次tab曝光上报
    private boolean skipResumeRefresh;
    /**
     * Holds the whole keyword JSON last shown, not one word; a different JSON string resets the
     * rotation index to 0.
     */
    private String lastHotWord;

    /**
     * Restarts the search-word rotation with a fresh 5-second delay, removing any pending post
     * first so that two timers never run at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tvSearch != null && searchRotateRunnable != null) {
            tvSearch.removeCallbacks(searchRotateRunnable);
            tvSearch.postDelayed(searchRotateRunnable, rotateIntervalMs);
        }
        // The threshold here is 1, not 0, so only pages at index 2 and above get the report on
        // resume.
        if (viewpager != null && tabAdapter != null && viewpager.getCurrentItem() > 1) {
            Fragment fragment = tabAdapter.getCachedFragment(viewpager.getCurrentItem());
            if (fragment != null && fragment instanceof HomeListFragment && fragment.getUserVisibleHint()) {
                ((HomeListFragment) fragment).reportShow();
            }
        }
        // setupTabs has just reported the tab exposure and set this flag, so the first resume
        // after it skips reporting once to avoid a double count.
        if (skipResumeRefresh) {
            skipResumeRefresh = false;
        } else {
            reportTabShow();//上报
        }
    }

    /**
     * Restarts the rotation timer and forwards visibility to the current page, looked up in the
     * adapter's map of pages built by getItem.
     */
    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        if (tvSearch != null && searchRotateRunnable != null) {
            tvSearch.removeCallbacks(searchRotateRunnable);
            tvSearch.postDelayed(searchRotateRunnable, rotateIntervalMs);
        }
        if (tabAdapter != null && viewpager != null) {
            Fragment fragment = tabAdapter.getFragment(viewpager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onUserVisible();
            }
        }
    }

    /**
     * Stops the rotation timer and passes the hidden state on to each child that is non-null and
     * visible, then to the current cached list or web page.
     */
    @Override
    protected void onUserInvisible() {
        super.onUserVisible();
        if (tvSearch != null && searchRotateRunnable != null) {
            tvSearch.removeCallbacks(searchRotateRunnable);
        }
        if (abHomeDanceFragment != null && abHomeDanceFragment.getUserVisibleHint()) {
            abHomeDanceFragment.onUserInvisible();
        }
        if (myAttentionFragment != null && myAttentionFragment.getUserVisibleHint()) {
            myAttentionFragment.onUserInvisible();
        }
        if (discoverFragment != null && discoverFragment.getUserVisibleHint()) {
            discoverFragment.onUserInvisible();
        }
        if (categoryFragment != null && categoryFragment.getUserVisibleHint()) {
            categoryFragment.onUserInvisible();
        }
        if (viewpager == null || tabAdapter == null) return;
        if (viewpager.getCurrentItem() > 0) {
            Fragment fragment = tabAdapter.getCachedFragment(viewpager.getCurrentItem());
            if (fragment != null && fragment instanceof HomeListFragment && fragment.getUserVisibleHint()) {
                ((HomeListFragment) fragment).onUserInvisible();
            }
            if (fragment != null && fragment instanceof WebViewFragment && fragment.getUserVisibleHint()) {
                ((WebViewFragment) fragment).onUserInvisible();
            }
        }
    }

    /**
     * Must run after the views are bound; it replays a lazyLoad that arrived too early, as traced
     * at lazyLoad.
     */
    private void markReady() {
        isReady = true;
        //创建了页面开始刷新数据
        if (pendingLoad) {
            pendingLoad = false;
            lazyLoad();
        }
    }

    /**
     * The in-memory JSON path is synchronous on the calling thread; the disk path reads on an
     * RxJava io thread and delivers on the main thread.
     */
    private void loadTabCache() {
        //先用内存中的数据，内存没有数据则开线程读本地缓存
        if (!TextUtils.isEmpty(DeviceInfo.deviceKey)) {
            applyTabJson(DeviceInfo.deviceKey);
        } else {
            Single.fromCallable(() -> readTabCache()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(json -> {
                        // tabs is null once the view is unbound, so a result that arrives after
                        // onDestroyView is dropped.
                        if (tabs != null) onCacheLoaded(json);
                    }, e -> {
                        e.printStackTrace();
                        // A failed read is treated like an empty cache, so the flow falls through
                        // to the network fetch.
                        if (tabs != null) onCacheLoaded(null);
                    });
        }
    }

    //读本地缓存
    private static String readTabCache() throws Exception {
        // Returns the JSON string saved by the cacheTabs methods, or whatever the object cache
        // yields when the key is absent; empty input is handled by onCacheLoaded.
        return ObjectCache.readObject("CACHE_KEY_HOME_TAB");
    }

    /**
     * Non-empty JSON builds the tabs from cache; null or empty means no cache exists yet, so the
     * tab list is fetched from the network.
     */
    private void onCacheLoaded(String json) throws Exception {
        if (!TextUtils.isEmpty(json)) {
            applyTabJson(json);
        } else {
            //首次打开app
            AppLogger.debug("HomeFragment", "用户首次打开");
            fetchTabsFromNetwork();
        }
    }

    //json 转对象，再请求接口刷新缓存
    private void applyTabJson(String json) {
        // Shows the cached tabs at once, then fires a background request whose result only
        // rewrites the caches and does not rebuild the tabs; fresh tabs therefore appear on a
        // later load.
        List<HomeTabInfo> list;
        try {
            list = JsonHelper.getInstance().fromJsonArray(json, HomeTabInfo.class);
            // The raw List cast lets the parsed list pass to setupTabs without a generic
            // conversion.
            setupTabs((List) list);
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing or setup throws, the network fetch builds the tabs instead, and the
            // refresh request below is skipped by the return.
            fetchTabsFromNetwork();
            return;
        }
        // A failure here is silent because the cached tabs are already on screen.
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) getHostActivity(), ApiRequestHelper.getBasicService2().getTabInfo(0), new SimpleResponseCallback() {

            @Override
            public void onSuccess(Object result, ResponseCallback.ResponseInfo response) throws Exception {
                handleTabs((List<HomeTabInfo>) result, response);//刷新缓存
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
            }

            public void handleTabs(List<HomeTabInfo> list, ResponseCallback.ResponseInfo info) throws Exception {
                // Writes the cache on an io thread; AutoDispose ties the job to the activity
                // lifecycle so that it is disposed with it.
                io.reactivex.Completable.fromAction(() -> cacheTabs(list)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.bindLifecycle(HomeFragment.this.getActivity())).subscribe();
            }

            // Updates DeviceInfo.deviceKey before the emptiness check, then saves to the object
            // cache only when the JSON is non-empty.
            private void cacheTabs(List list) throws Exception {
                String json1 = JsonHelper.getInstance().toJson(list);
                DeviceInfo.deviceKey = json1;
                if (!TextUtils.isEmpty(json1)) {
                    ObjectCache.saveObject(json1, "CACHE_KEY_HOME_TAB");
                    AppLogger.debug("HomeFragment", "缓存：CACHE_KEY_HOME_TAB 11:" + Thread.currentThread().getName());
                }
            }
        });
    }

    //更新tab的接口
    private void fetchTabsFromNetwork() {
        // With no network, setupTabs(null) builds the default tabs so that the pager is never left
        // without an adapter.
        if (!NetWorkHelper.isNetworkAvailable((Context) getHostActivity())) {
            setupTabs((List<HomeTabInfo>) null);
            return;
        }
        // Unlike the refresh request in applyTabJson, a success here both builds the tabs and
        // caches them.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getTabInfo(0), new SimpleResponseCallback() {

            @Override
            public void onSuccess(Object result, ResponseCallback.ResponseInfo response) throws Exception {
                handleTabs((List<HomeTabInfo>) result, response);//刷新缓存
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // A failed request also falls back to the default null-list tabs.
                setupTabs((List<HomeTabInfo>) null);
            }

            public void handleTabs(List<HomeTabInfo> list, ResponseCallback.ResponseInfo info) throws Exception {
                // The tabs are shown first, then the same list is serialised and saved off the
                // main thread.
                setupTabs(list);
                io.reactivex.Completable.fromAction(() -> cacheTabs(list)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.bindLifecycle(HomeFragment.this.getActivity())).subscribe();
            }

            private void cacheTabs(List list) throws Exception {
                String json = JsonHelper.getInstance().toJson(list);
                if (!TextUtils.isEmpty(json)) {
                    ObjectCache.saveObject(json, "CACHE_KEY_HOME_TAB");
                    DeviceInfo.deviceKey = json;
                    AppLogger.debug("HomeFragment", "缓存：CACHE_KEY_HOME_TAB 22:" + Thread.currentThread().getName());
                }
            }
        });
    }


    /**
     * Central rebuild: it stores the list, reports exposure, swaps in a new adapter, re-creates
     * the tab views, applies styles and picks the start page. A null list means default tabs,
     * whose titles and type checks fall back to position rules in the adapter.
     */
    private void setupTabs(@Nullable List<HomeTabInfo> tabList) {
        tabInfos = tabList;
        // Stops the next onResume from repeating the exposure report made on the next line.
        skipResumeRefresh = true;
        reportTabShow();
        // Built with the child FragmentManager, so the pages belong to this fragment.
        tabAdapter = new HomeTabPagerAdapter(getChildFragmentManager(), tabInfos);
        //已经布局过时，先把viewpager移除再加回
        if (viewpager.isLayouted()) {
            // Once the pager has been laid out, it is detached and re-attached at the same child
            // index, so its position among its siblings is kept while the new adapter is set.
            ViewGroup parent = (ViewGroup) viewpager.getParent();
            int index = parent.indexOfChild(viewpager);
            parent.removeView(viewpager);
            parent.addView(viewpager, index);
        }
        viewpager.setAdapter(tabAdapter);
        // The customizer supplies each tab's view and its selection styling; it must be set before
        // setViewPager so the strip uses it when it builds the tabs.
        tabs.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup containerView, final int position) {
                View tabView = tabAdapter.createTabView(position);
                tabView.setFocusable(true);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // A tap on the tab already shown scrolls its content to the top, which
                        // requires abHomeDanceFragment to exist; any other tap jumps to that page
                        // without smooth scrolling.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        //当前tab被点击
                        if (abHomeDanceFragment != null && viewpager != null && viewpager.getCurrentItem() == position) {
                            scrollCurrentToTop();//滑到顶
                        } else {
                            viewpager.setCurrentItem(position, false);
                        }
                    }
                });
                // Horizontal padding comes from the strip's setting, and the layout params follow
                // its shouldExpand flag, which styleTabStrip sets to false after this.
                tabView.setPadding(tabs.getTabPaddingLeftRight(), 0, tabs.getTabPaddingLeftRight(), 0);
                containerView.addView(tabView, tabs.getShouldExpand() ? tabs.getExpandedTabLayoutParams() : tabs.getDefaultTabLayoutParams());
            }

            @Override
            public void onTabSelectChanged(View tabView, boolean isSelected) {
                // Called by the strip whenever a tab's selection changes.
                styleTabView(tabView, isSelected);
            }

        });
        // Binding the strip to the pager creates the tab views through the customizer above.
        tabs.setViewPager(viewpager);
        styleTabStrip();
        if (tabList != null) {
            // Stops at the first tab whose id is TAB_ID_LIVE, so the red-point query is sent at
            // most once per rebuild.
            for (HomeTabInfo homeTabInfo : tabList) {
                if (homeTabInfo.id == TAB_ID_LIVE) {
                    checkLiveRedPoint();
                    break;
                }
            }
            // Only the first tab marked selected == 1 becomes current; with none marked, the pager
            // stays at its default item.
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).selected == 1) {
                    viewpager.setCurrentItem(i, false);
                    if (tabList.get(i).id == TAB_ID_ATTENTION) {
                        if (myAttentionFragment != null && myAttentionFragment.getUserVisibleHint()) {
                            myAttentionFragment.lazyLoad();
                        }
                    }
                    break;
                }
            }
        } else {
            // With no list, the pager is asked for item 1, which the title fallback labels as the
            // recommend tab.
            viewpager.setCurrentItem(1, false);
        }
    }

    /**
     * The last live red point accepted for display; onPageSelected reads its time to record that
     * the dot was seen.
     */
    private LiveRedPoint liveRedPoint = null;

    /**
     * Asks the live service whether the live tab should show a dot; a failure leaves the tabs
     * unchanged.
     */
    private void checkLiveRedPoint() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getLiveService().queryLiveRedPoint().toObservable(), new SimpleResponseCallback() {

            @Override
            public void onSuccess(Object result, ResponseCallback.ResponseInfo response) throws Exception {
                handleLiveRedPoint((LiveRedPoint) result, response);
            }

            @Override
            public void onFailure(String msg, int code) {

            }

            public void handleLiveRedPoint(LiveRedPoint point, ResponseCallback.ResponseInfo info) {
                // Skips the query result when isLiveTabDotHidden says so, for example when the
                // live tab is already current or its dot is already visible.
                if (isLiveTabDotHidden()) return;
                // Shows the dot only when the server sets show to 1 and the point's time differs
                // from the last recorded time, so a point that has already been seen does not show
                // again.
                if (point == null || point.getShow() != 1 || point.getTime() == LiveConfig.getLastRedPointShowTime())
                    return;
                liveRedPoint = point;
                // Uses the tabInfos of the moment the response arrives, which can differ from the
                // list that triggered the query if the tabs were rebuilt in between.
                for (int i = 0; i < tabInfos.size(); i++) {
                    if (tabInfos.get(i).id == TAB_ID_LIVE) {//直播tab显示小红点
                        View vNew = tabs.getTabAt(i).findViewById(R.id.tv_new);
                        vNew.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //tab曝光上报
    private void reportTabShow() {
        // Fires one counting event for each tab whose cid matches one of the three listed values;
        // other tabs report nothing, and a null or empty list reports nothing.
        if (tabInfos == null || tabInfos.isEmpty()) return;
        for (int i = 0; i < tabInfos.size(); i++) {
            int cid = tabInfos.get(i).cid;
            if (cid == 80100) {
                StatUtils.countEvent(getHostActivity(), "EVENT_HOME_YANGSHENG_SHOW");
            } else if (cid == 80300) {
                StatUtils.countEvent(getHostActivity(), "EVENT_HOME_MEISHI_SHOW");
            } else if (cid == 80200) {
                StatUtils.countEvent(getHostActivity(), "EVENT_HOME_JIANSHEN_SHOW");
            }
        }
    }

    /**
     * Resets the text to the normal colour and a regular typeface first, so a tab that loses
     * selection drops its bold; a selected tab then turns bold in the selected colour.
     */
    private void styleTabView(View tabView, boolean isSelected) {
        TextView tvTabText = tabView.findViewById(R.id.tv_tab_text);
        if (tvTabText != null) {
            tvTabText.setTextColor(tabs.getTextColor());
            tvTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (isSelected) {
                tvTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTabText.setTextColor(tabs.getSelectedTextColor());
            }
        }
    }

    /**
     * Sizes are given in dp and converted to pixels; for example a 2 dp indicator at density 3.0
     * becomes 6 px.
     */
    private void styleTabStrip() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabs.setShouldExpand(false);
        tabs.setDividerColor(getResources().getColor(R.color.transparent));
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm));
        tabs.setTextIsBold(true);
        tabs.setIndicatorColor(getResources().getColor(R.color.c_ff9800));
        tabs.setSelectedTextColor(getResources().getColor(R.color.c_333333));
        tabs.setTextColorResource(R.color.c_5b5b5b);
        tabs.setTabBackground(0);
        // Half the screen width: on a 1080 px screen the offset is 540 px, so the strip scrolls to
        // keep the selected tab near the middle.
        int scrollOffset = (int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f);
        tabs.setScrollOffset(scrollOffset);
    }

    //下载
    private void showDownloadEntry() {
        // Shows the entry, reports its exposure, and then checks whether the new-marker should
        // appear.
        clDownload.setVisibility(View.VISIBLE);
        ivHomeDownload.setVisibility(View.VISIBLE);
        EventLog.reportEvent2("e_home_download_view");//下载入口曝光上报
        checkDownloadNewDot();
    }

    //查询状态为1、0的下载任务，有结果时显示下载入口的new标记
    public void checkDownloadNewDot() {
        // Returns early when the view is unbound, the entry is hidden, or the marker is already
        // showing, so repeat calls send no extra queries.
        if (clDownload == null) return;
        if (clDownload.getVisibility() == View.GONE) return;
        if (vDownloadNew.getVisibility() == View.VISIBLE) return;
        // Loads tasks in states 1 and 0 and handles the result on the main thread; errors are only
        // printed.
        AppComponents.getDownloader()
                .loadTasks(new int[]{1, 0})
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())//主线程
                .subscribe(items -> {
                    if (vDownloadNew != null) showDownloadNewDot(items);
                }, Throwable::printStackTrace);
    }

    /**
     * Stays hidden when there are no tasks or when the preference records that the entry was
     * clicked before, so once clicked, the marker does not come back while that preference is
     * true.
     */
    private void showDownloadNewDot(List items) throws Exception {
        if (items == null || items.isEmpty() || AppPrefs.isHomeDownloadRed(getHostActivity()))
            return;
        vDownloadNew.setVisibility(View.VISIBLE);
        ((ConstraintLayout.LayoutParams) vDownloadNew.getLayoutParams()).topMargin = ScreenUtils2.dpToPx(8.0f);
        // Forces a new layout pass so the 8 dp top margin set on the line above takes effect.
        vDownloadNew.requestLayout();
    }

    // 点击事件
    private void bindClickListeners() {
        // Opens the download page, hides the marker and stores the clicked flag, so
        // checkDownloadNewDot will not show the marker again.
        clDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (getActivity() == null) {
                    return;
                }
                IntentUtils.openMyDownload(getHostActivity(), "M068");
                if (vDownloadNew.getVisibility() == View.VISIBLE) {
                    vDownloadNew.setVisibility(View.GONE);
                }
                AppPrefs.setHomeDownloadRed(getHostActivity(), true);
                EventLog.reportEvent2("e_home_download_click");
                // Blocks the view from taking another click for 800 ms.
                MiscUtils.preventRepeatClick(view, 800);
            }
        });
        // Opens search with b false, which reports source "2"; the feed event path passes its own
        // source instead.
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (getActivity() == null) {
                    return;
                }
                openSearch(false);//搜索入口点击事件
                MiscUtils.preventRepeatClick(v, 800);

            }
        });
        // Recolours the header and tabs while swiping, using the colour pushed by
        // EventHomeBgChange, and handles live-dot, statistics and video release when a page is
        // selected.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Without an EventHomeBgChange, or after EventHomeTabChange clears the flag,
                // swiping leaves the colours alone.
                if (!useEventColors) return;
                ArgbEvaluator argbEvaluator = new ArgbEvaluator();
                int endColor = ContextCompat.getColor(getHostActivity(), R.color.c_ff9800);
                int toTabsColor = ContextCompat.getColor(getHostActivity(), R.color.white);
                int startColor = endColor;
                int startTabsColor = toTabsColor;
                //当前位置的颜色
                try {
                    // The discover page uses highlightColor for both the header and the tabs; any
                    // other page uses orange for the header and white for the tabs.
                    startColor = tabAdapter.isDiscoverPosition(position) ? highlightColor : endColor;
                    startTabsColor = tabAdapter.isDiscoverPosition(position) ? highlightColor : toTabsColor;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //下一个位置的颜色
                try {
                    if (tabInfos != null) {
                        // The target page is the next one, clamped at the last index; with 3 tabs,
                        // position 2 stays 2, so the colour holds steady past the end.
                        position = position + 1 < tabInfos.size() ? position + 1 : position;
                    }
                    endColor = tabAdapter.isDiscoverPosition(position) ? highlightColor : endColor;
                    toTabsColor = tabAdapter.isDiscoverPosition(position) ? highlightColor : toTabsColor;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Linear ARGB blend by positionOffset; for example, from discover at 0.25
                    // towards a plain page, the colour is a quarter of the way from highlightColor
                    // to the default.
                    int headerColor = (int) argbEvaluator.evaluate(positionOffset, startColor, endColor);
                    int tabsColor = (int) argbEvaluator.evaluate(positionOffset, startTabsColor, toTabsColor);
                    // Brings the tab container above its siblings so the blended background is
                    // drawn on top.
                    flTabs.bringToFront();
                    flHeader.setBackgroundColor(headerColor);
                    flTabs.setBackgroundColor(tabsColor);
                    // Pauses the home banner while swiping and gives it the tab colour so that it
                    // matches the strip.
                    if (abHomeDanceFragment != null) {
                        abHomeDanceFragment.setBannerPaused(true);
                        abHomeDanceFragment.setBannerBg(tabsColor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //选中首页tab
            @Override
            public void onPageSelected(int position) {
                // The discover page gets white text and indicator on the highlight background;
                // every other page restores the default palette.
                if (useEventColors) {
                    if (!tabAdapter.isDiscoverPosition(position)) {
                        tabs.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.c_5b5b5b));
                        tabs.setIndicatorColor(ContextCompat.getColor(getHostActivity(), R.color.c_ff9800));
                        tabs.setSelectedTextColor(ContextCompat.getColor(getHostActivity(), R.color.c_333333));
                    } else {
                        tabs.setTextColor(Color.WHITE);
                        tabs.setIndicatorColor(Color.WHITE);
                        tabs.setSelectedTextColor(Color.WHITE);
                    }
                }
                // Throws if position is outside tabInfos; with null tabInfos the live check is
                // skipped.
                HomeTabInfo tabInfo = tabInfos != null ? tabInfos.get(position) : null;
                if (tabInfo != null && tabInfo.id == TAB_ID_LIVE) {//直播tab
                    // Entering the live tab while its dot is visible records the point's time,
                    // which checkLiveRedPoint then uses to keep that point hidden.
                    if (liveRedPoint != null && liveRedPoint.getShow() == 1) {
                        if (tabs.getTabAt(position).findViewById(R.id.tv_new).getVisibility() == View.VISIBLE) {
                            LiveConfig.setLastRedPointShowTime(liveRedPoint.getTime());
                        }
                    }
                }
                // Any selected tab loses its dot.
                hideTabDot(position);
                // 处理埋点
                if (tabAdapter.isH5Tab(position) && tabAdapter.isSpecialTab10(position)) {
                    StatUtils.countEvent(getActivity(), "EVENT_HOME_TAB_SHUGEGE");
                }
                // Lets a single outside listener react to page changes; it is set through
                // setTabSelectListener.
                if (tabSelectListener != null) {
                    tabSelectListener.onPageChanged();
                }

                // Every page except discover releases all video players on selection.
                if (!tabAdapter.isDiscoverPosition(position)) {
                    VideoPlayerManager.releaseAll();
                }
                if (tabAdapter.isH5Tab(position) && tabAdapter.isTab30(position)) {
                    EventLog.reportEventWithSource("e_bangdan_button_click", "1");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //搜索
    public void openSearch(boolean b) {
        // Uses the raw hot word stored in the search view's tag, not its displayed text, which
        // carries a prefix and quotes; with no tag, the keyword is the empty string.
        StatUtils.countEvent(getHostActivity(), "EVENT_XBGCW_HOME_SEARCH");
        String keyword;
        if (tvSearch.getTag() != null) {
            keyword = (String) tvSearch.getTag();
        } else {
            keyword = "";
        }
        EventLog.reportEventWithSource("e_feed_search_button_click", b ? "1" : "2");
        ActionLogger.LogSender.sendKeywordLog("frame", keyword, "0");
        IntentUtils.openSearchHot(getHostActivity(), keyword, searchHotModels);
    }

    /**
     * Shows the dot on the tab at the adapter's first index unless isCurrentTabDotHidden rules it
     * out; any error is only printed.
     */
    public void showHotTabDot() {
        try {
            if (isCurrentTabDotHidden()) return;
            View vHot = tabs.getTabAt(tabAdapter.getFirstIndex()).findViewById(R.id.tv_new);
            vHot.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes the tab at position exists and holds a tv_new view; the callers pass positions taken
     * from the pager.
     */
    public void hideTabDot(int position) {
        View tabDot = tabs.getTabAt(position).findViewById(R.id.tv_new);//小icon
        tabDot.setVisibility(View.GONE);
    }

    /**
     * Returns true when the dot should not be shown: the adapter, pager or strip is missing, the
     * current page is the attention tab, the dot view is absent, or it is already visible. An
     * exception returns false, which allows showing.
     */
    public boolean isCurrentTabDotHidden() {
        try {
            return (tabAdapter == null
                    || viewpager == null
                    || tabs == null
                    || tabAdapter.isAttentionPosition(viewpager.getCurrentItem())
                    || tabs.getTabAt(tabAdapter.getFirstIndex()).findViewById(R.id.tv_new) == null
                    || tabs.getTabAt(tabAdapter.getFirstIndex()).findViewById(R.id.tv_new).getVisibility() == View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same rule as isCurrentTabDotHidden but for the live tab, using the adapter's second index
     * and isLivePosition; exceptions from either also return false.
     */
    public boolean isLiveTabDotHidden() {
        try {
            return (tabAdapter == null
                    || viewpager == null
                    || tabs == null
                    || tabAdapter.isLivePosition(viewpager.getCurrentItem())
                    || tabs.getTabAt(tabAdapter.getSecondIndex()).findViewById(R.id.tv_new) == null
                    || tabs.getTabAt(tabAdapter.getSecondIndex()).findViewById(R.id.tv_new).getVisibility() == View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //选择第一个tab
    public void selectFirstTab() {
        // Jumps without animation; does nothing before the adapter exists.
        if (tabAdapter == null || viewpager == null) return;
        viewpager.setCurrentItem(tabAdapter.getFirstIndex(), false);
    }

    /**
     * An id with no match gives -1 from findPositionById, which is passed on to setCurrentItem
     * unchanged.
     */
    public void selectTabById(int tabId) {
        if (tabAdapter == null || viewpager == null || tabId == -1) return;
        int position = tabAdapter.findPositionById(tabId);
        //改变位置
        viewpager.setCurrentItem(position, false);
    }

    /**
     * Reloads the home feed (after login, logout or a refresh broadcast).
     */
    public void refreshData() {
        if (abHomeDanceFragment != null) {
            abHomeDanceFragment.refreshData();
        }
    }

    /**
     * Asks the attention feed to refresh, passing true; it has no effect while that fragment
     * reference is null.
     */
    public void refreshMyAttention() {
        if (myAttentionFragment != null) {
            myAttentionFragment.refresh(true);
        }
    }

    /**
     * Passes a follow change to both feeds: the attention list reloads its state and the home feed
     * updates the UI for that uid.
     */
    public void onFollowChanged(String uid) {
        if (myAttentionFragment != null) {
            myAttentionFragment.onFollowSuccess();
        }
        if (abHomeDanceFragment != null) {
            abHomeDanceFragment.onFollowUI(uid);
        }
    }

    /**
     * Mirror of onFollowChanged for an unfollow of the given uid.
     */
    public void onUnFollowChanged(String uid) {
        if (myAttentionFragment != null) {
            myAttentionFragment.onFollowCancel();
        }
        if (abHomeDanceFragment != null) {
            abHomeDanceFragment.onUnFollowUI(uid);
        }
    }


    /**
     * Checks the visible children in a fixed order and stops at the first visible one; only when
     * none of the three is visible does it fall back to the current cached list or web page.
     */
    public void scrollCurrentToTop() {
        if (myAttentionFragment != null && myAttentionFragment.getUserVisibleHint()) {
            myAttentionFragment.scrollToTop();
            return;
        }
        if (abHomeDanceFragment != null && abHomeDanceFragment.getUserVisibleHint()) {
            abHomeDanceFragment.finishRefreshDelayed();
            return;
        }
        if (discoverFragment != null && discoverFragment.getUserVisibleHint()) {
            discoverFragment.scrollToTop();
            return;
        }
        if (viewpager == null || tabAdapter == null) return;
        Fragment cachedFragment = tabAdapter.getCachedFragment(viewpager.getCurrentItem());
        if (cachedFragment != null && cachedFragment instanceof HomeListFragment) {
            ((HomeListFragment) cachedFragment).backToTop();
        }
        if (cachedFragment != null && cachedFragment instanceof WebViewFragment) {
            ((WebViewFragment) cachedFragment).scrollToTop();
        }
    }

    /**
     * Background colour used for the discover page, replaced by each EventHomeBgChange; starts as
     * orange, the same colour as the default header.
     */
    private int highlightColor = Color.parseColor("#ff9800");
    /**
     * Set by EventHomeBgChange and cleared by EventHomeTabChange; decides whether page changes
     * recolour the header and tabs.
     */
    private boolean useEventColors = false;

    /**
     * Stores the colour and turns on event colouring even when the views are not ready, so later
     * swipes use it; it repaints right away only when the current page is discover.
     */
    @Subscribe
    public void changeBackground(EventHomeBgChange eventHomeBgChange) {
        highlightColor = eventHomeBgChange.color;
        useEventColors = true;
        if (flHeader == null || tabs == null || tabAdapter == null || viewpager == null)
            return;
        if (tabAdapter.isDiscoverTab(viewpager.getCurrentItem())) {
            // Brings the pager above its siblings, the reverse of onPageScrolled, which raises the
            // tab container.
            viewpager.bringToFront();
            flHeader.setBackgroundColor(highlightColor);
            flTabs.setBackgroundColor(highlightColor);
            tabs.setTextColor(Color.WHITE);
            tabs.setIndicatorColor(Color.WHITE);
            tabs.setSelectedTextColor(Color.WHITE);
        }
    }

    /**
     * Turns off event colouring and, on the discover page, restores the default palette; it
     * returns early when the text colour is already the default, so repeated events cause no
     * redraw.
     */
    @Subscribe
    public void changeText(EventHomeTabChange eventHomeTabChange) {
        useEventColors = false;
        if (flHeader == null || tabs == null || tabAdapter == null || viewpager == null)
            return;
        if (tabAdapter.isDiscoverTab(viewpager.getCurrentItem())) {
            int color = ContextCompat.getColor(getHostActivity(), R.color.c_5b5b5b);
            if (tabs.getTextColor() == color) return;
            flHeader.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.c_ff9800));
            flTabs.setBackgroundColor(Color.WHITE);
            tabs.setTextColor(color);
            tabs.setIndicatorColor(ContextCompat.getColor(getHostActivity(), R.color.c_ff9800));
            tabs.setSelectedTextColor(ContextCompat.getColor(getHostActivity(), R.color.c_333333));
        }
    }

    /**
     * Only one listener is held; each set call replaces the previous one, and null turns the
     * callback off.
     */
    private TabSelectListener tabSelectListener;

    public interface TabSelectListener {
        void onPageChanged();
    }

    public void setTabSelectListener(TabSelectListener listener) {
        tabSelectListener = listener;
    }

    /**
     * Opens the hot search page straight from a feed word; the boolean tells the callee whether
     * the word is non-empty, and "feed" and "M011" go along as fixed source tags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSearchHotFeed(EventSearchHotFeed event) {
        //判断搜索词是否为空
        boolean b = !TextUtils.isEmpty(event.getWord());
        int position = event.getPosition();
        IntentUtils.openSearchHotDirect(getHostActivity(), event.getWord(), searchHotModels, b, "feed", "M011",position);
    }


    /**
     * Hot words shown in the search box, rebuilt in the order of searchHotModels on each keyword
     * event.
     */
    private List<String> searchWords = new ArrayList<>();
    /**
     * Passed to the search screens so they can show the same hot list.
     */
    private List<SearchHotModel> searchHotModels = new ArrayList<>();
    /**
     * Index of the word now shown; rotateSearchHint advances it modulo the list size.
     */
    private int searchWordIndex = 0;

    /**
     * Sticky, so it also fires during register with the last keyword event; the isAdded check
     * drops events that arrive while the fragment is detached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSearchHotKeywordChanged(EventSearchHotKeyword eventSearchHotKeyword) {
        if (!isAdded()) {
            AppLogger.info("HomeFragment", "HomeFragment 没加载");
            return;
        } else {
            AppLogger.info("HomeFragment", "HomeFragment 已加载");
        }
        // The words are read from the saved preference JSON, not from the event, which only acts
        // as a trigger.
        String searchTopKeyword = AppPrefs.getSearchTopKeyword(getHostActivity());
        try {
            if (!TextUtils.isEmpty(searchTopKeyword)) {
                Gson gson = new Gson();
                List<SearchHotModel> list = gson.fromJson(searchTopKeyword, new TypeToken<List<SearchHotModel>>() {
                }.getType());
                // An empty or null parse keeps the previous words and rotation state.
                if (list == null || list.isEmpty()) return;
                searchHotModels = list;
                if (searchHotModels.size() > 0) {
                    searchWords.clear();
                    for (SearchHotModel model : searchHotModels) {
                        searchWords.add(model.getWord());
                    }
                    if (tvSearch != null && searchWords != null && searchWords.size() > 0) {
                        // The index restarts only when the JSON differs from the last one shown,
                        // so a repeat event keeps the rotation where it was.
                        if (TextUtils.isEmpty(lastHotWord) || !searchTopKeyword.equals(lastHotWord)) {
                            searchWordIndex = 0;
                            lastHotWord = searchTopKeyword;
                        }
                        showSearchHint(searchWords.get(searchWordIndex));
                    }
                    if (searchWords != null && searchWords.size() > 0 && tvSearch != null) {
                        if (searchWordIndex >= searchWords.size()) {
                            searchWordIndex = 0;
                        }
                        String keyword = searchWords.get(searchWordIndex);
                        if (!TextUtils.isEmpty(keyword)) {
                            showSearchHint(keyword);
                        }
                        // A single word is shown without rotation; two or more restart the
                        // 5-second timer.
                        if (searchWords.size() > 1) {
                            tvSearch.removeCallbacks(searchRotateRunnable);
                            tvSearch.postDelayed(searchRotateRunnable, rotateIntervalMs);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On return to the foreground, re-reports the download entry's exposure, but only when this
     * fragment is visible and the entry is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(EventMainFrontBack eventMainFrontBack) {
        AppLogger.info("HomeFragment", "首页重回前台");
        if (!getUserVisibleHint()) return;
        if (clDownload.getVisibility() == View.VISIBLE) {
            EventLog.reportEvent2("e_home_download_view");//下载入口曝光，从后台切回到前台
        }
    }

    /**
     * Sets the search text colour once at view creation; showSearchHint changes only the text.
     */
    private void applySearchTextColor() {
        if (tvSearch == null) return;
        tvSearch.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.c_333333));
    }

    /**
     * Shows the word inside a fixed prefix and curly quotes and keeps the bare word in the tag,
     * which openSearch reads back.
     */
    private void showSearchHint(String title) {
        if (tvSearch == null) return;
        StringBuffer sb = new StringBuffer();
        sb.append("大家都在搜").append("“").append(title).append("”");
        tvSearch.setText(sb.toString());
        tvSearch.setTag(title);
    }

    /**
     * Stops the rotation while paused; onResume posts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tvSearch != null && searchRotateRunnable != null) {
            tvSearch.removeCallbacks(searchRotateRunnable);
        }
        AppLogger.debug("HomeFragment", "onPause");
    }

    /**
     * Delay between word changes, in milliseconds: 5000, one change every 5 seconds.
     */
    private final int rotateIntervalMs = 5000;
    /**
     * Each run removes any other pending copy of itself, then rotates; rotateSearchHint posts it
     * again, forming a loop that only removeCallbacks in onPause, onUserInvisible or the restart
     * paths breaks.
     */
    private Runnable searchRotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvSearch != null) {
                tvSearch.removeCallbacks(searchRotateRunnable);
                rotateSearchHint();
            }
        }
    };

    //搜索框热词轮播：上移淡出后换词，再从下方淡入
    private void rotateSearchHint() {
        // Advances to the next word, slides the text up and fades it to half opacity over 500 ms,
        // then on completion swaps in the word and slides it back from below to full opacity.
        if (!isAdded() || tvSearch == null) return;
        if (searchWords == null || searchWords.size() == 0) return;
        // 30 dp in pixels; at density 3.0 this gives 90, and the integer expression 90 / 3 * 2
        // gives a 60 px slide distance.
        int finalY = ScreenUtils2.dip2px(getHostActivity(), 30f);
        searchWordIndex++;
        // Wraps around the list: with 3 words, index 2 becomes 3, then 3 % 3 = 0.
        searchWordIndex = searchWordIndex % searchWords.size();
        PropertyValuesHolder Y = PropertyValuesHolder.ofFloat("translationY", 0, -(finalY / 3 * 2));
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(tvSearch, Y, alpha);
        anim.setDuration(500).start();
        // The second half runs only if the fragment is still attached and the index is still
        // within the current word list, which can change while the animation plays.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    if (!isAdded() || tvSearch == null) return;
                    if (searchWordIndex >= searchWords.size()) {
                        return;
                    }
                    String keyword = searchWords.get(searchWordIndex);
                    showSearchHint(keyword);
                    PropertyValuesHolder alphaFinish = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f);
                    PropertyValuesHolder YFinish = PropertyValuesHolder.ofFloat("translationY", finalY / 3 * 2, 0);
                    ObjectAnimator.ofPropertyValuesHolder(tvSearch, alphaFinish, YFinish)
                            .setDuration(500).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("HomeFragment", "onAnimationEnd: ", e);
                }
            }
        });
        // Schedules the next rotation 5 seconds from now, independent of the 1000 ms the two
        // animations take.
        tvSearch.removeCallbacks(searchRotateRunnable);
        tvSearch.postDelayed(searchRotateRunnable, rotateIntervalMs);
    }

    /**
     * Unbinding nulls the view fields and unregistering stops event delivery; both undo the setup
     * done in onCreateView and onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner adapter that reads and writes the outer fragment's state: getItem assigns
     * abHomeDanceFragment, and the type checks read this adapter's own tabInfos copy.
     */
    class HomeTabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages created by getItem, keyed by position; getFragment reads from it.
         */
        ArrayMap<Integer, Fragment> fragments = new ArrayMap<>();
        int lastPosition = -1;
        int currentPosition;
        int firstIndex;
        int secondIndex;
        List<HomeTabInfo> tabInfos;
        /**
         * Read by getCachedFragment; while empty, every lookup returns null.
         */
        ArrayMap<Integer, Fragment> cachedFragments;

        public HomeTabPagerAdapter(FragmentManager fm, List<HomeTabInfo> tabInfoList) {
            super(fm);
            tabInfos = tabInfoList;
            cachedFragments = new ArrayMap<>();
        }

        /**
         * Creates a new ABHomeDanceFragment whatever the position, stores it in the outer field
         * and in the position map, and records the position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            abHomeDanceFragment = com.bokecc.dance.fragment.ABHomeDanceFragment.newInstance();//首页
            fragment = abHomeDanceFragment;
            currentPosition = position;
            fragments.put(position,fragment);
            return fragment;
        }

        /**
         * Returns null when the map is empty or holds nothing for the position.
         */
        public Fragment getCachedFragment(int position) {
            if (!cachedFragments.isEmpty()) {
                return cachedFragments.get(position);
            }
            return null;
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        /**
         * Uses the server name when there is one; otherwise position 1 gives "推荐" and any other
         * position gives "关注". A non-null list with too few items throws.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            //获取title
            return (tabInfos != null && !TextUtils.isEmpty(tabInfos.get(position).name)) ? tabInfos.get(position).name :
                    (position == 1 ? "推荐" : "关注");
        }

        /**
         * Reports a single page, so the pager holds one page whatever the size of tabInfos.
         */
        @Override
        public int getCount() {
            return 1;
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page when the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * With a list, the check is by tab id and throws for an out-of-range position; with no
         * list, it falls back to position 0.
         */
        private boolean isAttentionTab(int position) {
            return tabInfos != null && tabInfos.get(position) != null ? tabInfos.get(position).id == TAB_ID_ATTENTION : position == 0;
        }

        /**
         * The no-list fallback is position 0, the same as the attention check, so both report true
         * for position 0 in the default layout.
         */
        private boolean isLiveTab(int position) {
            return tabInfos != null && tabInfos.get(position) != null ? tabInfos.get(position).id == TAB_ID_LIVE : position == 0;
        }

        private boolean isDiscoverTab(int position) {
            return tabInfos != null && tabInfos.get(position) != null ? tabInfos.get(position).id == TAB_ID_DISCOVER : position == 1;
        }

        private boolean isH5Tab(int position) {
            return tabInfos != null && tabInfos.get(position) != null && tabInfos.get(position).is_h5 == 1;
        }

        private boolean isSpecialTab10(int position) {
            return tabInfos != null && tabInfos.get(position) != null && tabInfos.get(position).id == 10;
        }

        private boolean isTab30(int position) {
            return tabInfos != null && tabInfos.get(position) != null && tabInfos.get(position).id == 30;
        }

        /**
         * Wraps isDiscoverTab so an out-of-range position returns false instead of throwing; the
         * scroll and selection handlers rely on this.
         */
        public boolean isDiscoverPosition(int position) {
            try {
                return isDiscoverTab(position);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public boolean isAttentionPosition(int position) {
            try {
                return isAttentionTab(position);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Unlike the wrappers above, this does not catch exceptions; its caller isLiveTabDotHidden
         * catches them.
         */
        public boolean isLivePosition(int position) {
            return isLiveTab(position);
        }

        public int getFirstIndex() {
            return firstIndex;
        }

        public int getSecondIndex() {
            return secondIndex;
        }

        //根据ID查找对应的位置
        public int findPositionById(int tabId) {
            // Scans in list order and returns the first tab with the id, or -1 when none matches.
            if (tabId == -1) return -1;
            for (int i = 0; i < tabInfos.size(); i++) {
                if (tabInfos.get(i).id == tabId) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Inflates a tab with a plain text view and a stroke text view and shows exactly one of
         * them: the plain one when no colour is configured, the stroke one otherwise.
         */
        public View createTabView(int position) {
            View tabView = LayoutInflater.from(getHostActivity()).inflate(R.layout.home_top_tab_view, null);
            TextView tvTabText = tabView.findViewById(R.id.tv_tab_text);
            StrokeTextView tvTabStrokeText = tabView.findViewById(R.id.tv_tab_stroke_text);
            String color = getTabColor(position);
            tvTabText.setVisibility(View.VISIBLE);
            tvTabStrokeText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(color)) {
                tvTabText.setText(getPageTitle(position));
            } else {//有配置颜色时用描边文字显示
                tvTabText.setVisibility(View.GONE);
                tvTabStrokeText.setVisibility(View.VISIBLE);
                tvTabStrokeText.setText(getPageTitle(position));
                // Color.parseColor throws on a malformed string; then the stroke text stays
                // visible with its title but keeps its default colour and stroke.
                try {
                    tvTabStrokeText.setTextColor(Color.parseColor(color.trim()));
                    tvTabStrokeText.setStrokeColor(Color.WHITE);
                    tvTabStrokeText.setStrokeWidth(5f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return tabView;
        }

        /**
         * Returns the tab's configured colour string, or null when there is no list; the emptiness
         * check happens in createTabView.
         */
        private String getTabColor(int position) {
            if (tabInfos != null) {
                return tabInfos.get(position).color;
            }
            return null;
        }

    }

}
