/*
 * Shows the message centre: a header with four counters (comments, praise, fans, likes) above a
 * list of message categories, plus a banner that points the user to notification settings.
 * onCreateView binds the views, builds the list and header, and, if the user is logged in, starts
 * the request chain; pull-down starts the same chain again. requestMessageList fills the shared
 * category list, and requestMessages then runs on success and on failure alike. requestMessages
 * copies per-type counts into the list, stores a badge total and shows each counter, keeping the
 * raw count in the view's tag. Tapping a counter hides it and subtracts its tagged count from the
 * stored badge total.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.badger.OppoBadger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.NewMessageAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.Message;
import com.ixdatia.datasdk.model.MessageModel;

import java.util.ArrayList;

public class NewMessageFragment extends BaseFragment {
    private NewMessageAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout commentLayout, praiseLayout, likeLayout, fansLayout;
    private TextView commentCountView, praiseCountView, fansCountView, likeCountView;
    private SmartPullableLayout pullLayout;
    private String logTag = NewMessageFragment.class.getName();
    /**
     * Shared with the adapter by reference, so requestMessageList refills this same instance in
     * place rather than replacing it.
     */
    private ArrayList<MessageModel> messageModels = new ArrayList<>();
    /**
     * Latest counts response, set by requestMessages just before assignMessageCounts reads it.
     */
    private Message message;
    private TextView backView;
    private TextView titleView;
    /**
     * Filled by ButterKnife in onCreateView, so it is null until the view has been created.
     */
    @BindView(R.id.rl_message_auto)
    RelativeLayout rl_message_auto;
    @BindView(R.id.tv_message_auto)
    TextView tv_message_auto;
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static NewMessageFragment newInstance() {
        return new NewMessageFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Left empty; loading starts from onCreateView through initData instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_message, container, false);
        // Binding has to come before initView, which reads rl_message_auto and tv_message_auto at
        // once.
        ButterKnife.bind(this, view);
        initView(view);
        initData();
        return view;
    }

    /**
     * Logged-in users get label "1" and a network refresh. Logged-out users get label "2", a badge
     * update with 0 and hidden counters. The update with 0 subtracts nothing, so it re-applies the
     * stored total unchanged; for example, a stored 4 stays 4.
     */
    private void initData() {
        if (AccountUtils.isLoggedIn()) {
            StatUtils.countEventWithLabel(GlobalApplication.getAppContext(),"EVENT_XB_HOME_MESSAGE","1");
            refresh();
        } else {
            StatUtils.countEventWithLabel(GlobalApplication.getAppContext(),"EVENT_XB_HOME_MESSAGE","2");
            try {
                updateBadgeCount(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            hideCounts();
        }
    }

    private void initView(View view) {
        // The banner shows until the auto-message preference is set; its text is underlined to
        // look like a link.
        if (!AppPrefs.isMessageAuto(getHostActivity())) {
            rl_message_auto.setVisibility(View.VISIBLE);
            //下划线
            tv_message_auto.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        } else {
            rl_message_auto.setVisibility(View.GONE);
        }
        rl_message_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the preference before opening settings keeps the banner hidden on later
                // creations, not only in this view.
                GlobalApplication.isOtherLoginOrShare = true;
                AppPrefs.setMessageAuto(getHostActivity(), true);
                AppUtils2.openNotificationSettings( getHostActivity());
                rl_message_auto.setVisibility(View.GONE);
            }
        });
        backView = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_back);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.home_msg);
        titleView.setVisibility(View.VISIBLE);
        pullLayout =  view.findViewById(com.ixdatia.fitness.R.id.srl_container);
        // Only pull-down refresh is used; onPullUp below is empty.
        pullLayout.setPullUpEnabled(false);

        recyclerView = view.findViewById(com.ixdatia.fitness.R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewMessageAdapter(getHostActivity(), messageModels);
        recyclerView.setAdapter(adapter);
        // This listener only logs scroll state changes; onBottom adds nothing to the base
        // behaviour, so the list does not page.
        recyclerView.addOnScrollListener(
                new OnRcvScrollListener() {
                    @Override
                    public void onBottom() {
                        super.onBottom();
                    }

                    @Override
                    public void onCScrollStateChanged(int oldState, int newState) {
                        super.onCScrollStateChanged(oldState, newState);
                        AppLogger.debug(logTag,"start :" + oldState + "  end :" + newState);
                    }
                });
        // Pull-down re-runs the whole chain: category list first, then counts.
        pullLayout.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                refresh();
            }

            @Override
            public void onPullUp() {

            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // This must come after the adapter is created, because initHeader calls
        // adapter.setHeaderView.
        initHeader();
    }

    private void initHeader() {
        // Inflated with no parent, because the adapter takes it as its header view.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_message_header,null);
        likeLayout = (FrameLayout) headerView.findViewById(R.id.rl_m_like);
        likeCountView = (TextView) headerView.findViewById(R.id.tv_like_new);

        praiseLayout = (FrameLayout) headerView.findViewById(R.id.rl_m_praise);
        praiseCountView = (TextView) headerView.findViewById(R.id.tv_praise_new);

        fansLayout = (FrameLayout) headerView.findViewById(R.id.rl_m_fans);
        fansCountView = (TextView) headerView.findViewById(R.id.tv_fans_new);

        commentLayout = (FrameLayout) headerView.findViewById(R.id.rl_m_comment);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment_new);
        adapter.setHeaderView(headerView);

        // All four header handlers follow one pattern: require login, hide a visible counter,
        // subtract its tagged count from the badge total, then open a screen. Comments open the
        // message screen with index 0.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtils.countEvent(getActivity().getApplicationContext(), "Xiaoxi_Pinglun");

                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin((Context) getActivity());
                    return;
                }
                // A counter is only visible after requestMessages set a positive count and a tag,
                // so a hidden counter never changes the badge twice.
                if (commentCountView.getVisibility() == View.VISIBLE) {
                    commentCountView.setVisibility(View.GONE);
                    if (commentCountView.getTag() != null) {
                        // The tag holds the raw count, not the capped text; for example, a counter
                        // showing "99+" for 150 subtracts 150.
                        int num = (int) commentCountView.getTag();
                        updateBadgeCount(num);
                    }
                }

                IntentUtils.openMessageTeam(getActivity(), 0);
            }
        });

        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StatUtils.countEvent(getActivity().getApplicationContext(), "Xiaoxi_Zan");
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin((Context) getActivity());
                    return;
                }
                if (praiseCountView.getVisibility() == View.VISIBLE) {
                    praiseCountView.setVisibility(View.GONE);
                    if (praiseCountView.getTag() != null) {
                        int num = (int) praiseCountView.getTag();
                        updateBadgeCount(num);
                    }
                }

                // Praise opens the message screen with index 1.
                IntentUtils.openMessageTeam(getActivity(), 1);
            }
        });
        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtils.countEvent(getActivity().getApplicationContext(), "Xiaoxi_Fans");
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin((Context) getActivity());
                    return;
                }
                if (fansCountView.getVisibility() == View.VISIBLE) {
                    fansCountView.setVisibility(View.GONE);
                    if (fansCountView.getTag() != null) {
                        int num = (int) fansCountView.getTag();
                        updateBadgeCount(num);
                    }
                }
                // Fans opens the current user's fans list rather than a message screen.
                IntentUtils.openFans(getActivity(), true, AccountUtils.getUserId());
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin((Context) getActivity());
                    return;
                }
                if (likeCountView.getVisibility() == View.VISIBLE) {
                    likeCountView.setVisibility(View.GONE);
                    if (likeCountView.getTag() != null) {
                        int num = (int) likeCountView.getTag();
                        updateBadgeCount(num);
                    }
                }
                // Unlike the other three handlers, this one records its event only after the login
                // check, so logged-out taps are not counted.
                StatUtils.countEvent(getActivity().getApplicationContext(), "Xiaoxi_Xihuan");
                IntentUtils.openMessageTeam(getActivity(), 2);
            }
        });
    }

    /**
     * Subtracts num from the stored total, floors the result at 0, saves it and pushes it to the
     * launcher badge. For example, total 5 and num 3 give 2; total 3 and num 5 give 0 through the
     * floor.
     */
    private void updateBadgeCount(int num) {
        int total = AppPrefs.getMessageNum(getActivity());
        AppLogger.info(logTag, "更新角标数字 refreshTotalNum total：" + total + " -- num : " + num);
        int count = total > num ? total - num : 0;
        AppPrefs.setMessageNum(getHostActivity(), count);
        AppLogger.info(logTag, "更新角标数字：" + count);
        OppoBadger.applyBadgeCount(getHostActivity(), count);
    }

    private void refresh() {
        requestMessageList();
    }

    /**
     * When logged out, nothing is requested, but the pull indicator is stopped so a pull-down does
     * not spin forever.
     */
    private void requestMessageList() {
        if (!AccountUtils.isLoggedIn()) {
            pullLayout.stopPullBehavior();
            return;
        }
        // Passing this fragment ties the request to its lifecycle through the helper.
        ApiRequestHelper.getInstance().requestWithCallback(
                this,
                ApiRequestHelper.getBasicService2().getMessageList(),
                new SimpleResponseCallback<ArrayList<MessageModel>>() {
                    @Override
                    public void onSuccess(ArrayList<MessageModel> messageModels, ResponseCallback.ResponseInfo info) throws Exception {
                        //加载完成
                        if (messageModels == null || messageModels.isEmpty()) {
                        } else {
                            // A null or empty response leaves the previous list untouched.
                            // Otherwise the contents are swapped in place so the adapter's
                            // reference stays valid.
                            NewMessageFragment.this.messageModels.clear();
                            NewMessageFragment.this.messageModels.addAll(messageModels);
                        }
                        // Counts are fetched after the category list, on failure too, so
                        // assignMessageCounts sees the newest list.
                        requestMessages();
                    }

                    @Override
                    public void onFailure(String reason, int errorCode) throws Exception {
                        requestMessages();
                    }
                });
    }
    private void requestMessages() {
        ApiRequestHelper.getInstance().requestWithCallback(
                this,
                ApiRequestHelper.getBasicService2().getMessages(""),
                new SimpleResponseCallback<Message>() {
                    @Override
                    public void onSuccess(Message message, ResponseCallback.ResponseInfo info) throws Exception {
                        // Without this guard, the view updates below could run after the fragment
                        // was detached.
                        if (message == null || !isAdded()) {
                            return;
                        }
                        NewMessageFragment.this.message = message;
                        // This must run after the message field is set, because
                        // assignMessageCounts reads its per-type fields.
                        assignMessageCounts();//拿到计数存进list
                        // The stored badge total leaves out the txdfeed count; for example, total
                        // 20 with txdfeed 5 stores 15.
                        AppPrefs.setMessageNum(getHostActivity(), message.total - message.txdfeed);//修改icon
                        // Each counter shows only when its count is positive, with the text capped
                        // at "99+". The raw value goes in the tag for the click handlers.
                        if (message.comment > 0) {
                            commentCountView.setVisibility(View.VISIBLE);
                            if (message.comment > 99) {
                                commentCountView.setText("99+");
                            } else {
                                commentCountView.setText("" + message.comment);
                            }
                            commentCountView.setTag(message.comment);
                        } else {
                            commentCountView.setVisibility(View.GONE);
                        }
                        if (message.fans > 0) {
                            fansCountView.setVisibility(View.VISIBLE);
                            if (message.fans > 99) {
                                fansCountView.setText("99+");
                            } else {
                                fansCountView.setText("" + message.fans);
                            }
                            fansCountView.setTag(message.fans);
                        } else {
                            fansCountView.setVisibility(View.GONE);
                        }
                        if (message.praise > 0) {
                            praiseCountView.setVisibility(View.VISIBLE);
                            if (message.praise > 99) {
                                praiseCountView.setText("99+");
                            } else {
                                praiseCountView.setText("" + message.praise);
                            }
                            praiseCountView.setTag(message.praise);
                        } else {
                            praiseCountView.setVisibility(View.GONE);
                        }
                        if (message.goods > 0) {
                            likeCountView.setVisibility(View.VISIBLE);
                            if (message.goods > 99) {
                                likeCountView.setText("99+");
                            } else {
                                likeCountView.setText("" + message.goods);
                            }
                            likeCountView.setTag(message.goods);
                        } else {
                            likeCountView.setText("0");
                            likeCountView.setVisibility(View.GONE);
                        }

                        // Refreshes the list so it shows both the replaced category models and the
                        // msg_count values assigned above.
                        adapter.notifyDataSetChanged();
                        pullLayout.stopPullBehavior();
                    }

                    @Override
                    public void onFailure(String reason, int errorCode) throws Exception {
                        if (!isAdded()) {
                            return;
                        }
                        // The list may still have been refilled by requestMessageList, so it is
                        // refreshed here too before the pull is ended.
                        adapter.notifyDataSetChanged();
                        pullLayout.stopPullBehavior();
                    }
                });
    }
    /**
     * Maps each category type (1 to 5) to its count field in message. Models of any other type
     * keep their previous msg_count.
     */
    private void assignMessageCounts() {
        if(messageModels==null||messageModels.isEmpty()){return;}
        for(int i = 0;i<messageModels.size();i++){
            MessageModel messageModel = messageModels.get(i);
            switch (messageModel.type){
                case 1:
                    messageModel.msg_count = message.txdfeed;
                    break;
                case 2:
                    messageModel.msg_count = message.daren_message;
                    break;
                case 3:
                    messageModel.msg_count = message.team;
                    break;
                case 4:
                    messageModel.msg_count = message.txdfeed_flower;
                    break;
                case 5:
                    messageModel.msg_count = message.course_service;
                    break;
            }
        }
    }
    /**
     * Used for the logged-out state so no stale counts from an earlier session stay on screen.
     */
    private void hideCounts() {
        try {
            commentCountView.setVisibility(View.GONE);
            fansCountView.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
            praiseCountView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
