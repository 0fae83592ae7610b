/*
 * Shows a paged flower-rank list for the user id passed in, in total or weekly mode, inside a
 * RecyclerView with pull-to-refresh and loading more at the bottom. Arguments from newInstance are
 * read in onCreateView. loadRankList then fetches the page held in page: a page-1 reply replaces
 * rankModels, later pages append to it, and page advances after each non-empty reply. loadMyRank
 * fetches the caller's own rank and passes it to the RankListener. Callers push new totals through
 * onMyRankChanged. updateMyRankPosition then rewrites the logged-in user's row in rankModels and
 * moves it locally instead of reloading. The fields rankModels, page and noMoreData are shared by
 * all of these paths.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FlowerRankAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.FlowerRankModel;
import com.ixdatia.datasdk.model.MyFlowerRankModel;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowerRankSpaceListFragmentSub extends BaseFragment {

    private Unbinder unbinder;
    @BindView(com.ixdatia.fitness.R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    private RankListener rankListener;

    @BindView(R.id.empty_view)
    TextView mEmptyView;

    /**
     * The type value is sent to the server as text ("0" or "1"). It also decides whether
     * onMyRankChanged uses the weekly sum or the total sum.
     */
    public static int TYPE_TOTAL = 0;
    public static int TYPE_WEEK = 1;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * The same list instance is given to FlowerRankAdapter in initRecyclerView, and each change to
     * it here is followed by an adapter notify call.
     */
    private ArrayList<FlowerRankModel> rankModels = new ArrayList<>();
    private int type;
    /**
     * This is the 1-based page to request next. It is reset to 1 by refresh, by login, logout and
     * register, and when the user's own row is not found.
     */
    private int page = 1;
    /**
     * This becomes true only when a reply is null. An empty list keeps it false, so a later bottom
     * scroll asks for the same page again.
     */
    private boolean noMoreData = false;
    private String userId;

    /**
     * onCreateView reads "type" and "uid" back from these arguments. A fragment created any other
     * way has null arguments, and getInt then throws.
     */
    public static FlowerRankSpaceListFragmentSub newInstance(int type, String uid) {
        FlowerRankSpaceListFragmentSub fragment = new FlowerRankSpaceListFragmentSub();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flower_rank_sub, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // These two fields must be set before loadRankList runs, because the request needs both
        // userId and type.
        type = getArguments().getInt("type");
        userId = getArguments().getString("uid");
        initRecyclerView(rootView);
        loadRankList();
        loadMyRank();
        setupRefresh();
        registerReceiver2(2);
        registerReceiver2(3);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets mEmptyView and mSwipeRefreshLayout back to null.
        unbinder.unbind();
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recPraiseRank);
        FlowerRankAdapter adapter = new FlowerRankAdapter(getHostActivity(), rankModels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = adapter;
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // There is no check for a request already in flight; the requestPage check inside
                // loadRankList drops duplicate replies.
                if (!noMoreData) {
                    loadRankList();
                }
            }
        });
    }

    private void loadRankList() {
        // With no user id, no request is made and the list stays as it is.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The page is captured so the reply can be checked against it. Example: two bottom scrolls
        // before a reply both ask for page 2. The first reply appends and moves page to 3, and the
        // second sees 2 != 3 and is dropped, so the rows are not added twice.
        final int requestPage = page;
        Observable<BaseModel<List<FlowerRankModel>>> rankCall = ApiRequestHelper.getBasicService2().sendFlowerListByUid(userId, requestPage, type + "");
        ApiRequestHelper.getInstance().requestWithLoader(null, rankCall,
                new SimpleResponseCallback<List<FlowerRankModel>>() {
                    @Override
                    public void onSuccess(List<FlowerRankModel> result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // A response for a page other than the current one is dropped.
                        if (requestPage != page) {
                            return;
                        }
                        // A page-1 reply rebuilds the list, so refresh and the reset paths start
                        // from a clean list.
                        if (requestPage == 1) {
                            rankModels.clear();
                        }
                        if (result != null) {
                            rankModels.addAll(result);
                        }
                        // The empty view reflects the whole list after this reply, not only the
                        // new page.
                        if(rankModels.size() == 0){
                            mEmptyView.setVisibility(View.VISIBLE);
                        }else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        // Example: page 2 returns 10 rows, so page becomes 3; if it returns an
                        // empty list, page stays 2.
                        if (result != null && result.size() > 0) {
                            page++;
                        }
                        if (result != null) {
                            noMoreData = false;
                        } else {
                            noMoreData = true;
                        }
                        // The refresh indicator is stopped on both success and failure.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(String error, int errorCode) throws Exception {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void setupRefresh() {
        // Only onRefresh acts; the pull-distance and enable callbacks do nothing.
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onPullDistance(int progress) {

            }

            @Override
            public void onPullEnable(boolean canRefresh) {

            }
        });
    }

    /**
     * Resetting page before loading makes the reply take the page-1 branch, which clears the old
     * rows. The user's own rank is reloaded as well.
     */
    private void refresh() {
        noMoreData = false;
        page = 1;
        loadRankList();
        loadMyRank();
    }

    /**
     * This returns early when my_rank is above 20 or the list holds more than 20 rows. For
     * example, my_rank 5 with 15 rows goes on, while my_rank 25 stops. The update runs 300 ms
     * later on the RecyclerView's thread, and it is skipped if no view has been created yet.
     */
    public void onMyRankChanged(@NonNull final VideoFlowerRankModel rankModel) {
        if (rankModel.getMy_rank() > 20 || rankModels.size() > 20) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == TYPE_WEEK) {
                    updateMyRankPosition(rankModel.getMy_sum_week());
                } else {
                    updateMyRankPosition(rankModel.getMy_sum());
                }
            }
        }, 300);
    }


    /**
     * 更新 当前登录用户的排名位置
     *
     * @param mySum 最新的总花数
     */
    private void updateMyRankPosition(int mySum) {
        // Any exception, such as a non-numeric num reaching Integer.parseInt, is caught and
        // printed, and the list stays unchanged.
        try {
            if (!AccountUtils.isLoggedIn()) {
                return;
            }
            String curUserId = AccountUtils.getUserId();
            // With no rows to adjust, a full reload from page 1 is done instead.
            if (rankModels == null || rankModels.isEmpty()) {
                refresh();
            } else {
                // preRankModel trails one row behind the loop index. For index 0 it is the row
                // itself, and it is read before that row's num is overwritten.
                FlowerRankModel preRankModel = rankModels.get(0); //上一个
                int curIndex = -1;
                int position = -1;
                boolean isUp = false;
                for (int i = 0; i < rankModels.size(); i++) {
                    FlowerRankModel rankModel = rankModels.get(i);
                    //获取到自己的排名item
                    if (rankModel.uid.equals(curUserId)) {
                        // isUp is set when the new sum is at least the row above. For example, if
                        // the row above shows "120" and mySum is 125, isUp becomes true.
                        if(mySum >= Integer.parseInt(preRankModel.getNum())){
                            isUp = true;
                        }
                        //更新自己总花数
                        rankModel.num = mySum + "";
                        curIndex = i;
                    }
                    //第一个与自己总花数一致的其他用户
                    if (rankModel.getNum().equals(mySum + "") && !rankModel.uid.equals(curUserId) && position == -1) {
                        position = i;
                    }
                    preRankModel = rankModel;
                }
                Log.d("flower_rank", position + "********* " + curIndex);
                //同分用户的位置与自己的当前位置相差大于1，把自己移到该位置
                if (curIndex != -1 && position != -1 && Math.abs(curIndex - position) > 1) {
                    FlowerRankModel removeModel = rankModels.remove(curIndex);
                    rankModels.add(position, removeModel);
                    adapter.notifyItemMoved(curIndex, position);
                    adapter.notifyItemChanged(position, curIndex);
                    adapter.notifyItemChanged(curIndex, curIndex);
                    adapter.notifyItemRangeChanged(Math.min(position, curIndex), Math.abs(curIndex - position) + 1);
                } else if (curIndex != -1) { //没有同分用户或相差不大于1，与前一名交换
                    if (isUp) {
                        // A user already at the top has no row above, so only that row is redrawn.
                        if (curIndex == 0) {
                            adapter.notifyItemChanged(0);
                        } else {
                            int topIndex = curIndex - 1;
                            Log.d("flower_rank", topIndex + "  ==== " + curIndex);
                            // This moves the user up by exactly one place per call. For example,
                            // curIndex 3 swaps with row 2.
                            Collections.swap(rankModels, topIndex, curIndex);
                            adapter.notifyItemMoved(topIndex, curIndex);
                            adapter.notifyItemChanged(topIndex, curIndex);
                            adapter.notifyItemChanged(curIndex, curIndex);
                        }
                    } else { //往下面走了，刷新当前
                        // The row keeps its place and is only redrawn with the lowered count.
                        adapter.notifyItemChanged(curIndex);
                    }
                } else { //没有找到自己，有可能会在第一页之后
                    // The user's row is not among the loaded rows. The list is reloaded from page
                    // 1, and that reply clears the current rows.
                    page = 1;
                    loadRankList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * When logged in, the rank is requested for userId, the uid passed to newInstance. Four fields
     * are copied into a VideoFlowerRankModel for the listener. Failures are ignored, and a reply
     * that arrives while no listener is set is dropped. When logged out, the listener gets an
     * empty VideoFlowerRankModel.
     */
    private void loadMyRank(){
        if(AccountUtils.isLoggedIn()){
            Observable<BaseModel<MyFlowerRankModel>> myRankCall = ApiRequestHelper.getBasicService2().sendFlowerMyRankByUid(userId);
            ApiRequestHelper.getInstance().requestWithLoader(null, myRankCall,
                    new SimpleResponseCallback<MyFlowerRankModel>() {
                        @Override
                        public void onSuccess(MyFlowerRankModel result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            if(result != null && rankListener != null){
                                VideoFlowerRankModel videoFlowerRankModel = new VideoFlowerRankModel();
                                videoFlowerRankModel.setMy_rank(result.getMy_rank());
                                videoFlowerRankModel.setMy_sum(result.getMy_sum());
                                videoFlowerRankModel.setMy_sum_week(result.getMy_sum_week());
                                videoFlowerRankModel.setMy_rank_week(result.getMy_rank_week());
                                rankListener.onRankUpdated(videoFlowerRankModel);
                            }
                        }

                        @Override
                        public void onFailure(String error, int errorCode) throws Exception {

                        }
                    });
        }else {
            if(rankListener != null){
                rankListener.onRankUpdated(new VideoFlowerRankModel());
            }
        }
    }

    @Override
    protected void lazyLoad() {
        // This runs only while the fragment is attached, so a lazy load before attachment does
        // nothing.
        if(isAdded()){
            refresh();
        }
    }

    @Override
    public void onUserLogin() {
        super.onUserLogin();
        // Only the user's own rank is reloaded here. With page back at 1, the next loadRankList
        // call, such as a bottom scroll, replaces the whole list.
        page = 1;
        loadMyRank();
    }

    @Override
    public void onUserLogout() {
        super.onUserLogout();
        page = 1;
        loadMyRank();
    }

    @Override
    public void onUserRegister() {
        super.onUserRegister();
        page = 1;
        loadMyRank();
    }

    public void setRankListener(RankListener rankListener){
        this.rankListener = rankListener;
    }

    /**
     * The listener is called after each loadMyRank that reaches a set listener, including with an
     * empty model when logged out.
     */
    public interface RankListener{
        void onRankUpdated(VideoFlowerRankModel videoFlowerRankModel);
    }
}
