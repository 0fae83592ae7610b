/*
 * Shows a vertical list of ActiveModel items with pull-to-refresh, fetched page by page from the
 * basic service, under a title bar whose two icons open search and a recommend-follow screen.
 * Loading is deferred: lazyLoad only records a request until onCreateView has built the views, and
 * then markVisible replays it. curPage, noMoreData and isLoading are shared by the bottom-scroll
 * listener, the pull-down listener and the request callback. Together they decide which page is
 * asked for next and whether another request may start. A broadcast receiver is registered in
 * onCreate and removed in onDestroy, and it reloads permissions when any of three auth-related
 * actions is broadcast.
 */
package com.bokecc.dance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.MessageFragmentAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bokecc.dance.task.PermissionLoader;
import com.bokecc.dance.views.TitleToolBar;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.liblog.exposure.RecyclerExposureHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DiscoverFragment extends BaseFragment {
    /**
     * Log tag taken from the runtime class name, used by the recommend-follow click handler.
     */
    private String tag = getClass().getSimpleName();
    private SmartPullableLayout pullLayout;
    private TitleToolBar titleToolBar;
    private RecyclerView recyclerView;
    private MessageFragmentAdapter adapter;
    private AuthStateReceiver authStateReceiver;

    /**
     * Set once onCreateView has built the views; before that lazyLoad only records the request in
     * lazyLoadRequested.
     */
    private boolean isViewCreated = false;
    private boolean lazyLoadRequested = false;

    /**
     * True while a page request is in flight; onBottom and onPullDown start no new request while
     * it is set, and both callback paths clear it.
     */
    private boolean isLoading = false;
    private boolean firstLoad = true;

    private String title = "发现";
    private ArrayList<ActiveModel> actives = new ArrayList<>();
    private ArrayList<ActiveModel> cachedActives = new ArrayList<>();
    /**
     * Set when a page comes back empty; it stops onBottom from asking for more pages until a
     * pull-down resets it.
     */
    private Boolean noMoreData = false;
    /**
     * Next page to request, starting at 1; it grows by one after each non-empty page and a
     * pull-down resets it to 1.
     */
    private int curPage = 1;

    private boolean hasFollowDanceTab;
    private boolean followDanceTabTracked;

    /**
     * Computes which list positions are on screen when scrolling stops, so those items can be
     * reported as viewed.
     */
    private RecyclerExposureHelper exposureHelper = new RecyclerExposureHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the host activity here and unregistered in onDestroy; the two calls must
        // stay paired, or the receiver leaks or unregistering fails.
        authStateReceiver = new AuthStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.logoutorlogout");
        filter.addAction("com.bokecc.dance.logoutorlogin");
        filter.addAction("com.bokecc.dance.userregister");
        getActivity().registerReceiver(authStateReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("MainActivity,HomeFragment", "DiscoverFragment:onCreateView");
        View v = inflater.inflate(R.layout.fragment_discover_home, container, false);
        initViews(v);
        initRecyclerView();
        // Must run after initViews and initRecyclerView, since a replayed lazyLoad starts
        // loadActives, which uses pullLayout, the adapter and recyclerView.
        markVisible();
        return v;
    }

    private void markVisible() {
        isViewCreated = true;
        if (lazyLoadRequested) {
            // 视图创建前已请求过加载，现在补做
            lazyLoadRequested = false;
            lazyLoad();
        }
    }

    /**
     * Runs reportShow on every call once the view exists, so show statistics count each time, but
     * loads data only once: lazyLoadRequested stays true after the first load. A call before the
     * view exists only sets the flag, and markVisible clears it and calls this again.
     */
    @Override
    protected void lazyLoad() {
        if (isViewCreated) {
            reportShow();
        }
        if (lazyLoadRequested) return;
        lazyLoadRequested = true;
        if (!isViewCreated) return;   //视图尚未创建

        loadActives(); //活动广告
    }

    /**
     * Counts one show event on each call; the follow-dance tab event is added only after
     * trackFollowDanceTab has seen a type "25" item on a first page.
     */
    public void reportShow() {
        StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_HOME_DISCOVER_SHOW");  //发现
        ActionLogger.log("首页-发现", "1");
        if (hasFollowDanceTab) {
            EventLog.reportEvent2("e_followdance_discover_tab_display");
        }
    }


    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }


    @Override
    protected String getPageCode() {
        return "P028";
    }

    private void initViews(View v) {
        pullLayout = (SmartPullableLayout) v.findViewById(com.ixdatia.fitness.R.id.pull_layout);
        recyclerView = (RecyclerView) v.findViewById(com.ixdatia.fitness.R.id.recycler_view);
        initTitleBar(v);
    }

    private void initTitleBar(View v) {
        titleToolBar = (TitleToolBar) v.findViewById(R.id.titleToolBar);
        titleToolBar.setTitle("发现");
        titleToolBar.setBackIcon(R.drawable.icon_faxian);
        titleToolBar.setFinishIcon(R.drawable.icon_friend);
        // Finish icon: opens the recommend-follow screen and counts the click.
        titleToolBar.setIvFinishViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openRecommendFollow(getHostActivity());
                StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_ADD");
                AppLogger.info(tag, "StatUtils.EVENT_ATTENTION_ADD");
            }
        });
        titleToolBar.setBackViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns early when the fragment is detached from its activity, so neither the
                // event nor the search screen is started.
                if (getActivity() == null) {
                    return;
                }

                StatUtils.countEvent(getHostActivity(), "EVENT_DISCOVERY_SEARCH");
                IntentUtils.openSearch(getHostActivity());
            }
        });
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            // Runs after 200 ms, so the fields are checked again inside the runnable; the list is
            // moved to position 0 before the layout's autoRefresh runs.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && pullLayout != null) {
                        recyclerView.scrollToPosition(0);
                        pullLayout.autoRefresh();
                    }
                }
            }, 200);
        }
    }

    private void initRecyclerView() {
        // 设置适配器和listView相关
        adapter = new MessageFragmentAdapter(getHostActivity(), actives);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // No item animator, so replacing the list on refresh redraws items without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (isLoading || noMoreData) { //加载中或没有更多数据
                    return;
                }
                // Calls fetchActives directly, so paging skips the network check in loadActives
                // and requests the current curPage.
                fetchActives();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑动停止
                    if (!actives.isEmpty()) {
                        onDataReady();
                        // 上报曝光的条目
                        for (Integer pos : exposureHelper.getExposurePositions(recyclerView, 0, -1)) {
                            // Positions at or beyond actives.size() are skipped to keep
                            // actives.get in range; actives is refilled only from first-page
                            // responses, because later pages go straight to adapter.setData.
                            if (pos < actives.size()) {
                                TdLogTracker.reportView(actives.get(pos).getVal());
                            }
                        }
                    }
                }
            }
        });
        pullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // A refresh during a request is ignored; the request in flight still calls
                // stopPullBehavior, which ends the pull indicator.
                if (isLoading) {
                    return;
                }
                // 下拉刷新从第一页重新请求
                curPage = 1;
                noMoreData = false;
                loadActives();
            }

            @Override
            public void onPullUp() {

            }
        });
        // Pull-up is off because further pages load through onBottom, which leaves onPullUp empty.
        pullLayout.setPullUpEnabled(false);
    }

    private void loadActives() {
        // When offline, no request is made and isLoading stays unchanged; only the pull indicator
        // is stopped, so a pull-down does not keep spinning.
        if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            isLoading = true;
            fetchActives();
        } else {
            if (pullLayout != null) {
                pullLayout.stopPullBehavior();
            }
        }
    }

    private void fetchActives() {
        isLoading = true;
        // curPage is read again inside the callback, so its value when the response arrives picks
        // the first-page or later-page branch.
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getActives(curPage).enqueue(new CommonCallBack<List<ActiveModel>>() {
            @Override
            public void deliverSuccess(Call<BaseModel<List<ActiveModel>>> call, BaseModel<List<ActiveModel>> model) {
                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    // First page: actives is cleared and refilled, so a pull-down replaces the
                    // list instead of appending to it, and only this branch feeds
                    // trackFollowDanceTab.
                    if (curPage == 1) {
                        actives.clear();
                        actives.addAll(model.getDatas());
                        adapter.setData(actives);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDataReady();
                            }
                        }, 50);
                        trackFollowDanceTab(actives);
                    } else {
                        // Later pages are handed to the adapter directly, without being added to
                        // actives.
                        adapter.setData((ArrayList<ActiveModel>) model.getDatas());
                    }
                    noMoreData = false;
                    // Example: a non-empty first page moves curPage from 1 to 2, so the next
                    // onBottom asks for page 2.
                    curPage++;
                } else {
                    // An empty or missing result leaves curPage unchanged and stops onBottom
                    // paging.
                    noMoreData = true;
                }
                // curPage is still 1 here only when the first page came back empty, so the
                // empty-list text is shown. For example, an empty page 3 after two full pages
                // leaves curPage at 3 and shows the no-more-items string instead. With data, the
                // first argument is true.
                if (curPage == 1 && noMoreData) {
                    adapter.setLoadingState(!noMoreData, "暂无数据");
                } else {
                    adapter.setLoadingState(!noMoreData, getHostActivity().getResources().getString(R.string.no_more_item));
                }
                isLoading = false;
                pullLayout.stopPullBehavior();
            }

            @Override
            public void deliverFailure(Call<BaseModel<List<ActiveModel>>> call, Throwable t) {
                // A failure keeps curPage and noMoreData, so the next bottom scroll or pull-down
                // asks for the same page again; the error message is shown as a toast.
                isLoading = false;
                pullLayout.stopPullBehavior();
                ToastUtil.getInstance().showToast5(t.getMessage());
            }
        });
    }

    private void onDataReady() {
    }

    /**
     * Reports the tab display at most once per fragment instance. hasFollowDanceTab, once set,
     * also makes every later reportShow call report it.
     */
    private void trackFollowDanceTab(List<ActiveModel> activeModels) {
        if (!followDanceTabTracked && activeModels != null) {
            for (ActiveModel model : activeModels) {
                // Items with a null type are skipped, and the loop stops at the first match.
                if (model.getType() != null && model.getType().equals("25")) {
                    hasFollowDanceTab = true;
                    break;
                }
            }
            if (hasFollowDanceTab) {
                EventLog.reportEvent2("e_followdance_discover_tab_display");
                followDanceTabTracked = true;
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; both use getActivity, so the fragment must
        // still be attached here.
        getActivity().unregisterReceiver(authStateReceiver);
    }

    /**
     * On any of the three actions filtered in onCreate, reloads permissions through
     * PermissionLoader with the current host activity.
     */
    private class AuthStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            (new PermissionLoader()).load(getActivity());
        }
    }

}
