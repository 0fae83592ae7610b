/*
 * Shows a team's feed in a vertical RecyclerView and loads it page by page from the team feed API.
 * A refresh resets paging and replaces the list. Scrolling to the bottom calls loadMore, which
 * appends the next page using the page number and the cursor tag from the previous response. The
 * loading and noMore flags, plus the loadable switch set by the host, decide whether a request is
 * sent, and outcomes reach the host through OnFeedLoadedListener. setTeamInfo needs onCreateView
 * to have run first, because the adapter is built there.
 */
package com.bokecc.dance.activity.team.fragment;

import android.content.Intent;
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
import com.bokecc.dance.adapter.TeamDetailAdapter;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.dance.views.scrollLayout.ScrollableHelper;
import com.ixdatia.datasdk.model.TeamFeedModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.fitness.R;

import java.util.List;

public class TeamPhotoFragment extends BaseFragment implements ScrollableHelper.ScrollChild {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private TeamDetailAdapter adapter;
    private TeamInfo teamInfo;
    private OnFeedLoadedListener listener;

    /**
     * page is sent as a string and goes up by one after each non-empty page, and cursor holds the
     * tag from the last such response; a refresh resets both.
     */
    private int page = 1;
    private String cursor = "";
    /**
     * noMore turns true once a page comes back null or empty and stays so until a refresh; loading
     * is true while a request is in flight, so loadMore skips overlapping calls.
     */
    private boolean noMore = false;
    private boolean loading = false;
    /**
     * Stays false until the host calls setLoadable(true); while false, loadFeed reports null
     * instead of requesting.
     */
    private boolean loadable = false;
    private String teamId = "";

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
        adapter.setTeamInfo(teamInfo);
    }

    public void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    public static TeamPhotoFragment newInstance() {
        return new TeamPhotoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bokecc.dance.R.layout.fragment_team_detail, container, false);
        ButterKnife.bind(this, view);

        initRecyclerView();

        lazyLoad();

        return view;
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        adapter = new TeamDetailAdapter(getHostActivity());
        // An empty adapter reports null to the listener, the same signal used for failures.
        adapter.setEmptyListener(new TeamDetailAdapter.EmptyListener() {
            @Override
            public void onEmpty() {
                if (listener != null) {
                    listener.onFeedLoaded(null);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Paging only requests with a network connection; otherwise a toast is shown and
                // nothing is sent.
                if (NetWorkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                    loadMore();
                } else {
                    ToastUtil.getInstance().showToast5("网络连接失败!请检查网络是否打开");
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                super.onScrollStateChanged(view, state);
            }
        });
    }

    public void setListVisible(boolean visible) {
        if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Reuses the last teamId given to loadFeed.
     */
    public void loadMore() {
        if (!loading && !noMore) {
            loadFeed(false, teamId);
        }
    }

    public void loadFeed(boolean refresh, String teamId) {
        // Stored before the checks below, so loadMore and activity-result refreshes reuse this id
        // even when this call returns early.
        this.teamId = teamId;

        if (!loadable) {
            listener.onFeedLoaded(null);
            return;
        }

        if (TextUtils.isEmpty(teamId)) {
            listener.onFeedLoaded(null);
            return;
        }

        if (refresh) {
            cursor = "";
            page = 1;
            noMore = false;
        }

        // Example: a refresh sends page "1" with cursor ""; if ten items return, page becomes 2
        // and cursor takes the response tag, so the next loadMore asks for page "2" with that tag.
        loading = true;
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().teamFeed(teamId, cursor, Integer.toString(page)),
                new SimpleResponseCallback<List<TeamFeedModel>>() {
                    @Override
                    public void onSuccess(List<TeamFeedModel> models, ResponseCallback.ResponseInfo responseInfo) {
                        handleFeedResult(models, responseInfo);
                    }

                    private void handleFeedResult(List<TeamFeedModel> models, ResponseCallback.ResponseInfo responseInfo) {
                        // Unbinding the views sets recyclerView to null, so a response that
                        // arrives afterwards is dropped here.
                        if (recyclerView == null) {
                            return;
                        }

                        if (models == null || models.isEmpty()) {
                            // An empty first page still replaces the shown list
                            if (page == 1 && models != null) {
                                adapter.replaceFeeds(models);
                            }
                            noMore = true;
                        } else {
                            if (refresh) {
                                if (adapter != null) {
                                    adapter.replaceFeeds(models);
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.appendFeeds(models);
                                }
                            }
                            page++;
                            cursor = responseInfo.getTag();
                        }
                        // Only refreshes pass the models, possibly null or empty, to the listener;
                        // appended pages do not notify it.
                        if (refresh && listener != null) {
                            listener.onFeedLoaded(models);
                        }

                        loading = false;
                    }

                    @Override
                    public void onFailure(String s, int errCode) {
                        // A failure leaves page, cursor and noMore unchanged, so the next loadMore
                        // asks for the same page again.
                        ToastUtil.getInstance().showToastSafe(getHostActivity(), s);
                        loading = false;

                        if (listener != null) {
                            listener.onFeedLoaded(null);
                        }
                    }
                });
    }

    private void handleActivityResult(Intent intent) {
        if (null != intent) {
            loadFeed(true, teamId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1011 is handled, and any non-null result data reloads the stored
        // team's feed from the first page.
        switch (requestCode) {
            case 1011:
                handleActivityResult(data);
                break;
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    public void setListener(OnFeedLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnFeedLoadedListener {
        void onFeedLoaded(List<TeamFeedModel> list);
    }
}
