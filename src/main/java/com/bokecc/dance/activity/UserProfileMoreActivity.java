/*
 * Shows a paged list of recommended users for the user id passed in the "suid" extra, appending
 * each page from the basic service to one list that backs a FollowUserAdapter. Loading starts once
 * at creation, again on pull-to-refresh (which clears the list and goes back to page 1), and
 * whenever scrolling stops near the end of the list. The page counter, the loading flag and a
 * refresh sequence number are shared between the listeners and the request callback, so a reply
 * that started before a refresh is dropped. A follow/unfollow broadcast receiver updates the
 * adapter and is unregistered in onDestroy.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FollowUserAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class UserProfileMoreActivity extends BaseActivity {
    private ImageView ivBack;
    private ImageView ivFinish;
    private TextView title;
    @BindView(R.id.lv_search_more) ListView mLvRecommend;
    @BindView(com.ixdatia.fitness.R.id.srl_container) TdSwipeRefreshLayout mSwipeRefreshLayout;
    private FollowBroadcastReceiver followReceiver;
    private TextView tvFinish;
    private TextView tvBack;

    /**
     * Backs the adapter directly: clearing or appending here and then calling notifyDataSetChanged
     * is how the rows on screen change.
     */
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<>();
    /**
     * Page size reported by the last successful response, read only through getPageSize.
     */
    private int pageSize;
    private FollowUserAdapter<RecommendFollowModel> adapter;
    /**
     * Next page to request; starts at 1, is reset to 1 on refresh and goes up by one after each
     * reply with data.
     */
    private int page = 1;
    /**
     * Set while a request is running; the scroll listener checks it so it does not start a second
     * load.
     */
    private boolean isLoading;
    /**
     * Bumped on every refresh; each request captures the current value so its reply can tell
     * whether a refresh happened in between.
     */
    private int refreshSeq;
    /**
     * Read from the launching intent; getStringExtra gives null when the extra is absent.
     */
    private String suid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_more);
        // Binding must come before initList, which uses mLvRecommend and mSwipeRefreshLayout.
        ButterKnife.bind(this);

        initList();
        initTitleBar();
        // Comes after initList because the follow callbacks call into adapter, which initList
        // creates.
        registerFollowReceiver();
    }

    private void initTitleBar() {
        tvBack = findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = findViewById(com.ixdatia.fitness.R.id.ivback);
        title = findViewById(butterknife.R.id.title);
        tvFinish = findViewById(com.ixdatia.fitness.R.id.tvfinish);
        ivFinish = findViewById(com.ixdatia.fitness.R.id.ivfinish);

        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvFinish.setVisibility(View.INVISIBLE);

        title.setText("相关推荐");
        title.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileMoreActivity.this.onBackPressed();
            }
        });
        ivFinish.setVisibility(View.GONE);

    }

    private void initList() {
        suid = getIntent().getStringExtra("suid");
        // The adapter keeps recommendList itself, so later changes to that list show up after
        // notifyDataSetChanged.
        adapter = new FollowUserAdapter<>(this, R.layout.item_history_recommend, recommendList);
        adapter.setSource("recommenduser");
        mLvRecommend.setAdapter(adapter);
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes back to page 1 and bumps refreshSeq before clearing, so a pending reply is
                // discarded. Example: at page 4 with refreshSeq 2, a refresh requests page 1 under
                // seq 3, and a late page-4 reply still holding seq 2 is ignored.
                page = 1;
                refreshSeq++;
                recommendList.clear();
                adapter.notifyDataSetChanged();
                getRecommendData();
            }

            @Override
            public void onPullDistance(int i) {

            }

            @Override
            public void onPullEnable(boolean canChildScrollUp) {

            }
        });

        mLvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滑动的时候
                    int lastItem = absListView.getLastVisiblePosition();
                    // Loads more once the last visible row is within six of the end: with 20 rows,
                    // stopping with row 14 or later visible triggers a load, unless one is running
                    // or a pull refresh is in progress.
                    if (lastItem >= absListView.getCount() - 6 && !isLoading) {
                        if (!mSwipeRefreshLayout.isRefreshing()){
                            getRecommendData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // First page is requested as soon as the list is set up.
        getRecommendData();
    }

    public void getRecommendData() {
        // Set before the request goes out; the callbacks below clear it again.
        isLoading = true;
        // Captured so the reply can be matched against refreshSeq when it arrives.
        final int seq = refreshSeq;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getRecommendFollowUser(suid, page)
                .enqueue(new CommonCallBack<List<SearchUserMore>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<SearchUserMore>>> call, BaseModel<List<SearchUserMore>> model) {
                        // The reply belongs to a request made before the latest refresh; adding it
                        // would put old rows into the freshly cleared list.
                        if (seq != refreshSeq) {
                            return;
                        }
                        // Appends the page, then moves page forward so the next call fetches the
                        // rows that follow.
                        if (model.getDatas() != null) {
                            ArrayList<SearchUserMore> datas = (ArrayList<SearchUserMore>) model.getDatas();
                            pageSize = model.getPagesize();
                            recommendList.addAll(datas);
                            adapter.notifyDataSetChanged();
                            page++;
                            isLoading = false;
                        }
                        // Stops the refresh spinner whether or not the reply had data.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<SearchUserMore>>> call, Throwable t) {
                        // Tells the user the load failed and clears both flags so scrolling or
                        // pulling can try again.
                        ToastUtil.getInstance().showToastSafe(UserProfileMoreActivity.this, getString(R.string.load_fail));
                        isLoading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onErrorMessage(String msg) {
                        // Lets the base callback handle the message before clearing the flags.
                        super.onErrorMessage(msg);
                        isLoading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * Returns the page size from the last successful reply, or 0 before any.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 注册关注、取消关注广播监听器
     */
    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Both actions go to the same receiver, which picks onFollow or onUnfollow.
        intentFilter.addAction("com.bokecc.dance.profile.follow");
        intentFilter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, intentFilter);
        followReceiver.setListener(new FollowBroadcastReceiver.FollowListener() {
            @Override
            public void onFollow(String followId) {
                // The followId is not used; the adapter updates its own follow state.
                adapter.markFollowed();
            }

            @Override
            public void onUnfollow(String followId) {
                adapter.markUnfollowed();
            }

            @Override
            public void onLoginFollow() {

            }
        });
    }

    /**
     * 关注广播
     */
    private void unregisterFollowReceiver() {
        // The null check covers the case where registration never ran.
        if (followReceiver != null)
            unregisterReceiver(followReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterFollowReceiver();
    }
}
