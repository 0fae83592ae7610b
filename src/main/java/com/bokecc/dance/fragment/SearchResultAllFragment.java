/*
 * Shows the combined search result page: a RecyclerView whose header holds filter tags, user cards
 * and a hot/new tab switch, followed by a paged video feed for each tab. requestSearch sends one
 * request at a time, and its callback passes the result through applyTags and applyDarenCards,
 * then through applyEmptyResult or applyVideos. The hot tab (tabType 1) and the other tab each
 * keep their own list, page, position and refresh counters. Scrolling pages the feed at the
 * bottom, moves the tag view between the header and an overlay frame, and reports related-search
 * rows when idle. An ExposureManager bound to the list reports ads, impressions and video views
 * using the fragment's current fields.
 */
package com.bokecc.dance.fragment;

import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SearchResultSingleAdapter;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.rxbusevent.ClickSearchTabE;
import com.bokecc.dance.models.rxbusevent.ClickSearchTopTagE;
import com.bokecc.dance.player.views.CatchedLinearLayoutManager;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.model.SearchAllModel;
import com.ixdatia.datasdk.model.SearchAllResult;
import com.ixdatia.datasdk.model.SearchHotModel;
import com.ixdatia.datasdk.model.SearchSelectTagModel;
import com.ixdatia.datasdk.model.SearchUserModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.exposure.listener.ExposureListener;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.request.RequestUtils;
import com.ixdatia.liblog.video.ExposureData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the adapter's ExposureInfoProvider: onGet builds the module, page and refresh
 * data from the fragment's fields at the moment it is called.
 */
public class SearchResultAllFragment extends BaseFragment implements ExposureInfoProvider {
    /**
     * Bound by ButterKnife in onCreateView and released by the unbinder in onDestroyView, so it is
     * only usable between those two calls.
     */
    @BindView(com.ixdatia.fitness.R.id.recycler_view)
    RecyclerView mRvResult;
    /**
     * Overlay frame that holds the tag view while it is pinned; it is visible only while it has
     * that child.
     */
    @BindView(R.id.fl_float_tags)
    FrameLayout mFlFloatTags;
    /**
     * The header's fl_select_tags frame, cached by findFloatTagsView. While it is null,
     * updateFloatTags looks the frame up again in the header on each scroll.
     */
    FrameLayout selectTagsContainer;
    private SearchResultSingleAdapter adapter;
    private FollowBroadcastReceiver followReceiver;
    /**
     * pageReady and pendingLoad form a handshake: the first load runs only once onCreateView has
     * set pageReady and lazyLoad has asked for it, in either order.
     */
    private boolean pageReady = false;
    private boolean pendingLoad = false;
    /**
     * Single-flight guard: set when a request starts and cleared in both the success and failure
     * callbacks, so bottom hits during a request are dropped.
     */
    private boolean requesting = false;
    /**
     * Ensures tags are applied once per reset; resetAndSearch clears it, while searchKeyword keeps
     * it so the tag list survives a filter change.
     */
    private boolean tagsLoaded = false;
    /**
     * Set by applyEmptyResult when a page comes back with no videos, and cleared by applyVideos.
     * While set, onBottom asks for no more pages on that tab.
     */
    private boolean hotLoadingEnd;
    private boolean newLoadingEnd;
    /**
     * Recomputed on every scroll by updateFloatTags; restoreScroll reads it to keep the tag bar in
     * place after page 1 is replaced.
     */
    private boolean floatTagsPinned = false;
    /**
     * Set by resetAndSearch so that the next first page jumps to the top instead of restoring the
     * pinned offset.
     */
    private boolean needScrollToTop = false;

    private String searchKey;
    private String fModule;
    /**
     * hotPage and newPage are the next page to request; each resets to 1 and rises by one after
     * each non-empty page.
     */
    private int hotPage = 1;
    private int tabType = 1;
    private int hotRefreshNo = 1;
    private int newRefreshNo = 1;
    /**
     * Initialised from hotRefreshNo's starting value only; afterwards it is reassigned on tab
     * selection, in resetAndSearch and in the exposure params listener.
     */
    private int refreshNo = hotRefreshNo;
    private int newPage = 1;
    /**
     * Running 1-based positions across pages. They are written into each item and carry on from
     * page to page until a reset.
     */
    private int hotPosition = 1;
    private int newPosition = 1;
    /**
     * Minimum visible height a related-search row needs before it counts as seen. It is measured
     * once from the first row found and stays 0 until then.
     */
    private int relatedOffset = 0;
    /**
     * rg_hot_new 到达顶部时头部的偏移量，用于判断标签置顶和恢复滚动位置
     */
    private int floatTagsOffset = 0;
    /**
     * 计算上述偏移量时附加的间距（10dp）
     */
    private int floatTagOffsetPx = 0;

    /**
     * Exposure parameter fields; none is changed outside the tab listener and resetAndSearch,
     * which both set cModule to an empty string.
     */
    private String cPage = "";
    private String cModule = "";
    private String clientModule = "null";
    /**
     * Optional tag filter sent as dance_name; an empty value leaves it out of the request.
     */
    private String danceName = "";
    Unbinder unbinder;
    /**
     * Chips shown in the header. Index 0 is always the synthetic "all" entry added by applyTags
     * whenever tags exist.
     */
    List<SearchSelectTagModel> tagModels = new ArrayList<>();
    List<SearchUserModel> darenCards = new ArrayList<>();
    List<TDVideoModel> hotVideos = new ArrayList<>();
    List<TDVideoModel> newVideos = new ArrayList<>();

    /**
     * The three values are stored in the arguments Bundle and read back in onCreate, so they
     * survive the fragment being recreated.
     */
    public static SearchResultAllFragment newInstance(String key, String clientModule, String fModule) {
        SearchResultAllFragment bindFragment = new SearchResultAllFragment();
        Bundle args = new Bundle();
        args.putString("search_key", key);
        args.putString("client_module", clientModule);
        args.putString("f_module", fModule);
        bindFragment.setArguments(args);
        return bindFragment;
    }

    /**
     * The follow receiver is registered here against the host activity, so the fragment must
     * already be attached. onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchKey = getArguments().getString("search_key");
            clientModule = getArguments().getString("client_module");
            fModule = getArguments().getString("f_module");
        }
        registerFollowReceiver();
    }

    /**
     * Order matters: initList creates the adapter and layout manager before onPageVisible may
     * start a request, and before initExposure registers the manager on mRvResult with that
     * adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        initList();
        onPageVisible();
        initExposure();
        bindRxEvents();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFollowReceiver();
    }

    /**
     * Sets up paging, idle exposure checks and tag pinning on scroll, then the adapter, the layout
     * manager and the tab switch listener.
     */
    private void initList() {
        // Extra gap added to floatTagsOffset. For example, 10dp is 30px at density 3.
        floatTagOffsetPx = ScreenUtils2.dpToPx(10.0f);
        mRvResult.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (tabType == 1) {
                    if (!hotLoadingEnd) {
                        requestSearch();
                        hotRefreshNo++;
                    }
                } else {
                    if (!newLoadingEnd) {
                        requestSearch();
                        newRefreshNo++;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Related-search exposure is only measured once scrolling stops, so rows flung
                // past are not counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportRelatedExposure(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateFloatTags(recyclerView);
            }
        });
        mRvResult.setItemAnimator(null);
        adapter = new SearchResultSingleAdapter(getHostActivity(), clientModule);
        adapter.setExposureProvider(this);
        adapter.setPageKey(searchKey);
        mRvResult.setAdapter(adapter);
        CatchedLinearLayoutManager layoutManager = new CatchedLinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        mRvResult.setLayoutManager(layoutManager);
        // pos 1 selects the hot list; any other value selects the new list. Each switch logs a
        // click event whose p_type differs by tab.
        adapter.setTabSelectListener(new SearchResultSingleAdapter.TabSelectListener() {
            @Override
            public void onSelected(int pos) {
                tabType = pos;
                if (tabType == 1) {
                    cModule = "";
                    refreshNo = hotRefreshNo;
                    StatUtils.countEvent(getHostActivity(), "EVENT_SEARCH_RESULT_VIDEO_HOT");
                    HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                    params.put("event_id", "e_search_result_page_tab_click");
                    params.put("p_type", "1-1");
                    params.put("p_key", getSearchKey());
                    EventLog.sendEvent(params);
                    adapter.setVideos(hotVideos);
                } else {
                    cModule = "";
                    refreshNo = newRefreshNo;
                    StatUtils.countEvent(getHostActivity(), "EVENT_SEARCH_RESULT_VIDEO_NEW");
                    HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                    params.put("event_id", "e_search_result_page_tab_click");
                    params.put("p_type", "1-2");
                    params.put("p_key", getSearchKey());
                    EventLog.sendEvent(params);
                    // The new tab loads lazily: its first page is fetched on the first switch,
                    // because requestSearch reads tabType and newPage, which are now 2 and 1.
                    if (newVideos.size() == 0) {
                        requestSearch();
                    } else {
                        adapter.setVideos(newVideos);
                    }
                }
            }
        });
    }

    /**
     * 更新悬浮标签的置顶状态：当标签原本位置滑出顶部 (top <= -selectTagsHeight) 时，
     * 将该标签移到 fl_float_tags 中覆盖显示，实现滑到顶置顶
     */
    private void updateFloatTags(RecyclerView recyclerView) {
        // Cleared on each pass; it is set again below only when the header has scrolled past
        // floatTagsOffset, or has left the screen.
        floatTagsPinned = false;

        // With no tags, any tag view still held in the overlay is handed back to the cached header
        // container and the overlay is hidden.
        if (tagModels == null || tagModels.isEmpty()) {
            if (selectTagsContainer != null && mFlFloatTags.getChildCount() > 0 && mFlFloatTags.getChildAt(0) != null) {
                View successView = mFlFloatTags.getChildAt(0);
                mFlFloatTags.removeAllViews();
                mFlFloatTags.setVisibility(View.GONE);
                selectTagsContainer.addView(successView);
            }
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Item 0 is the header; this returns null once the header has been recycled off screen.
        View header = layoutManager.findViewByPosition(0);
        FrameLayout tagsContainer = selectTagsContainer;
        int tagsHeight = 0;

        if (header != null) {
            if (tagsContainer == null) {
                tagsContainer = header.findViewById(R.id.fl_select_tags);
            }
            // tagsHeight is the tag frame's top inside the header. Pinning starts once the header
            // has scrolled up by at least that much. For example, with a frame top of 300, a
            // header top of -300 pins the tags and -299 does not.
            if (tagsContainer != null) tagsHeight = tagsContainer.getTop();
            // 计算 rg_hot_new 需要上移的距离
            View rgHotNew = header.findViewById(R.id.rg_hot_new);
            if (rgHotNew != null) {
                int rgTop = rgHotNew.getTop();
                // For example, an rg_hot_new top of 400px with a 30px gap gives -370, so a header
                // top of -370 or less counts as pinned.
                floatTagsOffset = -rgTop + floatTagOffsetPx;
            }
        }

        // The header is still on screen: the tag view moves between header and overlay depending
        // on how far the header has scrolled.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            if (header != null && tagsHeight != 0 && header.getTop() <= -tagsHeight) {
                if (tagsContainer != null && tagsContainer.getChildCount() > 0 && tagsContainer.getChildAt(0) != null) {
                    View successView = tagsContainer.getChildAt(0);
                    tagsContainer.removeView(successView);
                    mFlFloatTags.setVisibility(View.VISIBLE);
                    mFlFloatTags.addView(successView, 0);
                }
            } else {
                // The header is back below the threshold, so the overlay's view is returned to the
                // header frame and the overlay is hidden.
                if (tagsContainer != null && mFlFloatTags.getChildCount() > 0 && mFlFloatTags.getChildAt(0) != null) {
                    View successView = mFlFloatTags.getChildAt(0);
                    mFlFloatTags.removeAllViews();
                    mFlFloatTags.setVisibility(View.GONE);
                    tagsContainer.addView(successView);
                }
            }
            if (header != null && floatTagsOffset != 0 && header.getTop() <= floatTagsOffset) {
                floatTagsPinned = true;
            }
        } else if (layoutManager.findFirstVisibleItemPosition() > 0) {
            floatTagsPinned = true;
            if (tagsContainer != null && tagsContainer.getChildCount() > 0 && tagsContainer.getChildAt(0) != null) {
                View successView = tagsContainer.getChildAt(0);
                tagsContainer.removeView(successView);
                mFlFloatTags.setVisibility(View.VISIBLE);
                mFlFloatTags.addView(successView, 0);
            }
        }
    }

    /**
     * Both subscriptions are disposed automatically on destroy; tab clicks are taken only when the
     * event's from value is 1.
     */
    private void bindRxEvents() {
        RxBus.getInstance().toFlowable(ClickSearchTabE.class)
                .filter(SearchResultAllFragment::isFromSearchTab)
                .as(AutoDisposeUtils.autoDisposeOnDestroy(this))
                .subscribe(this::onSearchTabClick);
        RxBus.getInstance().toFlowable(ClickSearchTopTagE.class)
                .as(AutoDisposeUtils.autoDisposeOnDestroy(this))
                .subscribe(this::onSearchTopTagClick);
    }

    private static boolean isFromSearchTab(ClickSearchTabE e) throws Exception {
        return e.getFrom() == 1;
    }

    /**
     * Selects the tab in the adapter and jumps to the list top.
     */
    private void onSearchTabClick(ClickSearchTabE e) throws Exception {
        if (adapter != null) {
            adapter.setSelectedTab(e.getPos());
        }
        if (mRvResult != null) {
            mRvResult.scrollToPosition(0);
        }
    }

    /**
     * A top tag click re-runs the search with the word as the dance_name filter, then logs the
     * filter click with its position.
     */
    private void onSearchTopTagClick(ClickSearchTopTagE e) throws Exception {
        searchKeyword(e.getWord());
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", "e_search_result_page_filter_click");
        params.put("p_content", e.getWord());
        params.put("p_position", e.getPos());
        params.put("p_key", getSearchKey());
        EventLog.sendEvent(params);
    }

    /**
     * Adapter positions are one ahead of list indices because of the header row. For example,
     * visible adapter positions 0..4 give a first of -1, clamped to 0, and a last of 3, so list
     * indices 0..3 are checked. The scan stops at the first index past the current tab's list.
     */
    public void reportRelatedExposure(RecyclerView recyclerView) {
        CatchedLinearLayoutManager mLayoutManager = (CatchedLinearLayoutManager) recyclerView.getLayoutManager();
        int first = (mLayoutManager.findFirstVisibleItemPosition() - 1);
        int last = (mLayoutManager.findLastVisibleItemPosition() - 1);
        first = first < 0 ? 0 : first;
        last = last < 0 ? 0 : last;

        for (int i = first; i <= last; i++) {
            try {
                TDVideoModel videoModel;
                if (tabType == 1) {
                    if (hotVideos.isEmpty() || hotVideos.size() <= i) return;
                    videoModel = hotVideos.get(i);
                } else {
                    if (newVideos.isEmpty() || newVideos.size() <= i) return;
                    videoModel = newVideos.get(i);
                }
                // Only related-search rows (type 10003, built in applyVideos) are checked, and
                // each row is reported at most once because isRelatedReport is then set.
                if (videoModel.getItem_type() == 10003 && !videoModel.isRelatedReport) {
                    View view = mLayoutManager.findViewByPosition(i + 1);
                    if (relatedOffset == 0) {
                        RecyclerView rv_guess_sug = view.findViewById(R.id.rv_guess_sug);
                        if (rv_guess_sug != null) {
                            View item1 = rv_guess_sug.getChildAt(0);
                            if (item1 != null) {
                                // The distance from the row's top to the bottom of its first
                                // suggestion. For example, a list top of 40 plus an item top of 0
                                // and a height of 60 gives 100, so more than 100px of the row must
                                // be visible.
                                relatedOffset = item1.getHeight() + item1.getTop() + rv_guess_sug.getTop();
                            }
                        }
                    }
                    Rect rect = new Rect();
                    view.getLocalVisibleRect(rect);
                    // getLocalVisibleRect yields the row's on-screen part, so bottom minus top is
                    // its visible height.
                    if ((rect.bottom - rect.top) > relatedOffset) {
                        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                        params.put("event_id", "e_search_result_page_related_view");
                        params.put("p_position", videoModel.getPosition());
                        params.put("p_key", getSearchKey());
                        EventLog.sendEvent(params);
                        videoModel.isRelatedReport = true;
                    }
                }
            } catch (Exception e) {
                // Any failure on a row ends this pass; rows not yet reported are checked again on
                // the next idle state.
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Restarts the search from page 1 on the hot tab. The new list and the user cards are cleared
     * here, while the hot list is replaced when page 1 arrives.
     */
    public void resetAndSearch() {
        ActionLogger.LogSender.logAction("");

        darenCards.clear();
        newVideos.clear();
        hotPage = 1;
        newPage = 1;
        hotPosition = 1;
        newPosition = 1;
        hotRefreshNo = 1;
        newRefreshNo = 1;
        // needScrollToTop lets restoreScroll put the list at the top once the first page lands,
        // after the immediate scroll below.
        needScrollToTop = true;
        scrollToTop();
        floatTagsPinned = false;
        danceName = "";
        if (adapter != null) {
            adapter.setSortType(1);
        }
        if (tabType == 2) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        tabType = 1;
        if (adapter != null) {
            adapter.setSelectedTab(0);
        }
        cModule = "";
        refreshNo = hotRefreshNo;
        hotLoadingEnd = false;
        newLoadingEnd = false;
        // Cleared so applyTags rebuilds the tag chips from the coming first page.
        tagsLoaded = false;
        requestSearch();
    }

    /**
     * Keeps the current tab and tag list but restarts both tabs' paging, so the current tab's list
     * is replaced by the filtered first page.
     */
    public void searchKeyword(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String selectTagName = "";
        if (!TextUtils.equals("", key)) {
            selectTagName = key;
        }
        hotPage = 1;
        newPage = 1;
        hotPosition = 1;
        newPosition = 1;

        hotRefreshNo = 1;
        newRefreshNo = 1;

        hotLoadingEnd = false;
        newLoadingEnd = false;
        danceName = selectTagName;
        requestSearch();
    }

    /**
     * Returns at once while a request is in flight. The page comes from the current tab, and
     * dance_name is sent only when a filter is set.
     */
    private void requestSearch() {
        if (requesting) return;
        requesting = true;

        String key = searchKey;
        int page = (tabType == 1) ? hotPage : newPage;

        HashMapReplaceNull<String, Object> requestMap = new HashMapReplaceNull<>();
        requestMap.put("key", key);
        requestMap.put("page", page);
        requestMap.put("type", tabType);
        requestMap.put("source", "");
        requestMap.put("client_module", clientModule);
        requestMap.put("strategy", "new_teach");

        requestMap.put("entry", 1);
        if (!TextUtils.isEmpty(danceName)) requestMap.put("dance_name", danceName);

        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getSearch(requestMap), new SimpleResponseCallback<SearchAllResult>() {
            @Override
            public void onSuccess(SearchAllResult result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                requesting = false;
                // Tags and user cards are applied before the empty check, so the header still
                // updates when a search returns no videos.
                if (result != null && result.getResult() != null) {
                    applyTags(result.getResult());
                    applyDarenCards(result.getResult());
                }
                if (result == null || result.getResult() == null || result.getResult().getVideo().size() <= 0) {
                    applyEmptyResult();
                    return;
                }
                applyVideos(result.getResult().getVideo(), result.getResult().getRelated_search());
            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception {
                // On failure no counters move, so the next bottom hit asks for the same page
                // again.
                requesting = false;
                ToastUtil.getInstance().showToast5(message);
            }
        });
    }

    /**
     * Runs only for the first hot page and only once per reset; later pages and new-tab pages
     * leave the chips alone.
     */
    private void applyTags(SearchAllModel model) {
        if (tagsLoaded) return;
        if (hotPage != 1 || tabType != 1) return;

        tagsLoaded = true;
        if (model.getTags() != null && !model.getTags().isEmpty()) {
            tagModels.clear();
            // The synthetic "all" chip has an empty key and starts selected, ahead of the server
            // tags.
            SearchSelectTagModel all = new SearchSelectTagModel();
            all.setKey("");
            all.setSelected(true);
            tagModels.add(all);
            tagModels.addAll(model.getTags());
            // RecyclerView 布局完成后查找标签容器并上报筛选曝光
            if (mRvResult != null) {
                // Delayed by 100 ms so the header has been laid out before its tag frame is looked
                // up and the filter exposure is logged.
                mRvResult.postDelayed(this::onFilterExposed, 100);
            }
        } else {
            // An empty tag list makes updateFloatTags return the overlay's view to the header and
            // hide the overlay.
            tagModels.clear();
        }
        if (adapter != null) {
            adapter.setSelectTags(tagModels);
        }
    }

    private void onFilterExposed() {
        findFloatTagsView();
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("event_id", "e_search_result_page_filter_exposure");
        params.put("p_key", getSearchKey());
        EventLog.sendEvent(params);
    }

    /**
     * Caches the header's tag frame only while the header is on screen; otherwise the previous
     * value is kept.
     */
    private void findFloatTagsView() {
        if (mRvResult == null) return;
        LinearLayoutManager lm = (LinearLayoutManager) mRvResult.getLayoutManager();
        if (lm == null) return;
        View header = lm.findViewByPosition(0);
        if (header != null) {
            selectTagsContainer = (FrameLayout) header.findViewById(R.id.fl_select_tags);
        }
    }

    private void bindSearchKeyword() {
        if (adapter != null) {
            adapter.logUserExposure(getSearchKey());
        }
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Runs only while hotPage is 1. A non-empty null_title switches clientModule to "rec", which
     * later requests and the adapter channel then use.
     */
    private void applyDarenCards(SearchAllModel model) {
        if (hotPage != 1) return;
        if (!TextUtils.isEmpty(model.getNull_title())) {
            clientModule = "rec";
            adapter.setChannel(clientModule);
        }
        if (model.getDaren_data_card() != null && !model.getDaren_data_card().isEmpty()) {
            darenCards.clear();
            darenCards.addAll(model.getDaren_data_card());
            refreshDarenAdapter();
            bindSearchKeyword();
        } else {
            darenCards.clear();
            refreshDarenAdapter();
        }
        if (adapter != null) {
            adapter.setEmptyHint(model.getNull_title());
        }
    }

    /**
     * Marks the current tab exhausted. On page 1 its list is cleared and shown empty; on later
     * pages the rows already shown stay.
     */
    private void applyEmptyResult() {
        if (tabType == 1) {
            hotLoadingEnd = true;
            if (hotPage == 1) {
                hotVideos.clear();
                adapter.setSource("", clientModule);
                adapter.setVideos(hotVideos);
            }
        } else {
            newLoadingEnd = true;
            if (newPage == 1) {
                newVideos.clear();
                adapter.setSource("", clientModule);
                adapter.setVideos(newVideos);
            }
        }
    }

    /**
     * Converts and numbers each video, then adds a type-10003 row holding the related suggestions.
     * For example, hot page 2 with hotPosition 11, 10 videos and suggestions gives positions 11 to
     * 20, then 21 for the row, leaving hotPosition at 22.
     */
    private void applyVideos(List<VideoModel> videoModels, List<SearchHotModel> relatedSug) {
        if (tabType == 1) {
            if (hotPage == 1) {
                hotVideos.clear();
            }
            int lastPos = hotVideos.size();
            List<TDVideoModel> videos = new ArrayList<>();
            for (int i = 0; i < videoModels.size(); i++) {
                TDVideoModel item = TDVideoModel.convertFromNet(videoModels.get(i));
                // Items of type 7 are dropped while the app's clear-ad flag is on, and they use up
                // no position number.
                if (!(GlobalApplication.getGlobalApp().isClearAd() && item.getItem_type() == 7)) {
                    item.page = Integer.toString(hotPage);
                    item.position = Integer.toString(hotPosition++);
                    hotVideos.add(item);
                    videos.add(item);
                }
            }
            if (relatedSug != null && !relatedSug.isEmpty()) {
                TDVideoModel model = new TDVideoModel();
                model.setItem_type(10003);
                model.page = Integer.toString(hotPage);
                model.position = Integer.toString(hotPosition++);
                model.searchSugModels = relatedSug;
                hotVideos.add(model);
                videos.add(model);
            }
            int count = videos.size();
            // Page 1 replaces the whole list, loads feed ads, restores scroll and schedules an
            // exposure check. Later pages only insert the new range.
            if (hotPage == 1) {
                adapter.setSource("", clientModule);
                adapter.setVideos(hotVideos);
                FeedAdLoader.loadFeedAds(mRvResult, videos, hotVideos, adapter.refreshHeader());
                restoreScroll();
                scheduleExposureCheck();
            } else {
                // The insert starts after the existing items, offset by adapter.refreshHeader().
                // For example, 20 items, a return value of 1 and 11 new items give
                // notifyItemRangeInserted(21, 11).
                adapter.notifyItemRangeInserted(lastPos + adapter.refreshHeader(), count);
                FeedAdLoader.loadFeedAds(mRvResult, videos, hotVideos, adapter.refreshHeader());
            }
            hotLoadingEnd = false;
            // The page advances only after a non-empty result, so an empty result leaves the page
            // number where it was.
            hotPage++;
        } else {
            if (newPage == 1) {
                newVideos.clear();
            }
            int lastPos = newVideos.size();
            List<TDVideoModel> videos = new ArrayList<>();
            for (int i = 0; i < videoModels.size(); i++) {
                TDVideoModel item = TDVideoModel.convertFromNet(videoModels.get(i));
                item.page = Integer.toString(newPage);
                item.position = Integer.toString(newPosition++);
                newVideos.add(item);
                videos.add(item);
            }
            if (relatedSug != null && !relatedSug.isEmpty()) {
                TDVideoModel model = new TDVideoModel();
                model.setItem_type(10003);
                model.page = Integer.toString(hotPage);
                model.position = Integer.toString(hotPosition++);
                model.searchSugModels = relatedSug;
                newVideos.add(model);
                videos.add(model);
            }
            int count = videos.size();
            if (newPage == 1) {
                adapter.setVideos(newVideos);
                restoreScroll();
                scheduleExposureCheck();
            } else {
                adapter.notifyItemRangeInserted(lastPos + adapter.refreshHeader(), count);
            }
            newLoadingEnd = false;
            newPage++;
        }
        // Stores the first returned video's name in app preferences.
        if (videoModels.size() > 0) {
            String title = videoModels.get(0).getName();
            AppPrefs.setBaiduAdSearchResultFirst(getHostActivity(), title);
        }
    }

    /**
     * Runs after page 1 replaces the list. After a reset it jumps to the top; otherwise, if the
     * tags were pinned, it scrolls the header back to floatTagsOffset so the tag bar stays where
     * the user left it.
     */
    private void restoreScroll() {
        if (needScrollToTop) {
            CatchedLinearLayoutManager lm = (CatchedLinearLayoutManager) mRvResult.getLayoutManager();
            lm.scrollToPositionWithOffset(0, 0);
            needScrollToTop = false;
        } else if (floatTagsPinned) {
            // 使用 scrollToPositionWithOffset 精确还原滚动位置
            ((CatchedLinearLayoutManager) mRvResult.getLayoutManager())
                    .scrollToPositionWithOffset(0, floatTagsOffset);
        }
    }

    private void refreshDarenAdapter() {
        adapter.setUsers(darenCards);
    }

    /**
     * Called from onCreateView. If lazyLoad already asked for data before the view existed, it
     * clears the flag and calls lazyLoad again, which now loads.
     */
    private void onPageVisible() {
        pageReady = true;
        if (pendingLoad) {
            pendingLoad = false;
            lazyLoad();
        }
    }

    /**
     * The first call sets pendingLoad and loads if the view is ready. Later calls, while
     * pendingLoad is still set, only log the user-card exposure and do not refetch.
     */
    @Override
    protected void lazyLoad() {
        if (pendingLoad) {
            ActionLogger.LogSender.logAction("");
            if (adapter != null) {
                adapter.logUserExposure(getSearchKey());
            }
            return;
        }
        pendingLoad = true;
        if (!pageReady) return;
        loadWithNetworkCheck();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * When offline, pendingLoad is cleared so that the next lazyLoad call tries again, and a
     * network error toast appears after 500 ms.
     */
    private void loadWithNetworkCheck() {
        if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
            resetAndSearch();
        } else {
            pendingLoad = false;
            new Handler().postDelayed(new NetworkErrorRunnable(), 500);
        }
    }

    /**
     * Static, so the delayed toast holds no reference to the fragment.
     */
    private static class NetworkErrorRunnable implements Runnable {
        @Override
        public void run() {
            ToastUtil.getInstance().showToast5("网络连接失败!请检查网络是否打开");
        }
    }

    /**
     * Any exception from the layout manager is printed and ignored.
     */
    public void scrollToTop() {
        try {
            if (mRvResult != null && mRvResult.getLayoutManager() != null) {
                ((CatchedLinearLayoutManager) mRvResult.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHidden() {
    }

    /**
     * Switches to a new keyword and source module, clears the adapter's empty hint, then restarts
     * through resetAndSearch.
     */
    public void updateSearchParams(String key, String clientModule, String f_module) {
        hotPage = 1;
        newPage = 1;
        searchKey = key;
        this.clientModule = clientModule;
        this.fModule = f_module;
        if (adapter != null) {
            adapter.setChannel(this.clientModule);
            adapter.setPageKey(searchKey);
            adapter.setEmptyHint("");
        }
        resetAndSearch();
    }

    /**
     * Reads refreshNo as last set by a tab switch, a reset or the exposure params listener.
     */
    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder()
                .setCModule(cModule)
                .setCPage(cPage)
                .setFModule(fModule)
                .setRefreshNo(Integer.toString(refreshNo))
                .build();
    }

    /**
     * Follow and unfollow broadcasts set the adapter's follow state; the uid passed in is not
     * used.
     */
    private void registerFollowReceiver() {

        // 关注 / 取消关注广播监听
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        getActivity().registerReceiver(followReceiver, filter);
        followReceiver.setListener(new FollowBroadcastReceiver.FollowListener() {
            @Override
            public void onFollow(String uid) {
                if (adapter != null) adapter.setFollowState(true);
            }
            @Override
            public void onUnfollow(String uid) {
                if (adapter != null) adapter.setFollowState(false);
            }
            @Override
            public void onLoginFollow() {
            }
        });
    }

    /**
     * Pairs with the registration in onCreate.
     */
    private void unregisterFollowReceiver() {
        if (followReceiver != null) getActivity().unregisterReceiver(followReceiver);
    }

    // === Exposure ===
    private void initExposure() {
        // The attach listener is disabled, so visible items are reported when reportVisible is
        // called from scheduleExposureCheck, besides what the manager tracks itself.
        exposureHelper = new ExposureManager();
        exposureHelper.setAttachListenerEnabled(false);
        exposureHelper.putParam("source", "")
                .putParam("c_page", cPage);
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                // refreshNo is recomputed from the current tab each time params are built, so
                // reports carry that tab's counter.
                refreshNo = (tabType == 1) ? hotRefreshNo : newRefreshNo;
                params.put("refreshno", Integer.toString(refreshNo));
                params.put("type", Integer.toString(tabType));
                params.put("key", getSearchKey());
                params.put("client_module", clientModule);
                params.put("c_module", cModule);
                params.put("f_module", fModule);
            }
        });
        // Two exposure positions are registered: 7 handles ad items and 14 handles batched
        // impressions.
        exposureHelper.addPosition(7);
        exposureHelper.addPosition(14);
        exposureHelper.setListener(new ExposureListener() {
            @Override
            public void onExposed(int position, List<ExposureItem> exposureList) {
                if (position == 7) {
                    for (ExposureItem e : exposureList) {
                        // Only video items carrying an ad are reported. Ads whose source is 1 go
                        // through AdReporter and the stat log; other ads are logged with their
                        // third-party id, URL and title. Each ad's target URL is tracked as a
                        // view.
                        if (e instanceof TDVideoModel && ((TDVideoModel) e).getAd() != null) {
                            TDVideoModel model = (TDVideoModel) e;
                            HashMap<String, String> _p = new HashMap<String, String>() {{
                                put("p_source", "");
                            }};
                            if (model.getAd().ad_source == 1) {
                                AdReporter.reportExposure(model.getAd());
                                AdStatLog.reportAdWithUrlExtras("", "", model.getAd(), model.position, "", "", _p);
                            } else if (model.getAd() != null) {
                                AdStatLog.reportAdWithUrlExtras("", "" + model.getAd().current_third_id, model.getAd(), model.position, model.getAd().ad_url, model.getAd().ad_title, _p);
                            }
                            TdLogTracker.reportView(model.getAd().target_url);
                        }
                    }
                } else if (position == 14) {
                    reportImpressions(exposureList);
                }
            }

            // Appends each exposed item's fields to parallel strings in the same order. A missing
            // special topic adds an empty id so that the fields stay aligned by index.
            private void reportImpressions(List<ExposureItem> exposureList) {
                StringBuffer objectIds = new StringBuffer();
                StringBuffer requestTokens = new StringBuffer();
                StringBuffer recInfos = new StringBuffer();
                StringBuffer showRanks = new StringBuffer();
                StringBuffer posRanks = new StringBuffer();
                for (ExposureItem e : exposureList) {
                    if (e instanceof TDVideoModel) {
                        TDVideoModel feedModel = (TDVideoModel) e;
                        RequestUtils.appendParam(objectIds, feedModel.getSpecial_topic() != null ? feedModel.getSpecial_topic().getId() : "");
                        RequestUtils.appendParam(showRanks, feedModel.getShowRank());
                        RequestUtils.appendParam(posRanks, feedModel.getPosrank());
                        RequestUtils.appendParam(requestTokens, feedModel.getRToken());
                        RequestUtils.appendParam(recInfos, feedModel.getRecinfo());
                    }
                }
                new ReportParams.Builder()
                        .setObjectId(objectIds.toString())
                        .setRequestToken(requestTokens.toString())
                        .setRecInfo(recInfos.toString())
                        .setShowRank(showRanks.toString())
                        .setPosRank(posRanks.toString())
                        .setType("1")
                        .setModuleName(cModule)
                        .setRefreshNo(Integer.toString(refreshNo))
                        .build()
                        .reportImpression();
            }
        });
        // Video models send a full tracking event built from the item and the fragment's current
        // tab and modules; TD items with a positive tag type also log a tag display event.
        exposureHelper.setVideoSendListener(new ExposureManager.VideoSendListener() {
            @Override
            public void onVideoSend(ExposureItem e) {
                if (e instanceof VideoModel) {
                    VideoModel model = (VideoModel) e;
                    ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                            .setFModule(fModule).setCPage(cPage).setCModule(cModule)
                            .setRefreshNo(Integer.toString(refreshNo))
                            .setVid(model.getVid()).setRecInfo(model.getRecinfo())
                            .setRToken(model.getRtoken()).setShowRank(model.getShowRank())
                            .setPosRank(model.getPosrank()).setPosition(model.getPosition())
                            .setPage(model.getPage()).setSearchKey(getSearchKey())
                            .setTabType(Integer.toString(tabType))
                            .setVidType(Integer.toString(model.getVid_type()))
                            .setUid(model.getUid()).setItemType(Integer.toString(model.getItem_type()));
                    ActionLogger.LogSender.send(builder);
                }
                if (e instanceof TDVideoModel) {
                    TDVideoModel model = (TDVideoModel) e;
                    if (model.videoTagType > 0) {
                        HashMapReplaceNull<String, Object> param = new HashMapReplaceNull<>();
                        param.put("p_type", model.videoTagType);
                        param.put("event_id", "e_video_tag_display");
                        param.put("", model.getVid());
                        EventLog.sendEvent(param);
                    }
                }
            }
        });
        // Must run after initList, since it needs both the list and the adapter.
        exposureHelper.register(mRvResult, adapter);
    }

    /**
     * Waits 500 ms so the new first page is laid out before visible items are reported.
     */
    private void scheduleExposureCheck() {
        if (mRvResult != null) {
            mRvResult.postDelayed(new FragmentExposureRunnable(this), 500);
        }
    }

    /**
     * Holds the fragment weakly, so a pending post does not keep a destroyed fragment alive; if
     * the fragment is gone, the task does nothing.
     */
    static class FragmentExposureRunnable implements Runnable {
        WeakReference<SearchResultAllFragment> _fragment;

        FragmentExposureRunnable(SearchResultAllFragment fragment) {
            _fragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            if (_fragment.get() != null) {
                _fragment.get().stopExposure();
            }
        }
    }

    /**
     * Asks the exposure manager to report the items now on screen.
     */
    private void stopExposure() {
        if (exposureHelper != null) {
            exposureHelper.reportVisible();
        }
    }

}
