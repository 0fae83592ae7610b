/*
 * Shows a "following" feed inside a pull-to-refresh container, and when the first page has no
 * posts it shows either a list of recommended users to follow or an empty view. lazyLoad starts
 * the first request, and later pages are fetched when the feed list scrolls to the bottom. Each
 * request sends page, cursor and sourceId, and page and cursor advance after every successful
 * response. A pull-down, a login-state broadcast or a follow broadcast calls refresh, which resets
 * paging and bumps requestSeq so that responses from earlier requests are dropped. Following the
 * checked recommended users goes through a login check and FollowHelper, and a success loads data
 * again.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.topic.adapter.TopicPartakeAdapter;
import com.bokecc.topic.view.TopicItemView;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SquareFollowModel;
import com.ixdatia.datasdk.model.TopicModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SquareFragmentSubFollow extends BaseFragment {

    /**
     * Used only as a label; nothing else in this class reads it.
     */
    String TAG = "SquareFragmentSubFollow";

    @BindView(com.ixdatia.fitness.R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Adapter for the topic feed, built in initViews over topicList.
     */
    TopicPartakeAdapter topicAdapter;
    @BindView(com.ixdatia.fitness.R.id.srl_container)
    SmartPullableLayout mSrlContainer;

    /**
     * Page number sent with the next request; 1 means the first page, which decides which panel is
     * visible.
     */
    private int page = 1;
    /**
     * Paging token sent with the request, replaced after each response that carries posts by that
     * response's tag, and emptied again by refresh.
     */
    private String cursor = "";
    /**
     * Becomes false once a later page returns no posts, after which loadData issues nothing until
     * refresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * True while a request is in flight, so scroll, pull and follow triggers cannot start a second
     * one at the same time.
     */
    private boolean loading;
    /**
     * Generation counter: each request captures the current value, and a callback whose value no
     * longer matches, because refresh ran in between, returns without touching any state.
     */
    private int requestSeq;
    /**
     * Posts shown by the feed, cleared on a first-page response and extended on each later page.
     */
    ArrayList<TopicModel> topicList = new ArrayList<>();
    Unbinder unbinder;

    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(com.ixdatia.fitness.R.id.tv_tips)
    TextView mTvTips;

    @BindView(R.id.listView_follow)
    RecyclerView mRecyclerViewFollow;
    @BindView(R.id.tv_follow_all)
    TextView mTvFollowAll;
    @BindView(R.id.rl_recommend_follow)
    RelativeLayout mRlRecommendFollow;
    private FollowHelper followTask;
    /**
     * Comma-joined user ids picked in the recommend panel, set just before followSelected and
     * emptied once FollowHelper reports success or failure.
     */
    private String followIds;

    private CommonAdapter followAdapter;
    /**
     * Users offered in the recommend panel, each carrying its own checkbox state in isUiChecked.
     */
    private ArrayList<RecommendFollowModel> recommendFollowList = new ArrayList<>();

    public static SquareFragmentSubFollow newInstance() {
        return new SquareFragmentSubFollow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so follow and login broadcasts arrive even before the view exists.
        registerReceivers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_sub, container, false);
        unbinder = ButterKnife.bind(this, view);

        initViews();
        // onDestroyView unregisters the receiver and sets it to null, so a view rebuilt for the
        // same fragment registers it again here.
        if (receiver == null) registerReceivers();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Releases the receiver together with the view, and sets receiver to null so onCreateView
        // can register a fresh one.
        unregisterReceivers();
    }

    /**
     * Sets up both lists and their listeners: the post feed with delete and paging, the recommend
     * list with checkboxes and a follow-all button, and the pull-down refresh.
     */
    private void initViews() {
        mTvTips.setText("您的朋友还未发布动态，去热门看看");
        topicAdapter = new TopicPartakeAdapter(getHostActivity(), topicList, "4",
                new TopicItemView.OnDeleteListener() {
                    @Override
                    public void onDelete(TopicModel topic) {
                        ToastUtil.getInstance().showLongToast("删除成功");
                        // Whether the post list is now empty decides if the empty view replaces
                        // the feed.
                        topicAdapter.removeTopic(topic);
                        if (topicList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(topicAdapter);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // The size check keeps a bottom reached while the feed is empty, for example while
                // the recommend panel is showing, from requesting a later page.
                if (!loading && topicList.size() > 0) {
                    loadData();
                }
            }

            @Override
            public void onCScrollStateChanged(int oldState, int newState) {
                super.onCScrollStateChanged(oldState, newState);
                // Every change in scroll state is reported as a slide event tagged with sourceId.
                EventLog.reportEventWithTypeExtra("e_square_page_slide", sourceId, "1");
            }
        });
        mTvFollowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Collects the checked recommended users into one comma-separated id list.
                StringBuilder sbFollowIDs = new StringBuilder();
                Set<String> strings = new HashSet<>();
                int checkNum = 0;
                for (RecommendFollowModel recommendFollowModel : recommendFollowList) {
                    if (recommendFollowModel.isUiChecked()) {
                        checkNum++;
                        sbFollowIDs.append(recommendFollowModel.getUserid()).append(",");
                        strings.add(recommendFollowModel.getType());
                    }
                }

                // Records a cancel event when the user unchecked at least one of the offered
                // users.
                if (checkNum < recommendFollowList.size()) {
                    StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_ATTENTION_CANCEL");
                }

                String strNeedFollowIDs = sbFollowIDs.toString();
                // Drops the trailing separator; for example, checking users 7 and 9 builds "7,9,"
                // and this turns it into "7,9".
                if (strNeedFollowIDs.endsWith(",")) {
                    strNeedFollowIDs = strNeedFollowIDs.substring(0, strNeedFollowIDs.length() - 1);
                }
                // With nothing checked the string is empty, so a toast asks for at least one user
                // and no request is made.
                if (strNeedFollowIDs.length() == 0) {
                    ToastUtil.getInstance().showToastSafe(getHostActivity(), "至少选择一个要关注的好友");
                    return;
                }
                followIds = strNeedFollowIDs;

                followSelected();
            }
        });

        followAdapter = new CommonAdapter<RecommendFollowModel>(getHostActivity(), R.layout.item_recommend_attention,
                recommendFollowList) {
            @Override
            protected void convert(ViewHolder holder, RecommendFollowModel followModel, int position) {
                // Reads the row by position from the same list the adapter was given, so the
                // checkbox state shown is the one stored on that list entry.
                final RecommendFollowModel model = recommendFollowList.get(position);
                holder.getView(com.ixdatia.fitness.R.id.line_bottom).setVisibility(View.GONE);

                final ImageView ivCheck = (ImageView) holder.getView(R.id.iv_check);
                if (model.isUiChecked()) {
                    ivCheck.setImageResource(R.drawable.icon_xuanzhong);
                } else {
                    ivCheck.setImageResource(R.drawable.icon_weixuanzhong);
                }

                holder.setText(R.id.tvName, TextFormatUtils.unescapeHtml(followModel.getTitle()));
                holder.setText(R.id.tv_follow_des, followModel.getContent());

                CircleImageView circleImageView = (CircleImageView) holder.getView(com.ixdatia.fitness.R.id.avatar);
                if (!TextUtils.isEmpty(followModel.getAvatar())) {
                    // The avatar path goes through TextFormatUtils.addApiHost before loading, and
                    // the default round head covers loading, failure and an empty path.
                    GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(followModel.getAvatar()),
                            circleImageView, R.drawable.default_round_head, R.drawable.default_round_head);
                } else {
                    circleImageView.setImageResource(R.drawable.default_round_head);
                }

                circleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Tapping either the avatar or the name block opens that user's profile
                        // with source code 20 and counts the same event.
                        StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_RECOMMEND_AVATAR");
                        IntentUtils.openUserProfileFrom((Activity) mContext, followModel.getUserid(), 20);
                    }
                });

                holder.setOnClickListener(R.id.rl_name_content, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        StatUtils.countEvent(getHostActivity(), "EVENT_ATTENTION_RECOMMEND_AVATAR");
                        IntentUtils.openUserProfileFrom((Activity) mContext, followModel.getUserid(), 20);
                    }
                });

                holder.setOnClickListener(R.id.iv_check, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Flips the stored checked flag of the tapped row, and the full redraw
                        // that follows repaints its checkbox icon.
                        RecommendFollowModel model1 = recommendFollowList.get(position);
                        if (model1.isUiChecked()) {
                            model1.setUiChecked(false);
                        } else {
                            model1.setUiChecked(true);
                        }
                        followAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        mRecyclerViewFollow.setLayoutManager(new LinearLayoutManager(getHostActivity(),
                LinearLayoutManager.VERTICAL, false));
        mRecyclerViewFollow.setAdapter(followAdapter);

        // init listener
        mSrlContainer.setPullUpEnabled(false);
        mSrlContainer.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                // Ignored while a request is running, so one pull cannot start two first-page
                // loads.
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
        // isLoaded is inherited state, so only the first lazyLoad call for this fragment starts a
        // request.
        if (isLoaded) return;

        isLoaded = true;

        loadData();
    }

    /**
     * Resets paging to the first page and clears loading, so loadData below can run even while an
     * older request is still pending. The requestSeq increment makes that older request's
     * callbacks no-ops.
     */
    private void refresh() {
        page = 1;
        hasMore = true;
        loading = false;
        cursor = "";
        requestSeq++;
        loadData();
    }

    private void loadData() {
        // Returns early when detached from an activity, when a request is running, or after the
        // last page, so callers may call this freely.
        if (getHostActivity() == null) return;

        if (loading) return;

        if (!hasMore) return;

        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast5("网络连接失败!请检查网络是否打开");
            // Without a network only the pull animation is stopped, and loading stays false so a
            // later trigger can try again.
            mSrlContainer.stopPullBehavior();
            return;
        }

        loading = true;
        // Captured so the callbacks can tell whether refresh has started a newer request since
        // this one.
        final int seq = requestSeq;
        StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_SQUARE_LOAD_DATA", "1");
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getSquareFollow(page, cursor, sourceId),
                new SimpleResponseCallback<SquareFollowModel>() {
                    @Override
                    public void onSuccess(SquareFollowModel data, ResponseCallback.ResponseInfo info) throws Exception {
                        if (seq != requestSeq) return;
                        handleSquareFollow(data, info);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        if (seq != requestSeq) return;
                        ToastUtil.getInstance().showToast5(msg);
                        // A failure leaves page and cursor unchanged, so the next trigger asks for
                        // the same page again.
                        loading = false;
                        mSrlContainer.stopPullBehavior();
                    }

                    public void handleSquareFollow(SquareFollowModel data, ResponseCallback.ResponseInfo info) throws Exception {
                        // A null body ends the request without changing any list or paging state.
                        if (data == null) {
                            loading = false;
                            mSrlContainer.stopPullBehavior();
                            return;
                        }
                        List<TopicModel> listTopic = data.getList();
                        List<RecommendFollowModel> listRecommend = data.getFollow_list();
                        // On the first page exactly one panel is shown: the post feed if posts
                        // came back, otherwise the recommend panel if users came back, otherwise
                        // the empty view.
                        if (page == 1) {
                            if (listTopic != null && listTopic.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mRlRecommendFollow.setVisibility(View.GONE);
                                mEmptyView.setVisibility(View.GONE);

                                if (page == 1) topicList.clear();
                                if (listTopic.size() == 0) {
                                    hasMore = false;
                                    if (page == 1) topicAdapter.setLoadingState(hasMore, "暂无数据");
                                } else {
                                    // The response tag becomes the cursor for the next page
                                    // request.
                                    cursor = info.getTag();
                                }
                                topicList.addAll(listTopic);

                                // Moving page past 1 sends every later response of this generation
                                // to the append branch below.
                                page++;
                                topicAdapter.setTopicList(topicList);
                                if (listTopic.size() == 0 && topicList.size() == 0) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                } else {
                                    mEmptyView.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                }
                            } else if (listRecommend != null && listRecommend.size() > 0) {
                                mRecyclerView.setVisibility(View.GONE);
                                mEmptyView.setVisibility(View.GONE);
                                mRlRecommendFollow.setVisibility(View.VISIBLE);

                                // Every recommended user starts unchecked, so follow-all needs an
                                // explicit choice from the user.
                                recommendFollowList.clear();
                                for (RecommendFollowModel recommendFollowModel : listRecommend) {
                                    recommendFollowModel.setUiChecked(false);
                                    recommendFollowList.add(recommendFollowModel);
                                }
                                followAdapter.notifyDataSetChanged();
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mRlRecommendFollow.setVisibility(View.GONE);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty or missing later page marks the end of the feed, while a
                            // page with posts stores the next cursor and appends to the feed.
                            if (listTopic == null || listTopic.size() == 0) {
                                hasMore = false;
                            } else {
                                cursor = info.getTag();
                                topicList.addAll(listTopic);
                            }

                            // page advances even on an empty page, but hasMore being false already
                            // stops any further requests.
                            page++;
                            topicAdapter.setTopicList(topicList);
                        }
                        // Both response branches end by clearing loading and stopping the pull
                        // animation.
                        loading = false;
                        mSrlContainer.stopPullBehavior();
                    }
                });
	    }

    /**
     * Sent with every feed request and with the slide event, and defaults to "-1".
     */
    public String sourceId = "-1";
    FollowReceiver receiver;

    //
    // BroadcastReceiver
    //
    private void registerReceivers() {
        // A new receiver is created on every call, and the four actions it listens for are the
        // ones FollowReceiver maps below.
        receiver = new FollowReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.logoutorlogin");
        filter.addAction("com.bokecc.dance.logoutorlogout");
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        try {
            // Registration goes through the host activity, and an exception here is only printed,
            // leaving receiver set.
            getHostActivity().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceivers() {
        // receiver is null if onCreate never ran or it was already unregistered.
        if (null != receiver) {
            getHostActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // Reloads the feed when the login state or a follow relation changes
    private class FollowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int action_id = -1;
            switch (action) {
                case "com.bokecc.dance.logoutorlogin":
                    action_id = 0;
                    break;
                case "com.bokecc.dance.logoutorlogout":
                    action_id = 1;
                    break;
                case "com.bokecc.dance.profile.follow":
                    action_id = 2;
                    break;
                case "com.bokecc.dance.profile.unfollow":
                    action_id = 3;
                    break;
            }
            switch (action_id) {
                case 0:
                case 1:
                case 2:
                case 3:
                    refresh();
                    break;
            }
        }
    }

    /**
     * FollowHelper is built only inside the onLogin callback of LoginUtil.checkLogin, and it takes
     * the id list stored in followIds.
     */
    public void followSelected() {

        LoginUtil.checkLogin(getHostActivity(), new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                followTask = new FollowHelper(new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess() {
                        // Runs before followIds is cleared, so onFollowSuccess still sees the list
                        // it just followed.
                        onFollowSuccess();
                        followIds = "";
                    }

                    @Override
                    public void onFailure() {
                        followIds = "";
                    }
                }, getHostActivity(), followIds, "");
                followTask.follow();
            }
        });
    }

    /**
     * Shows a success toast and asks for more data through loadData, so all of loadData's guards
     * (loading, hasMore, network) apply here as well.
     */
    public void onFollowSuccess() {
        ToastUtil.getInstance().showToastSafe(getHostActivity(), "关注成功");
        if (followIds != null) {
            loadData();
        }
    }

}
