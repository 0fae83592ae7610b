/*
 * Shows a feed of videos from followed accounts, in a two-column grid unless layoutMode is 2.
 * Pages are fetched from the server with a page number and an end-id cursor, and the first page is
 * cached so that it can appear before the network answers. When the user is logged out, or the
 * first page comes back empty, the list is hidden and a recommended-accounts list is shown
 * instead; checked entries can be followed in one batch, and following or unfollowing reloads the
 * feed from page zero. Pull-to-refresh, scroll-to-bottom paging and the follow callbacks all share
 * the loading, noMoreData, pageNo, endId and positionCounter fields. lazyLoad is deferred through
 * pendingLazyLoad until onCreateView has built the views.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.adapter.MyAttentionAdapter;
import com.bokecc.dance.adapter.MyAttentionFragmentAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.recyclerview.EmptyRecyclerView;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.log.ActionLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.app.PageTracker;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements ExposureInfoProvider so exposure logging can pull the page code, module code and
 * current refresh number through onGet. Implements AdVideoCallback so an ad item closed in the
 * adapter is removed from videoList.
 */
public class MyAttentionFragment extends BaseFragment implements ExposureInfoProvider, AdVideoCallback {
    private static final String TAG = "MyAttentionFragment";
    /**
     * Filled by splitting url on "/". loadVideos returns without a request when either category or
     * subcategory is empty.
     */
    private String category;
    private String subcategory;

    /**
     * Set at the start of loadVideos and cleared in each of its three callbacks. While it is set,
     * scroll-to-bottom paging and pull-down refresh start no new request.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty, which stops onBottom from paging further. Every reset path
     * clears it again.
     */
    private boolean noMoreData = false;
    private boolean visible = false;
    private boolean paused = false;
    /**
     * Backing list handed to the adapter through setItems. It holds cached items first, then
     * server items, and is cleared only when a clean load succeeds.
     */
    private List<TDVideoModel> videoList = new ArrayList<>();
    private String url = null;
    /**
     * One-based running position across pages. For example, a first page of 10 items gets
     * positions 1 to 10, and the next page starts at 11. Reset to 1 with pageNo.
     */
    private int positionCounter = 1;
    /**
     * Single list instance shared by recommendAdapter, which is built on it, and by the feed
     * adapter through setRecommendList. loadRecommends clears and refills it in place, so both
     * adapters see the same entries.
     */
    private ArrayList<RecommendFollowModel> recommendFollows = new ArrayList<>();
    private SmartPullableLayout pullLayout;
    private RecyclerView attentionList;
    private MyAttentionFragmentAdapter<TDVideoModel> adapter;
    private RelativeLayout recommendLayout;

    private LayoutInflater inflater;
    private StaggeredGridLayoutManager layoutManager;

    private Activity activity;

    private RecyclerView recommendListView;
    private TextView followAllView;
    private TextView infoView;

    private CommonAdapter recommendAdapter;
    private FollowHelper followTask;
    /**
     * Comma-separated user ids for followSelected, for example "a,c". It is cleared to an empty
     * string after each follow or unfollow result.
     */
    private String followUserIds;
    /**
     * Types of the checked recommendations, used only for per-type statistics after a batch
     * follow. It is null for a single-user follow from the feed header.
     */
    private Set<String> followTypes;
    /**
     * Armed in lazyLoad when the stored day stamp differs from today. Cleared after the first
     * successful recommendation load records today's date.
     */
    private boolean showRecommendDialog;

    //    top bar
    private ImageView finishView;

    private View guideView;

    private View actionBarLoading;
    private TextView backView;
    private TextView titleView;

    private View progressBar;

    /**
     * Records a lazyLoad request that arrived before the views existed, so onCreateView can replay
     * it.
     */
    private boolean pendingLazyLoad = false;
    /**
     * True until the first feed response after refreshData. It limits the show-event statistic to
     * one count and enables the sub-header guide only on that first load.
     */
    private boolean firstLoad = true;
    private boolean recommendFirstShow = true;
    private boolean dataAvailable = true;
    /**
     * Recommendation whose follow button was tapped last. onFollowCancel clears its followed flag.
     */
    private RecommendFollowModel lastRecommend;
    private boolean recommendChecked = false;

    /**
     * Set by the login broadcast. The next non-empty recommendation response is then dropped once.
     */
    private boolean skipNextRecommend = false;

    // 广播
    LoginReceiver loginReceiver;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * Keeps the host activity and its inflater. The adapters, dialogs, toasts and follow helpers
     * built later all use this activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Reads the action path from the "param_action" argument. A missing or empty value falls back
     * to "video/follow", and the value is then split into category and subcategory.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("param_action");
        }
        if (TextUtils.isEmpty(url)) {
            url = "video/follow";
        }
        parseActionParams();
    }

    /**
     * A value of 2 selects the one-row layout and a single-span grid. Any other value gives two
     * spans.
     */
    private int layoutMode = 1;

    private boolean viewCreated = false;
    /**
     * Order matters here: initViews creates attentionList and the adapter, which initExposure then
     * registers. viewCreated is set only afterwards, so that a deferred lazyLoad finds the views
     * ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("MainActivity,HomeFragment", "MyAttentionFragment:onCreateView");
        View rootView = null;
        if (layoutMode == 2) {
            rootView = inflater.inflate(com.bokecc.dance.R.layout.fragment_attention_one_row, container, false);
        } else {
            rootView = inflater
                    .inflate(com.bokecc.dance.R.layout.fragment_attention, container, false);
        }
        ButterKnife.bind(rootView);

        initViews(rootView);
        initTitle();
        initExposure();
        viewCreated = true;
        // Replays a lazyLoad that arrived before the view existed, then clears the marker.
        if (pendingLazyLoad) {
            lazyLoad();
            pendingLazyLoad = false;
        }
        return rootView;
    }


    private boolean reloadPending;

    @Override
    protected String getPageCode() {
        return "P004";
    }

    /**
     * Refresh counter attached to exposure events and to onGet. onBottom raises it by one and
     * pull-down lowers it by one.
     */
    private int refreshNo = 1;
    private String pageCode = "P004";
    private String moduleCode = "M004";

    /**
     * Starts a full reload. When logged in, it resets the paging cursor and shows cached items
     * while the network request runs. When logged out, it hides the feed, shows the recommendation
     * panel and fetches recommendations.
     */
    private void refreshData() {
        firstLoad = true;
        recommendFirstShow = true;
        if (AccountUtils.isLoggedIn()) {
            reloadPending = false;
            noMoreData = false;
            pageNo = 0;
            endId = "0";
            positionCounter = 1;
            // Shows cached items only if videoList is still empty. Without a network connection,
            // these cached items are all that appears.
            loadCache();
            if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                loadVideos(true, false);
            }
        } else {
            AppLogger.info(TAG, "StatUtils.EVENT_ATTENTION_SHOW 2");
            StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_ATTENTION_SHOW", "2");
            if (recommendLayout != null)
                recommendLayout.setVisibility(View.VISIBLE);
            if (attentionList != null)
                attentionList.setVisibility(View.GONE);
            loadRecommends();
        }
    }

    private boolean skipRefresh = false;

    /**
     * Runs after a clean load succeeds. A pending skipRefresh, set by refresh(true), makes exactly
     * one call return early. With the follow-page frame switch on, an empty content list gets a
     * footer; otherwise the sub-header controller reloads, with its guide enabled only on the
     * first load.
     */
    private void checkAutoRefresh() {
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }
        if (ABParamManager.isFollowPageFrame()) {
            if (adapter.getContentCount() == 0) {
                adapter.addFooterView();
            } else if (adapter.subHeadHolder != null && adapter.subHeadHolder.controller != null) {
                if (firstLoad) {
                    adapter.subHeadHolder.controller.setGuideEnabled(true);
                } else {
                    adapter.subHeadHolder.controller.setGuideEnabled(false);
                }
                adapter.subHeadHolder.controller.loadData();
            }
        }
    }

    /**
     * Splits url on "/", so "video/follow" gives category "video" and subcategory "follow". A path
     * with no "/" throws on params[1], and the catch restores both defaults.
     */
    private void parseActionParams() {
        try {
            String[] params = url.split("/");
            category = params[0];
            subcategory = params[1];
        } catch (Exception e) {
            category = "video";
            subcategory = "follow";
        }
    }

    /**
     * Listens for the login broadcast on the host activity. onDestroy unregisters the receiver.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.bokecc.dance.login");
        getActivity().registerReceiver(loginReceiver, mFilter);
    }

    /**
     * Shows the action-bar spinner only while the video list is not visible, that is while the
     * recommendation panel is showing or nothing has loaded yet.
     */
    private void updateActionBarLoading() {
        if (actionBarLoading == null)
            return;
        if (attentionList != null && attentionList.getVisibility() != View.VISIBLE) {
            actionBarLoading.setVisibility(View.VISIBLE);
        } else {
            actionBarLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Sets pendingLazyLoad before checking viewCreated, so a call made before onCreateView is not
     * lost and is replayed there.
     */
    @Override
    public void lazyLoad() {
        pendingLazyLoad = true;
        if (!viewCreated) {
            return;
        }
        PageTracker.getInstance().startPage("P004");
        visible = true;
        updateActionBarLoading();
        AppLogger.info(TAG, "lazy load");
        StatUtils.countEvent(GlobalApplication.getAppContext(), "Event_Follow_Show");
        ActionLogger.LogSender.logEvent("首页-关注", "1");
        // Runs refreshData 200 ms later on the main thread. Any exception it throws is printed and
        // swallowed, so a failed refresh does not crash the page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);

        // When logged in with no recommendations loaded yet, starts reading the cache at once
        // instead of waiting for the delayed refresh. When logged out, switches to the
        // recommendation panel right away.
        if (AccountUtils.isLoggedIn()) {
            if (recommendFollows.size() == 0) {
                loadCache();
            }
        } else {
            if (recommendLayout != null)
                recommendLayout.setVisibility(View.VISIBLE);
            if (attentionList != null)
                attentionList.setVisibility(View.GONE);
        }

        // Compares the stored day stamp with today's compact date. A mismatch means the
        // recommendation dialog statistic has not been recorded today.
        String day = AppPrefs.getOneDayFirst(GlobalApplication.getAppContext());
        if (!day.equals(TimeUtils.getCompactDate())) {
            showRecommendDialog = true;
        }
    }

    /**
     * Public entry point that reloads in the same way as lazyLoad.
     */
    public void reloadOnShow() {
        lazyLoad();
    }

    /**
     * Marks the page hidden, which the exposure guard reads, and hides the new-video guide.
     */
    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        visible = false;
        AppLogger.debug(TAG, "onInvisible");
        hideGuide();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        AppLogger.debug(TAG, "onResume: ");
    }

    /**
     * Only logs the first grant result; no permission decision is acted on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            int PERMISSION_GRANTED = grantResults[0];
            Log.e(TAG, PERMISSION_GRANTED + "  =");
        }
    }

    /**
     * Reads the cached first page on an IO thread and applies it on the main thread. It runs only
     * while videoList is empty, so cached items are not appended after live data already shown.
     */
    private void loadCache() {
        if (videoList != null && videoList.size() == 0) {
            Single.fromCallable(() -> readAttentionCache()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s -> showCachedVideos(s));
        }
    }

    private static String readAttentionCache() throws Exception {
        return ObjectCache.readObject("CACHE_KEY_ATTENTION");
    }

    /**
     * Converts each cached item with page "1" and positions "1", "2", "3" and so on. It rewrites
     * item type 0 to 1, the same rule loadVideos applies. It does nothing for an empty string or
     * before the adapter exists.
     */
    private void showCachedVideos(String json) throws Exception {
        if (!TextUtils.isEmpty(json) && adapter != null) {
            List<VideoModel> data = new Gson().fromJson(json, new TypeToken<List<VideoModel>>() {
            }.getType());
            for (int i = 0; i < data.size(); i++) {
                TDVideoModel m = TDVideoModel.convertFromNet(data.get(i));
                m.page = "1";
                m.position = Integer.toString(i + 1);
                if (m.getItem_type() == 0) {
                    m.setItem_type(1);
                }
                videoList.add(m);
            }
            adapter.setItems(videoList);
            // Inserts from index 0, since videoList was empty when the cache read began.
            adapter.notifyItemRangeInserted(0, videoList.size());
            attentionList.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Handles only the login action: it arms skipNextRecommend so the next non-empty
     * recommendation response is ignored. Other actions fall through the switch unchanged.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.bokecc.dance.login":
                    Log.d(TAG, "receiver login");
                    skipNextRecommend = true;
                    break;
            }
        }
    }

    private void hideGuide() {
        if (guideView != null)
            guideView.setVisibility(View.GONE);
    }

    /**
     * Zero-based page index sent to the server and raised after each non-empty page. A value of 0
     * marks the first page for caching, header removal and the recommendation fallback.
     */
    private int pageNo;
    /**
     * Cursor returned by the previous page and sent with the next request. The reset paths set it
     * to "0" or "".
     */
    private String endId;
    /**
     * Needs the activity stored in onAttach. It registers the login receiver only once, binds the
     * views, and sets up the grid, the adapter, paging on scroll and pull-to-refresh.
     */
    private void initViews(View rootView) {
        if (loginReceiver == null) {
            registerLoginReceiver();
        }
        guideView = rootView.findViewById(com.bokecc.dance.R.id.tv_newvideo_guide);
        progressBar = rootView.findViewById(com.ixdatia.fitness.R.id.progressBar1);
        actionBarLoading = rootView.findViewById(com.bokecc.dance.R.id.pb_loading_action_bar);
        backView = rootView.findViewById(com.ixdatia.fitness.R.id.tv_back);
        backView.setVisibility(View.GONE);
        finishView = rootView.findViewById(com.ixdatia.fitness.R.id.ivfinish);
        finishView.setVisibility(View.VISIBLE);
        finishView.setImageResource(com.bokecc.dance.R.drawable.btn_follow_add);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openRecommendFollow(activity);
                StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_ADD");
                AppLogger.info(TAG, "StatUtils.EVENT_ATTENTION_ADD");
            }
        });
        recommendLayout = rootView.findViewById(com.bokecc.dance.R.id.rl_recommend_follow);
        titleView = rootView.findViewById(butterknife.R.id.title);
        pullLayout = rootView.findViewById(com.ixdatia.fitness.R.id.srl_container);
        attentionList = rootView.findViewById(com.bokecc.dance.R.id.rcv_attention);
        // With an EmptyRecyclerView, the loading view shows while the list is empty, and the
        // failure callbacks switch it to the error view.
        if (attentionList instanceof EmptyRecyclerView) {
            ((EmptyRecyclerView) attentionList).setEmptyView(rootView.findViewById(com.bokecc.dance.R.id.rcv_loading));
        }
        initRecommendViews(rootView);
        // layout manager
        if (layoutMode == 2) {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
        }
        attentionList.setLayoutManager(layoutManager);

        // setup adapter
        adapter = new MyAttentionFragmentAdapter<>(activity);
        adapter.setLayoutStyle(layoutMode);
        adapter.setShowAvatar(true);
        adapter.setSource("关注", "关注流");
        adapter.setAdListener(this);
        // Header clicks count a content event only for positions that exist in videoList. An index
        // at or beyond its size is ignored.
        adapter.setAdListener(new MyAttentionAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(int position) {
                if (videoList != null && videoList.size() > position) {
                    TDVideoModel model = videoList.get(position);
                    if (model.getItem_type() == 3) {
                        StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_CONTENT");
                        AppLogger.debug(TAG, "StatUtils.EVENT_ATTENTION_CONTENT");
                    } else if (model.getItem_type() != 2) {
                        StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_CONTENT");
                        AppLogger.debug(TAG, "StatUtils.EVENT_ATTENTION_CONTENT");
                    }
                }
            }
        });
        attentionList.setAdapter(adapter);
        // Without an item animator, the many notifyDataSetChanged calls redraw rows without change
        // animations.
        attentionList.setItemAnimator(null);
        attentionList.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Fetches the next page only when no request is in flight and the last page was
                // not empty.
                if (!loading && !noMoreData) {
                    loadVideos(false, false);
                    refreshNo++;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hideGuide();
            }
        });
        pullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Pull-down while a request is running just stops the pull indicator. Offline, it
                // shows a toast only while the fragment is attached, because getResources needs a
                // host.
                if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
                    if (loading) {
                        pullLayout.stopPullBehavior();
                        return;
                    }
                    refresh(false);
                    // Moves the refresh counter down; for example, starting at 1, two page loads
                    // then one pull leave it at 2.
                    refreshNo--;
                } else {
                    if (isAdded()) {
                        ToastUtil.getInstance().showToast5(getResources().getString(com.bokecc.dance.R.string.NoSignalException));
                        pullLayout.stopPullBehavior();
                    }
                }
                hideGuide();
            }

            @Override
            public void onPullUp() {
            }
        });
    }

    /**
     * Sends an exposure event only for VideoModel items. The event combines the page and module
     * codes, the current refresh number and the item's own tracking fields.
     */
    private void reportVideoExposure(ExposureItem exposureItem) {
        if (exposureItem instanceof VideoModel) {
            VideoModel model = (VideoModel) exposureItem;
            ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder().setSource("").setCPage(pageCode).setCModule(moduleCode)
                    .setRefreshNo(Integer.toString(refreshNo)).setVid(model.getVid())
                    .setRecinfo(model.getRecinfo()).setRtoken(model.getRtoken()).setShowRank(model.getShowRank())
                    .setPosRank(model.getPosrank()).setPosition(model.getPosition()).setPage(model.getPage())
                    .setVidType(Integer.toString(model.getVid_type())).setUid(model.getUid()).setItemType(Integer.toString(model.getItem_type()));
            ActionLogger.LogSender.sendExposure(builder);
        }
    }

    /**
     * Must run after initViews, since register needs both attentionList and the adapter. The
     * params listener adds refreshno at send time, so each event carries the counter's value at
     * that moment.
     */
    private void initExposure() {
        exposureHelper = new ExposureManager();
        // Tells the manager whether a cached feed exists, since a cached page may be attached
        // before live data arrives.
        exposureHelper.setSkipNextAttach(ObjectCache.exists2("CACHE_KEY_ATTENTION"));
        exposureHelper.putParam("source", "关注").putParam("client_module", "关注流").putParam("c_page", pageCode).putParam("c_module", moduleCode);
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                params.put("refreshno", Integer.toString(refreshNo));
            }
        });
        exposureHelper.setSendGuard(new ExposureManager.SendGuard() {
            @Override
            public boolean canSend() {
                return paused || !visible;
            }
        });
        exposureHelper.setVideoSendListener(new ExposureManager.VideoSendListener() {
            @Override
            public void onVideoSend(ExposureItem video) {
                reportVideoExposure(video);
            }
        });
        exposureHelper.register(attentionList, adapter);
    }

    /**
     * Reports the module code, the page code and the current refresh number to the exposure
     * framework.
     */
    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder().setCModule(moduleCode).setCPage(pageCode)
                .setRefreshNo(Integer.toString(refreshNo)).build();
    }

    /**
     * Runs after each successful recommendation load and returns if the fragment has no context.
     * Tapping an already-followed recommendation asks before unfollowing. Tapping an unfollowed
     * one follows that single user with followTypes null, so no per-type statistic is counted.
     */
    private void setRecommendClickListener() {
        if (getContext() == null) {
            return;
        }
        adapter.setOnFollowClickListener(new MyAttentionFragmentAdapter.OnFollowClickListener() {
            @Override
            public void onFollowClick(RecommendFollowModel item, MyAttentionAdapter.ItemHeadHolder holder) {
                lastRecommend = item;
                if (item.isHasFollow()) {
                    StatUtils.countEventWithLabel(getContext(), "EVENT_ATTENTION_RECOMMEND_FOLLOW",
                            "" + item.getType());
                    confirmUnfollow(item);
                } else {
                    followUserIds = item.getUserid();
                    followTypes = null;
                    followSelected();
                    StatUtils.countEvent(getContext(), "EVENT_ATTENTION_HUNPAI_CLICK");
                }
                hideGuide();
            }
        });
        // Counts the mixed-recommendation event only on the first show, and only when the
        // standalone panel is hidden, meaning the recommendations appear in the feed header.
        if (recommendFirstShow) {
            if (recommendLayout.getVisibility() == View.GONE) {
                StatUtils.countEvent(getContext(), "EVENT_ATTENTION_HUNPAI");
            }
        }
    }

    /**
     * After 200 ms, scrolls to the top and triggers the pull layout's automatic refresh. The null
     * checks are repeated inside because the views may be gone by then.
     */
    public void scrollToTop() {
        if (attentionList != null) {
            attentionList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (attentionList != null && pullLayout != null) {
                        attentionList.scrollToPosition(0);
                        pullLayout.autoRefresh();
                    }
                }
            }, 200);
        }
    }

    /**
     * Resets the paging cursor and re-enables pull-up. With auto true, it scrolls to the top and
     * sets skipRefresh, so checkAutoRefresh skips once after this load. Unlike refreshData, it
     * leaves firstLoad unchanged.
     */
    public void refresh(boolean auto) {
        noMoreData = false;
        pullLayout.setPullUpEnabled(true);
        pageNo = 0;
        endId = "0";
        positionCounter = 1;
        if (auto && attentionList != null) {
            attentionList.scrollToPosition(0);
        }

        skipRefresh = auto;
        loadVideos(true, false);
    }

    private void initRecommendViews(View rootView) {
        recommendListView = rootView.findViewById(com.bokecc.dance.R.id.listView_follow);
        followAllView = rootView.findViewById(com.bokecc.dance.R.id.tv_follow_all);
        infoView = rootView.findViewById(com.bokecc.dance.R.id.tv_info);
        followAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the checked recommendations into ids and types. For example, if users a
                // and c of three are checked, the ids become "a,c", and because 2 is less than 3 a
                // cancel event is counted. An empty selection shows a toast and returns.
                progressBar.setVisibility(View.GONE);
                StringBuilder sb = new StringBuilder();
                Set<String> typeSet = new HashSet<String>();
                int i = 0;
                for (RecommendFollowModel m : recommendFollows) {
                    if (m.isUiChecked()) {
                        i++;
                        sb.append(m.getUserid()).append(",");
                        typeSet.add(m.getType());
                    }
                }
                if (i < recommendFollows.size()) {
                    AppLogger.debug(TAG, "有点取消");
                    StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_ATTENTION_CANCEL");
                }
                String userIds = sb.toString();
                // Drops the trailing comma left by the append loop.
                if (userIds.endsWith(",")) {
                    userIds = userIds.substring(0, userIds.length() - 1);
                }
                if (userIds.length() == 0) {
                    ToastUtil.getInstance().showToastSafe(activity, "至少选择一个要关注的好友");
                    return;
                }

                followUserIds = userIds;
                followTypes = typeSet;
                followSelected();
            }
        });
        // Stays hidden until a recommendation load or a non-random first feed page makes it
        // visible.
        followAllView.setVisibility(View.INVISIBLE);
        infoView.setVisibility(View.INVISIBLE);


        recommendAdapter = new CommonAdapter<RecommendFollowModel>(activity,
                com.bokecc.dance.R.layout.item_recommend_attention, recommendFollows) {
            @Override
            protected void convert(ViewHolder holder, final RecommendFollowModel item, final int position) {
                // Reads the entry by position from recommendFollows, the same list the adapter was
                // built on.
                final RecommendFollowModel m = recommendFollows.get(position);
                holder.getView(com.ixdatia.fitness.R.id.line_bottom).setVisibility(View.GONE);

                ImageView checkView = holder.getView(com.bokecc.dance.R.id.iv_check);
                if (m.isUiChecked()) {
                    checkView.setImageResource(com.bokecc.dance.R.drawable.icon_xuanzhong);
                } else {
                    checkView.setImageResource(com.bokecc.dance.R.drawable.icon_weixuanzhong);
                }

                holder.setText(com.bokecc.dance.R.id.tvName, TextFormatUtils.unescapeHtml(item.getTitle()));
                holder.setText(com.bokecc.dance.R.id.tv_follow_des, item.getContent());

                CircleImageView imageView = holder.getView(com.ixdatia.fitness.R.id.avatar);
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(item.getAvatar()), imageView,
                            com.bokecc.dance.R.drawable.default_round_head, com.bokecc.dance.R.drawable.default_round_head);
                } else {
                    imageView.setImageResource(com.bokecc.dance.R.drawable.default_round_head);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_RECOMMEND_AVATAR");
                        AppLogger.info(TAG, "StatUtils.EVENT_ATTENTION_RECOMMEND_AVATAR");
                        // An avatar tap also records the module code on the page tracker before
                        // opening the profile; a tap on the name row does not.
                        PageTracker.getInstance().setModule(MyAttentionFragment.this.pageId, "M004");
                        IntentUtils.openUserProfileFrom((Activity) mContext, item.getUserid(), 20);
                    }
                });

                holder.setOnClickListener(com.bokecc.dance.R.id.rl_name_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_RECOMMEND_AVATAR");
                        AppLogger.info(TAG, "StatUtils.EVENT_ATTENTION_RECOMMEND_AVATAR");
                        IntentUtils.openUserProfileFrom((Activity) mContext, item.getUserid(), 20);
                    }
                });

                holder.setOnClickListener(com.bokecc.dance.R.id.layout_fans, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the checked flag and redraws the whole list, so the check icon
                        // updates.
                        RecommendFollowModel m = recommendFollows.get(position);
                        if (m.isUiChecked()) {
                            m.setUiChecked(false);
                        } else {
                            m.setUiChecked(true);
                        }
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        recommendListView.setLayoutManager(new LinearLayoutManager(getHostActivity(),
                LinearLayoutManager.VERTICAL, false));
        recommendListView.setAdapter(recommendAdapter);

    }

    private String recommendParam;

    /**
     * With clean true, the list is replaced, but only after a successful response, so old items
     * stay visible until then. With clean false, new items are appended. With followed true, the
     * recommendation reload after a random response is suppressed. The request sends pageNo, endId
     * and a 1 or 0 flag from the follow-page frame switch.
     */
    private void loadVideos(final boolean clean, final boolean followed) {
        if (TextUtils.isEmpty(subcategory) || TextUtils.isEmpty(category)) {
            return;
        }
        updateActionBarLoading();
        loading = true;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                .getMoreFavList(category,
                        subcategory,
                        pageNo, endId, 0, ABParamManager.isFollowPageFrame() ? 1 : 0)
                .enqueue(new CommonCallBack<List<VideoModel>>() {
                    @Override
                    public void onErrorMessage(String errorMsg) {
                        super.onErrorMessage(errorMsg);
                        if (actionBarLoading.getVisibility() == View.VISIBLE) {
                            actionBarLoading.setVisibility(View.GONE);
                        }
                        loading = false;
                        pullLayout.stopPullBehavior();
                        if (attentionList instanceof EmptyRecyclerView) {
                            ((EmptyRecyclerView) attentionList).showErrorView();
                        }
                    }

                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call,
                                               final BaseModel<List<VideoModel>> model) {
                        // Ignores responses that arrive after the fragment was detached.
                        if (!isAdded())
                            return;
                        if (actionBarLoading.getVisibility() == View.VISIBLE) {
                            actionBarLoading.setVisibility(View.GONE);
                        }
                        // 清除视频信息
                        if (clean) {
                            attentionList.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                            attentionList.scrollToPosition(0);
                            videoList.clear();
                        }

                        // 显示推荐接口
                        boolean is_random = false;
                        // Reads is_random from the response's param JSON; a parse failure leaves
                        // it false.
                        if (model != null && model.getParam() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(model.getParam().toString());
                                is_random = jsonObject.optBoolean("is_random");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // On a non-random first page, removes the adapter's first header and shows
                        // the recommendation panel controls.
                        if (!is_random && pageNo == 0) {
                            adapter.removeHeader(adapter.getHeader(0));
                            recommendAdapter.notifyDataSetChanged();
                            infoView.setVisibility(View.VISIBLE);
                            followAllView.setVisibility(View.VISIBLE);
                        }

                        if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                            noMoreData = false;
                            if (noMoreData) {
                                pullLayout.setPullUpEnabled(false);
                            }
                            dataAvailable = true;

                            // cache first page
                            if (pageNo == 0) {
                                io.reactivex.Completable.fromAction(() -> {
                                    cacheVideos(model);
                                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity())).subscribe();
                            }

                            if (firstLoad) {
                                AppLogger.info(TAG, "StatUtils.EVENT_ATTENTION_SHOW  1");
                                StatUtils.countEventWithLabel(getHostActivity(), "EVENT_ATTENTION_SHOW",
                                        "1");
                            }

                            // oldCount is taken before appending, so only the new range is
                            // notified. For example, 20 items followed by 10 more inserts 10 rows
                            // at index 20.
                            int oldCount = adapter.getItemCount();
                            for (int i = 0; i < model.getDatas().size(); i++) {
                                TDVideoModel m = TDVideoModel.convertFromNet(model.getDatas().get(i));
                                m.page = Integer.toString(pageNo + 1);
                                m.position = Integer.toString(positionCounter++);
                                if (m.getItem_type() == 0) {
                                    m.setItem_type(1);
                                }
                                videoList.add(m);
                            }
                            // The end id from this response becomes the cursor for the next
                            // request.
                            endId = model.getEndid();
                            adapter.setItems(videoList);
                            notifyListChanged(clean, oldCount);
                            // Raised after the items are numbered, so items from pageNo 0 carry
                            // page "1".
                            pageNo++;
                            // 显示视频列表
                            recommendLayout.setVisibility(View.GONE);
                            attentionList.setVisibility(View.VISIBLE);
                            // The sub-header or footer refresh happens only after clean loads, not
                            // when appending pages.
                            if (clean) {
                                checkAutoRefresh();
                            }
                        } else {
                            // An empty page ends paging. On the first page it also overwrites the
                            // cache with an empty list and falls back to the recommendation panel.
                            noMoreData = true;
                            pullLayout.setPullUpEnabled(false);

                            if (pageNo == 0) {
                                io.reactivex.Completable.fromAction(() -> {
                                    clearCache();
                                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity())).subscribe();
                            }

                            if (firstLoad) {
                                AppLogger.info(TAG, "StatUtils.EVENT_ATTENTION_SHOW  3");
                                StatUtils.countEventWithLabel(getHostActivity(), "EVENT_ATTENTION_SHOW",
                                        "3");
                            }
                            if (pageNo == 0) {
                                dataAvailable = false;
                                if (videoList != null && videoList.size() > 0) {
                                    adapter.clearItems();
                                    notifyListChanged(clean, 0);
                                }
                                recommendLayout.setVisibility(View.VISIBLE);
                                attentionList.setVisibility(View.GONE);
                                loadRecommends();

                            }
                        }

                        // A clean random load that did not come from a follow or unfollow reloads
                        // the recommendations.
                        if (clean && is_random && !followed) {
                            loadRecommends();
                        }

                        // Cleared on every successful response, whether or not it returned data,
                        // so paging and pull-down can run again.
                        loading = false;
                        firstLoad = false;
                        pullLayout.stopPullBehavior();
                    }

                    private void cacheVideos(BaseModel model) throws Exception {
                        ObjectCache.saveObject(new Gson().toJson(model.getDatas()), "CACHE_KEY_ATTENTION");
                    }
                    private void clearCache() throws Exception {
                        ObjectCache.saveObject(new Gson().toJson(new ArrayList<VideoModel>()), "CACHE_KEY_ATTENTION");
                    }

                    // A clean load redraws everything. An append notifies only the rows added
                    // after oldCount.
                    private void notifyListChanged(boolean clean, int oldCount) {
                        if (clean) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRangeInserted(oldCount, adapter.getItemCount() - oldCount);
                        }
                    }

                    // Shows an error message derived from the throwable, with a fixed string
                    // resource as fallback. It clears loading and switches the list to its error
                    // view.
                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable t) {
                        if (!isAdded())
                            return;
                        if (actionBarLoading.getVisibility() == View.VISIBLE) {
                            actionBarLoading.setVisibility(View.GONE);
                        }
                        ToastUtil.getInstance().showToastSafe(activity, CommonUtils.getErrorMessage(activity, t, com.bokecc.dance.R.string.home_select_failed));
                        loading = false;
                        pullLayout.stopPullBehavior();
                        if (attentionList instanceof EmptyRecyclerView) {
                            ((EmptyRecyclerView) attentionList).showErrorView();
                        }
                    }
                });
    }

    private void initTitle() {
        titleView.setText(getString(com.bokecc.dance.R.string.home_follow));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches recommended accounts with recommendParam. A non-empty result replaces
     * recommendFollows with unchecked entries, reveals the panel controls, pushes the list into
     * the feed header and wires the follow clicks. An empty result removes the header.
     */
    private void loadRecommends() {
        updateActionBarLoading();
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                .getAttentionRecommend(recommendParam)
                .enqueue(new CommonCallBack<List<RecommendFollowModel>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, final BaseModel<List<RecommendFollowModel>> model) {
                        if (!isAdded())
                            return;
                        actionBarLoading.setVisibility(View.GONE);
                        if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                            Log.d(TAG, "http loadRecommendsApi get");
                            // This early return also skips the recommendFirstShow reset below.
                            if (skipNextRecommend) {
                                skipNextRecommend = false;
                                return;
                            }
                            recommendFollows.clear();
                            for (RecommendFollowModel m : model.getDatas()) {
                                m.setUiChecked(false);
                                recommendFollows.add(m);
                            }
                            infoView.setVisibility(View.VISIBLE);
                            followAllView.setVisibility(View.VISIBLE);
                            recommendAdapter.notifyDataSetChanged();
                            adapter.setRecommendList(recommendFollows);
                            adapter.addHeaderView();

                            setRecommendClickListener();

                            // Records today's date so that lazyLoad does not arm this flag again
                            // on the same day.
                            if (showRecommendDialog) {
                                AppLogger.debug(TAG, "EVENT_ATTENTION_RECOMMEND_DIALOG_SHOW");
                                StatUtils.countEvent(getContext(), "EVENT_ATTENTION_RECOMMEND_DIALOG_SHOW");
                                String day = TimeUtils.getCompactDate();
                                AppPrefs.setOneDayFirst(GlobalApplication.getAppContext(), day);
                                showRecommendDialog = false;
                            }
                        } else {
                            adapter.removeHeader(adapter.getHeader(0));
                            adapter.notifyDataSetChanged();
                        }
                        recommendFirstShow = false;
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                        if (!isAdded())
                            return;
                        actionBarLoading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows a confirmation dialog for the recommendation's title. Confirming requires login, then
     * unfollows that user; on success onFollowCancel reloads the feed.
     */
    private void confirmUnfollow(final RecommendFollowModel item) {
        progressBar.setVisibility(View.GONE);
        DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                    @Override
                    public void onLogin() {
                        followTask = new FollowHelper(new FollowHelper.FollowCallback() {
                            @Override
                            public void onSuccess() {
                                onFollowCancel();
                                followUserIds = "";
                            }

                            @Override
                            public void onFailure() {
                                followUserIds = "";
                            }
                        }, activity, item.getUserid(), "");
                        followTask.unfollow();
                    }
                });
            }
        }, null, "", "取消关注“" + item.getTitle() + "”", "确定", "取消");
    }

    /**
     * Unregisters the login receiver only while the host activity is still reachable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null && getActivity() != null)
            getActivity().unregisterReceiver(loginReceiver);
    }

    /**
     * Follows the ids in followUserIds, which the caller must set first. onFollowSuccess runs
     * before followUserIds is cleared, so it still sees the ids it needs.
     */
    public void followSelected() {
        if (actionBarLoading.getVisibility() == View.VISIBLE) {
            actionBarLoading.setVisibility(View.GONE);
        }
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                followTask = new FollowHelper(new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess() {
                        onFollowSuccess();
                        followUserIds = "";
                    }

                    @Override
                    public void onFailure() {
                        followUserIds = "";
                    }
                }, activity, followUserIds, "");
                followTask.follow();
            }
        });
    }

    /**
     * Splits the followed ids, for example "u1,u2" into u1 and u2, and marks each matching
     * recommendation as checked and followed. It counts one statistic per type, then reloads the
     * feed from page zero with followed true. If followUserIds is null, it only redraws.
     */
    public void onFollowSuccess() {
        recommendChecked = true;
        if (followUserIds != null) {
            List<String> ids = Arrays.asList(followUserIds.split(","));
            for (RecommendFollowModel m : recommendFollows) {
                if (ids.contains(m.getUserid())) {
                    m.setUiChecked(true);
                    m.setHasFollow(true);
                }
            }
            if (followTypes != null) {
                for (String t : followTypes) {
                    AppLogger.debug(TAG, "EVENT_ATTENTION_RECOMMEND_FOLLOW");
                    StatUtils.countEventWithLabel(getHostActivity(), "EVENT_ATTENTION_RECOMMEND_FOLLOW",
                            "" + t);
                }
            }
            adapter.setRecommendList(recommendFollows);
            adapter.notifyDataSetChanged();
            noMoreData = false;
            pullLayout.setPullUpEnabled(true);
            pageNo = 0;
            endId = "";
            positionCounter = 1;
            loadVideos(true, true);
        }
        recommendAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the followed flag on the last tapped recommendation, then reloads the feed from page
     * zero with followed true, so recommendations are not fetched again.
     */
    public void onFollowCancel() {
        progressBar.setVisibility(View.GONE);
        if (lastRecommend != null) {
            lastRecommend.setHasFollow(false);
        }
        recommendAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        noMoreData = false;
        pullLayout.setPullUpEnabled(true);
        pageNo = 0;
        endId = "";
        positionCounter = 1;
        loadVideos(true, true);
    }


    @Override
    public void onAdVideoClick(TDVideoModel model) {
    }

    /**
     * Removes the closed ad from videoList, matched by equals, and redraws the whole list.
     */
    @Override
    public void onAdVideoClose(TDVideoModel model) {
        videoList.remove(model);
        adapter.notifyDataSetChanged();
    }
}
