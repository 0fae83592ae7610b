/*
 * Shows a paged list of users matching a search key under a two-tab header, and reports which rows
 * are on screen. Fetching runs through loadUsers. It starts when the list nears its end, when
 * reloadIfNeeded is called, or at once when oldSearch is set. Each response appends to
 * recommendList, which the adapter was given. A generation counter, bumped by updateSearch, lets
 * late responses for an older key be dropped. Tab clicks go out and come in over RxBus, and follow
 * or unfollow broadcasts update the adapter.
 */
package com.bokecc.dance.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SearchUserAdapter;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.rxbusevent.ClickSearchTabE;
import com.bokecc.dance.serverlog.VideoDisplayReporter;
import com.bokecc.dance.views.ItemTabsView;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import retrofit2.Call;

public class SearchMoreFragment extends BaseFragment {
    private static String TAG = SearchMoreFragment.class.getSimpleName();
    private String searchKey;
    private String clientModule;
    @BindView(R.id.lv_search_more)
    ListView mLvRecommend;
    @BindView(com.ixdatia.fitness.R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    Unbinder unbinder;
    /**
     * Next page to request. It starts at 1, moves on only after a response with data, and is reset
     * to 1 by refresh and by updateSearch.
     */
    private int page = 1;
    private SearchUserAdapter<RecommendFollowModel> adapter;
    /**
     * Passed to the adapter when it is created; every fill clears or appends to this same list and
     * then notifies the adapter.
     */
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<>();
    /**
     * True while a request is in flight. The scroll trigger checks it to avoid a second fetch, but
     * loadUsers itself does not.
     */
    private boolean loading;
    /**
     * Incremented by updateSearch. Each request captures the value it started with and ignores its
     * result if the value has changed since.
     */
    private int searchGeneration = 0;
    /**
     * Page size from the last successful response; it is 0 until then and is read as 1 by
     * getPageSize.
     */
    private int pageSize = 0;
    private FollowBroadcastReceiver followReceiver;
    private ItemTabsView itemTabs;
    private int scrollOffset = 0;
    /**
     * When true, the first page loads as soon as the views are built instead of waiting for
     * reloadIfNeeded.
     */
    private boolean oldSearch = false;

    public static SearchMoreFragment newInstance(String key, String module, boolean oldSearch) {
        SearchMoreFragment searchFragment = new SearchMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_key", key);
        bundle.putString("client_module", module);
        bundle.putBoolean("old_search",oldSearch);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            Bundle bundle = getArguments();
            searchKey = bundle.getString("search_key");
            clientModule = bundle.getString("client_module");
            oldSearch = bundle.getBoolean("old_search");
        }
        // Registered on the host activity here and unregistered in onDestroy, so both ends sit on
        // the same lifecycle pair.
        registerFollowReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFollowReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_more, container, false);
        // Binding must come before initViews, which uses mLvRecommend and mSwipeRefreshLayout.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        subscribeTabClicks();

        return view;
    }

    private void initViews() {
        // The header is added before setAdapter, so it is row 0 and user rows start at list
        // position 1.
        addTabHeader();
        adapter = new SearchUserAdapter<>(getActivity(), R.layout.item_search_user, recommendList);
        adapter.setSearchKeyword(clientModule);
        adapter.setPageKey(searchKey);
        adapter.setPageInfo(new SearchUserAdapter.SearchPageInfo() {
            @Override
            public String getPageKey() {
                return searchKey;
            }

            @Override
            public int getPageSize() {
                // Same guard as getPageSize: a 0 is stored and returned as 1.
                if (pageSize == 0) {
                    pageSize = 1;
                }
                return pageSize;
            }

        });

        mLvRecommend.setAdapter(adapter);
        // Pull-to-refresh is switched off here; the listener below still resets to page 1 and
        // refetches if a refresh fires.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                recommendList.clear();
                loadUsers();
            }

            @Override
            public void onPullDistance(int i) {
            }

            @Override
            public void onPullEnable(boolean b) {

            }
        });
        mLvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    // Counts include the header. With one header plus 20 rows the count is 21, so
                    // coming to rest with position 15 or later visible starts the next page.
                    if (view.getLastVisiblePosition() >= (view.getCount() - 6)) {
                        // Skipped while a request or refresh is running, so repeated idle events
                        // near the end do not fire duplicate requests.
                        if (!loading && !mSwipeRefreshLayout.isRefreshing()) {
                            loadUsers();
                        }
                    }
                    // Exposure is reported on every idle state, whether or not a fetch started.
                    reportExposure(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        if(oldSearch) {
            loadUsers();
            if(adapter != null){
                // On this immediate-load path the page view is reported right away as well.
                adapter.reportPageView();
            }
        }
    }

    /**
     * 添加Header
     */
    private void addTabHeader() {
        // The header holds the two tab labels and a 1dp divider line below them.
        LinearLayout header = new LinearLayout(getHostActivity());
        header.setOrientation(LinearLayout.VERTICAL);

        itemTabs = new ItemTabsView(getHostActivity());
        itemTabs.setText("视频", "用户");
        // The listener expects a Unit result, which the lambda meets by returning null.
        itemTabs.setOnItemClickListener(pos -> {
            postTabClick(pos);
            return null;
        });
        header.addView(itemTabs);
        View spaceLine = new View(getHostActivity());
        spaceLine.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.c_f5f5f5));
        header.addView(spaceLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils2.dpToPx(getHostActivity(), 1.0f)));

        mLvRecommend.addHeaderView(header);
    }

    private static Unit postTabClick(Integer pos) {
         // Posted with source 1, which this fragment's own subscriber filters out; other
         // ClickSearchTabE subscribers still receive it.
         RxBus.getInstance().post(new ClickSearchTabE(pos,1));

        return null;
    }

    private void subscribeTabClicks() {
        // Handles only events with source 0, so this header follows clicks made elsewhere without
        // reacting to its own posts; the subscription is disposed on destroy.
        RxBus.getInstance().toFlowable(ClickSearchTabE.class)
                .filter((Predicate<ClickSearchTabE>) e -> e.getFrom() == 0)
                .as(AutoDisposeUtils.autoDisposeOnDestroy(this))
                .subscribe(e -> onTabClicked(e));
    }

    private void onTabClicked(ClickSearchTabE e) throws Exception {
        if (itemTabs != null) {
            // Keeps this header's selected tab in step with the click, then jumps the list back to
            // its first row.
            itemTabs.setSelectUI(e.getPos());
        }
        if (mLvRecommend != null) {
            mLvRecommend.setSelection(0);
        }
    }

    public void loadUsers() {
        loading = true;
        // Captured before enqueueing; every callback compares it with the current generation.
        final int requestGeneration = searchGeneration;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                .getSearchMoreUser(searchKey, page)
                .enqueue(new CommonCallBack<List<SearchUserMore>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<SearchUserMore>>> call, BaseModel<List<SearchUserMore>> model) {
                        // A response for a key already replaced by updateSearch is dropped whole,
                        // including the refresh indicator reset.
                        if (requestGeneration != searchGeneration) {
                            return;
                        }
                        if (model.getDatas() != null) {
                            @SuppressWarnings("unchecked") ArrayList<SearchUserMore> images = (ArrayList) model.getDatas();
                            // The latest response sets pageSize, so exposure page numbers follow
                            // the server's current size.
                            pageSize = model.getPagesize();
                            // A first page replaces what is shown: the exposure cache is cleared,
                            // the list is emptied and scrolled up, and exposure is reported after
                            // 500 ms.
                            if (page == 1) {
                                try {
                                    // An exception from clearing the cache is swallowed so the new
                                    // rows still appear.
                                    VideoDisplayReporter.clearDisplayCache(SearchMoreFragment.this);
                                } catch (Exception e) {
                                }
                                recommendList.clear();
                                scrollToTop();
                                new Handler().postDelayed(new java.lang.Runnable() {
                                    @Override
                                    public void run() {
                                        reportExposure(mLvRecommend);
                                    }
                                }, 500);
                            }
                            recommendList.addAll(images);
                            adapter.notifyDataSetChanged();
                            // page moves on only when data arrived. A response with null data
                            // leaves it unchanged, so the same page is asked for next time.
                            page++;
                            loading = false;
                        }
                        // loading is cleared whether or not data came back.
                        loading = false;
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<SearchUserMore>>> call, Throwable t) {
                        // loading is cleared only for the current search; the refresh indicator is
                        // stopped either way.
                        if (requestGeneration == searchGeneration) {
                            loading = false;
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        // Same handling as deliverFailure, after the base class has processed the
                        // message.
                        super.onErrorMessage(message);
                        if (requestGeneration == searchGeneration) {
                            loading = false;
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                });

    }


    /**
     * Builds one display record for every loaded row, not only the visible ones, and passes the
     * visible range and header count alongside to VideoDisplayReporter.
     */
    private void reportExposure(AbsListView view) {
        if (view == null) {
            return;
        }
        Log.i(TAG, "onScrollStateChanged: first " + view.getFirstVisiblePosition() + " last " + view.getLastVisiblePosition());

        int visibleFirstPosi = view.getFirstVisiblePosition();
        int visibleLastPosi = view.getLastVisiblePosition();
        List list = new ArrayList();
        TDVideoModel model;
        for (int i = 0; i < recommendList.size(); i++) {
            RecommendFollowModel searchModel = recommendList.get(i);
            model = new TDVideoModel();
            model.setUid(searchModel.getUserid());
            model.setItem_type(2);
            model.setRecsid("" + searchModel.getRecsid());
            model.setStrategyid(searchModel.getStrategyid());
            // position is 1-based and page is derived from pageSize. With pageSize 10, the row at
            // index 12 gets position 13 and page 2.
            model.position = "" + (i + 1);
            model.page = "" + (i / getPageSize() + 1);
            list.add(model);
        }
        VideoDisplayReporter reporter = new VideoDisplayReporter();

        // The ListView cast holds because every caller passes this fragment's list.
        reporter.reportDisplay(this, (ListView) view, "搜索", clientModule, list, visibleFirstPosi, visibleLastPosi, ((ListView) view).getHeaderViewsCount(), getSearchKey(), "");
    }

    /**
     * Called when the user tab is selected. With rows loaded it clears the exposure cache and
     * reports again, so a revisit counts the visible rows anew. With none it starts loading, which
     * is how the first page arrives when oldSearch is false.
     */
    public void reloadIfNeeded() {
        if (recommendList.size() > 0) {
            try {
                VideoDisplayReporter.clearDisplayCache(this);
            } catch (Exception e) {
            }
            reportExposure(mLvRecommend);
        } else {
            loadUsers();
        }
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * A pageSize of 0, as before any response, is stored and returned as 1, so the division in
     * reportExposure never divides by zero.
     */
    public int getPageSize() {
        if (pageSize == 0) {
            pageSize = 1;
        }
        return pageSize;
    }

    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for the follow and unfollow actions; the handlers below ignore the relation
        // argument.
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        getActivity().registerReceiver(followReceiver, filter);

        followReceiver.setListener(new FollowBroadcastReceiver.FollowListener() {
            @Override
            public void onLoginFollow() {

            }

            @Override
            public void onFollow(String relation) {
                adapter.markFollowed();
            }

            @Override
            public void onUnfollow(String relation) {
                adapter.markUnfollowed();
            }
        });
    }

    private void unregisterFollowReceiver() {
        if (followReceiver != null) {
            getActivity().unregisterReceiver(followReceiver);
        }
    }

    @Override
    protected void lazyLoad() {
        if(adapter != null){
            adapter.reportPageView();
        }
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, which is why later callbacks check mLvRecommend and
        // mSwipeRefreshLayout for null.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets paging and empties the list without fetching. Rows come back through the next
     * loadUsers, for example from reloadIfNeeded.
     */
    public void updateSearch(String key, String module) {
        // Bumping the generation first makes any request still in flight for the old key discard
        // its result.
        searchGeneration++;
        // Cleared so the scroll trigger is not held back by a request whose result will be
        // ignored.
        loading = false;
        page = 1;
        searchKey = key;
        clientModule = module;
        recommendList.clear();
        if (adapter != null) {
            adapter.setSearchKeyword(clientModule);
            adapter.setPageKey(searchKey);
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        try {
            if (mLvRecommend != null) {
                // Delayed by 200 ms; the list is checked again inside because the view may be
                // unbound by the time the runnable runs.
                mLvRecommend.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLvRecommend != null) {
                            mLvRecommend.smoothScrollToPosition(0);
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
