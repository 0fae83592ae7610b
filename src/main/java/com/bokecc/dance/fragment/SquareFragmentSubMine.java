/*
 * Shows the signed-in user's own topics in a pull-to-refresh list, fetched page by page from
 * getMyTopicList, with an empty view shown whenever nothing is listed. onCreateView binds the
 * views, sets up the list and its listeners, and registers a login/logout broadcast receiver that
 * resets the list; onDestroyView undoes both. lazyLoad either asks for sign-in or starts the first
 * load, a pull-down calls refresh, and reaching the bottom loads the next page. loadData and its
 * callbacks share loading, pageIndex and hasMore. Each request carries a sequence number, so only
 * the newest request's callback applies its result.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.topic.adapter.TopicPartakeAdapter;
import com.bokecc.topic.view.TopicItemView;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class SquareFragmentSubMine extends BaseFragment {

    String TAG = SquareFragmentSubMine.class.getSimpleName();

    @BindView(com.ixdatia.fitness.R.id.srl_container)
    SmartPullableLayout mSrlContainer;
    @BindView(com.ixdatia.fitness.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(com.ixdatia.fitness.R.id.tv_tips)
    TextView mTvTips;

    private boolean loading;
    private int pageIndex = 1;
    private boolean hasMore = true;
    /**
     * Raised by one for each request sent. A callback whose captured number differs from it
     * belongs to an older request and is ignored.
     */
    private int requestSeq;

    TopicPartakeAdapter adapter;
    ArrayList<TopicModel> topicList = new ArrayList<>();
    Unbinder unbinder;

    public static SquareFragmentSubMine newInstance() {
        return new SquareFragmentSubMine();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_sub, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupRecyclerView();
        // Registered here once per view. Unregistered in onDestroyView.
        registerLogoutReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unregisterLogoutReceiver();
    }

    private void setupRecyclerView() {
        // The empty view starts visible and stays that way until a non-empty result or a deletion
        // leaves topics listed.
        mEmptyView.setVisibility(View.VISIBLE);
        adapter = new TopicPartakeAdapter(getHostActivity(), topicList,
                new TopicItemView.OnDeleteListener() {
                    @Override
                    public void onDelete(TopicModel topic) {
                        ToastUtil.getInstance().showLongToast("删除成功");
                        adapter.removeTopic(topic);
                        // Shows the empty view when topicList is empty after the removal and hides
                        // it otherwise.
                        if (topicList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                });
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getHostActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Runs only once topics are listed; loadData makes the remaining loading and
                // hasMore checks.
                if (!loading && topicList.size() > 0) {
                    loadData();
                }
            }

            @Override
            public void onCScrollStateChanged(int firstVisibleitem, int lastVisibleitem) {
                super.onCScrollStateChanged(firstVisibleitem, lastVisibleitem);
                // 滑动
                EventLog.reportEventWithSourceTab("e_square_page_slide", categoryId, "2");
            }
        });
        mSrlContainer.setPullUpEnabled(false);
        mSrlContainer.setOnPullListener(new SmartPullableLayout.OnPullListener() {

            @Override
            public void onPullDown() {
                if (!loading) {
                    refresh();
                }
            }

            @Override
            public void onPullUp() {

            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Without sign-in it opens the login screen and keeps firstLoad true, so the next lazyLoad
        // tries again.
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin((Context) getHostActivity());
            return;
        }
        // firstLoad is cleared even if loadData returned early, for example with no network. After
        // that, loads come from pull-down, the bottom of the list or a login broadcast.
        if (firstLoad) {
            loadData();
            firstLoad = false;
        }
    }

    private boolean firstLoad = true;
    /**
     * 返回顶部、刷新数据
     */
    public void refresh(){
        // refresh does not check loading itself. If a request is already running, loadData returns
        // early and only the scroll to the top happens.
        pageIndex = 1;
        hasMore = true;
        loadData();
        mRecyclerView.scrollToPosition(0);
    }

    public String categoryId = "-1";

    /**
     * Each early return ends the pull animation, so a pull-down that cannot load does not keep
     * spinning. Sign-in is checked on every load, not only the first.
     */
    private void loadData() {
        if (getHostActivity() == null) {
            mSrlContainer.stopPullBehavior();
            return;
        }
        if (loading || !hasMore) {
            mSrlContainer.stopPullBehavior();
            return;
        }

        if (!NetWorkHelper.isConnected(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast5("网络连接失败!请检查网络是否打开");
            mSrlContainer.stopPullBehavior();
            return;
        }

        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin((Context) getHostActivity());
            mSrlContainer.stopPullBehavior();
            return;
        }

        loading = true;
        // Captured before the request so the callbacks can tell whether a newer request has
        // started since, such as one started by the login broadcast after it reset loading.
        final int seq = ++requestSeq;
        StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_SQUARE_LOAD_DATA", "2");
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getMyTopicList(pageIndex, categoryId), new SimpleResponseCallback<List<TopicModel>>() {

                    @Override
                    public void onSuccess(List<TopicModel> topics, ResponseCallback.ResponseInfo info) throws Exception {
                        if (seq != requestSeq) {
                            return;
                        }
                        handleResult(topics, info);
                    }

                    public void handleResult(List<TopicModel> topics, ResponseCallback.ResponseInfo info) throws Exception {
                        // A null list ends paging without changing pageIndex or the displayed
                        // topics.
                        if (topics != null) {
                            if (pageIndex == 1) {
                                topicList.clear();
                            }
                            topicList.addAll(topics);
                            adapter.setTopicList(topicList);

                            // hasMore turns false only when both the page and the whole list are
                            // empty. Example: page 1 brings 5 topics, so the empty view hides and
                            // pageIndex becomes 2. Page 2 brings 0 while 5 remain listed, so the
                            // else branch runs, hasMore stays true and pageIndex becomes 3.
                            if (topics.size() == 0 && topicList.size() == 0) {
                                hasMore = false;
                                mEmptyView.setVisibility(View.VISIBLE);
                                if (pageIndex == 1) {
                                    adapter.setLoadingState(hasMore, " ");
                                }
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                            pageIndex++;
                        } else {
                            hasMore = false;
                        }
                        loading = false;
                        mSrlContainer.stopPullBehavior();
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        // A stale failure neither shows a toast nor touches loading, which now
                        // belongs to the newer request.
                        if (seq != requestSeq) {
                            return;
                        }
                        ToastUtil.getInstance().showToast5(message);
                        loading = false;
                        mSrlContainer.stopPullBehavior();
                    }
                });

    }

    LogoutReceiver receiver;

    private void registerLogoutReceiver() {
        receiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.logoutorlogin");
        filter.addAction("com.bokecc.dance.logoutorlogout");
        // Exceptions from registration are printed and swallowed, so view creation continues.
        try {
            getHostActivity().registerReceiver(receiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterLogoutReceiver() {
        if (receiver != null) {
            getHostActivity().unregisterReceiver(receiver);
            // Registered only once per view in onCreateView, so never unregister it twice
            receiver = null;
        }
    }

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reset paging to page 1 and clear loading, so an older pending request
            // cannot block a new load. Both also empty the list and show the empty view. The login
            // action then loads page 1, while the logout action leaves the list empty.
            switch (intent.getAction()) {
                case "com.bokecc.dance.logoutorlogin":
                    pageIndex = 1;
                    hasMore = true;
                    loading = false;
                    topicList.clear();
                    adapter.setTopicList(topicList);
                    mEmptyView.setVisibility(View.VISIBLE);
                    loadData();
                    break;
                case "com.bokecc.dance.logoutorlogout":
                    pageIndex = 1;
                    hasMore = true;
                    loading = false;
                    topicList.clear();
                    adapter.setTopicList(topicList);
                    mEmptyView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
