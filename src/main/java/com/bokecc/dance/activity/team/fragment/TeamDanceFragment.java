/*
 * Shows a team's dance videos in a RecyclerView and fetches them page by page as the user reaches
 * the bottom. loadVideos only reports load state 0 until setCanLoad(true) has been called and a
 * non-empty team id is given; a refresh restarts paging. buildVideoData turns each reply's network
 * models into TDVideoModel entries. handleVideoResult then merges them, updating page, hasMore and
 * endId and reporting load state to the optional listener.
 */
package com.bokecc.dance.activity.team.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.adapter.TeamDanceAdapter;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.dance.views.scrollLayout.ScrollableHelper;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of a team's dance videos. It also serves as the scrollable child for ScrollLayout.
 */
public class TeamDanceFragment extends BaseFragment implements ScrollableHelper.ScrollChild {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private TeamDanceAdapter adapter;

    /**
     * Sent to the server as a string. It is reset to 1 by a refresh and raised by one after each
     * page that brings data.
     */
    private int page = 1;
    /**
     * Set from each reply's tag. When that is empty and videos exist, it falls back to the id of
     * the last loaded video.
     */
    private String endId = "";
    /**
     * Gate for loadVideos. It is false by default, so setCanLoad(true) must be called before any
     * request is sent.
     */
    private boolean canLoad = false;
    private String teamId = "";
    private TeamInfo teamInfo;
    private ArrayList<TDVideoModel> videos = new ArrayList<>();

    /**
     * Set from the moment a request is sent until its reply or failure is handled. loadMore skips
     * while it is true.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    private OnLoadStateListener loadStateListener;

    /**
     * Receives 0 when there is nothing to show: loading disabled, no team id, or an empty first
     * page. Receives 1 when a later page comes back empty.
     */
    public interface OnLoadStateListener {
        void onLoadState(int loadState);
    }


    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    /**
     * When the info is non-null the adapter is used directly, so this must be called after
     * onCreateView has built it.
     */
    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
        if (this.teamInfo!=null){
            adapter.setTeamInfo(teamInfo);
        }
    }

    public static TeamDanceFragment newInstance(){
        return new TeamDanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_team_detail,container,false);
        ButterKnife.bind(this,view);
        initRecyclerView();
        return view;
    }

    /**
     * Builds a new adapter and hands it any team info and listener already set.
     * setLoadStateListener may have run before the view existed.
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager =new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new TeamDanceAdapter();
        if (teamInfo!=null){
            adapter.setTeamInfo(teamInfo);
        }
        if (loadStateListener != null) {
            adapter.setCountListener(loadStateListener);
        }
        recyclerView.setPadding(0,0,0,0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (NetWorkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                    loadMore();

                } else {
                    ToastUtil.getInstance().showToast5("网络连接失败!请检查网络是否打开");
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Continues from the current page, using the team id last passed to loadVideos.
     */
    public void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loadVideos(Boolean.FALSE, teamId);
    }

    public void loadVideos(boolean refresh, String teamId) {
        // The id is stored before the checks, so a later loadMore uses it even when this call
        // returned early.
        this.teamId = teamId;
        if (!canLoad){
            if (loadStateListener != null) {
                loadStateListener.onLoadState(0);
            }
            return;
        }
        if (TextUtils.isEmpty(teamId)) {
            if (loadStateListener != null) {
                loadStateListener.onLoadState(0);
            }
            return;
        }
        // A refresh restarts from page 1 with more pages expected.
        if (refresh) {
            endId = "";
            page = 1;
            hasMore = true;
        }
        this.loading = true;

        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().teamVideoList(teamId,page + ""),  new SimpleResponseCallback<List<VideoModel>>() {
            @Override
            public void onSuccess(List<VideoModel> result, ResponseCallback.ResponseInfo info) throws Exception {
                handleVideoList(result, info);
            }

            // A reply that arrives after recyclerView is gone is dropped. A null list leaves
            // paging unchanged. An empty list becomes null data in buildVideoData, which ends
            // paging.
            public void handleVideoList(List<VideoModel> videoList, ResponseCallback.ResponseInfo info) throws Exception {
                if (recyclerView == null) {
                    return;
                }
                TDVideoModel.VideoinfoRequestData result = null;
                if (videoList != null) {
                    result = buildVideoData(videoList, info);
                    handleVideoResult(result);
                }

                loading = false;

            }

            @Override
            public void onFailure(String reason, int errorCode) throws Exception {
                ToastUtil.getInstance().showToastSafe(getHostActivity(), reason);
                loading = false;
            }
        });
    }

    /**
     * Null data ends paging. On page 1 it empties any shown videos and reports 0, and on a later
     * page it reports 1. With data, page 1 replaces the list, later pages append, and page then
     * advances. For example, a first page of 10 videos leaves 10 in videos, page at 2 and hasMore
     * true.
     */
    protected void handleVideoResult(TDVideoModel.VideoinfoRequestData data) {
        if (data == null || data.datas == null) {
            hasMore = false;

            if (page == 1) {
                if (!videos.isEmpty()) {
                    videos.clear();
                    if (adapter != null) {
                        adapter.replaceVideos(videos);
                    }
                }
                if (loadStateListener != null) {
                    loadStateListener.onLoadState(0);
                }
            } else {
                if (loadStateListener != null) {
                    loadStateListener.onLoadState(1);
                }
            }
        } else {
            endId = data.endid;
            if (page == 1) { // 第一页
                videos.clear();
                videos.addAll(data.datas);
                if (adapter != null) {
                    adapter.replaceVideos(videos);
                }
            } else {
                if (adapter != null) {
                    videos.addAll(data.datas);
                    adapter.appendVideos(data.datas);
                }
            }
            page ++;
            hasMore = !data.datas.isEmpty();
        }

        // When the reply carried no tag, endId falls back to the id of the last video loaded so
        // far.
        if (TextUtils.isEmpty(endId) && videos != null && videos.size() > 0) {
             endId = videos.get(videos.size() - 1).getId();
        }
    }

    /**
     * Returns null for a null or empty list or missing info, which handleVideoResult treats as the
     * end of paging. Otherwise it copies pagesize, endid and msg from the response's code, tag and
     * message, and converts each model in order.
     */
    private TDVideoModel.VideoinfoRequestData buildVideoData(List<VideoModel> videoList, ResponseCallback.ResponseInfo info) {
        if(videoList == null || videoList.isEmpty()|| info==null) return null;
        TDVideoModel.VideoinfoRequestData data = new TDVideoModel.VideoinfoRequestData();
        data.datas = new ArrayList<>();
        data.pagesize = info.getCode();
        data.endid = info.getTag();
        data.msg = info.getMessage();
        for(VideoModel model: videoList) {
            data.datas.add(TDVideoModel.convertFromNet(model));
        }
        return data;
    }


    @Override
    public View getScrollableView() {
        return this.recyclerView;
    }

    /**
     * Can be called before or after the view exists. The adapter gets the listener now if it
     * exists; otherwise initRecyclerView passes it on later.
     */
    public void setLoadStateListener(OnLoadStateListener listener) {
        this.loadStateListener = listener;
        if (adapter != null) {
            adapter.setCountListener(loadStateListener);
        }
    }

    @Override
    protected void lazyLoad() {

    }
}
