/*
 * Shows the current user's followed videos in a two-column staggered grid, loaded page by page.
 * loadData runs from three places: onCreate for the first load, the bottom-of-list listener for
 * the next page, and pull-to-refresh for a reset. They share page, lastId, videoList and the
 * loading flag. Each successful non-empty reply adds its converted items to videoList, stores the
 * last item's id in lastId and increments page, and the next request sends both back. The "action"
 * extra is passed unchanged to getMoreFavList.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.MyAttentionAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyAttentionActivity extends BaseActivity {

    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mTvBack;
    @BindView(butterknife.R.id.title)
    TextView mTvTitle;
    @BindView(com.ixdatia.fitness.R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.rcv_attention)
    RecyclerView mRecyclerView;

    private MyAttentionAdapter<TDVideoModel> adapter;
    private boolean loading = false;
    private boolean noMoreData = false;
    /**
     * Counts successful non-empty replies since the last refresh and is sent as the page number;
     * it starts at 0.
     */
    private int page;
    /**
     * The id of the last item in the latest non-empty reply. It is null on the first load from
     * onCreate and "0" after a pull-to-refresh.
     */
    private String lastId;
    /**
     * Owned by this activity and handed to the adapter after every successful reply.
     */
    private List<TDVideoModel> videoList = new ArrayList<>();
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        ButterKnife.bind(this);
        action = getIntent().getStringExtra("action");
        initViews();
        loadData(true);
    }

    private void initViews() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText(getString(R.string.home_follow));
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new MyAttentionAdapter<>(this);
        adapter.setShowAvatar(true);
        adapter.setSource("首页", "我的关注");
        mRecyclerView.setAdapter(adapter);
        // Clears the item animator, so updates appear without item animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {

            @Override
            public void onBottom() {
                super.onBottom();
                // Skips the bottom trigger while any request is in flight, so one scroll to the
                // end cannot start overlapping page loads.
                if (!loading) {
                    Log.d(tag, "loading old data");
                    if (!noMoreData) {
                        loadData(false);
                    }
                }
            }
        });
        mSwipeRefreshLayout
                .setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Resets the paging cursor before reloading. The old list stays on screen
                        // until the reply clears it.
                        noMoreData = false;
                        lastId = "0";
                        page = 0;
                        loadData(true);
                    }

                    @Override
                    public void onPullDistance(int distance) {
                    }

                    @Override
                    public void onPullEnable(boolean isTop) {
                    }
                });

    }

    /**
     * 接口请求我的关注视频数据
     *
     * @param isRefresh 是否是刷新操作
     */
    private void loadData(boolean isRefresh) {
        // Set before enqueueing; the success and failure callbacks clear it.
        loading = true;

        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getMoreFavList(action, page, lastId, 0)
                .enqueue(new CommonCallBack<List<VideoModel>>() {

                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> model) {
                        // The clear happens in the callback, not before the request, so a refresh
                        // keeps showing old items until new ones arrive.
                        if (isRefresh) videoList.clear();
                        if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                            for (int i = 0; i < model.getDatas().size(); i++) {
                                VideoModel temp = model.getDatas().get(i);
                                videoList.add(TDVideoModel.convertFromNet(temp));
                                // Example: a reply with ids a, b, c appends three items, sets
                                // lastId to "c" and moves page from 0 to 1.
                                if (i == model.getDatas().size() - 1) {
                                    lastId = temp.getId();
                                }
                            }
                            adapter.setPageSize(model.getPagesize());
                            noMoreData = false;
                            page++;
                        }
                        // Also after an empty reply, so a refresh that empties the list empties
                        // the grid.
                        adapter.setItems(videoList);
                        adapter.notifyDataSetChanged();
                        loading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onErrorMessage(String errorMsg) {
                        super.onErrorMessage(errorMsg);
                        // Shows the server's message as a toast after the base class has handled
                        // it.
                        ToastUtil.getInstance().showToastSafe(currentActivity, errorMsg);
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable t) {
                        // Clearing loading here lets the next scroll to the bottom try the same
                        // page again, since page and lastId were not changed.
                        ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        mSwipeRefreshLayout.setRefreshing(false);
                        loading = false;
                    }
                });
    }
}
