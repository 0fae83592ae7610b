/*
 * Shows a topic poll as a radio group of option rows, each with a vote-count bar and a percentage,
 * and lets a user who is logged in and has a phone bound submit one choice. setData rebuilds every
 * option row from a TopicInfoModel and a vote list, then puts the commit button in one of three
 * states: already voted, offline, or open. selectedVote and selectedPosition are shared by the
 * per-row listeners, updateOptionTypeface and submitVote. After a successful submit, the view
 * updates the same model objects in place, recomputes every percentage, runs setData again, and
 * then notifies the CommitListener.
 */
package com.bokecc.topic.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TopicInfoModel;
import com.ixdatia.datasdk.model.TopicVoteModel;
import com.ixdatia.fitness.R;

import java.text.NumberFormat;
import java.util.List;

public class TopicVoteView extends RelativeLayout {
    /**
     * Used for inflation, toasts and navigation; the bind-phone path and submitVote cast it to
     * BaseActivity, so those paths need a BaseActivity context.
     */
    private Context context;
    private TopicInfoModel info;
    private String tag = getClass().getSimpleName();
    private List<TopicVoteModel> votes;
    private CommitListener commitListener;
    /**
     * Maximum of every option's progress bar; setData sets it before any row is built so all bars
     * share the same scale.
     */
    private int joinNum = 0;//投票总人数

    @BindView(com.bokecc.dance.R.id.radioGroup)
    RadioGroup mRadioGroup;
    @BindView(R.id.commit)
    TextView mCommit;

    /**
     * selectedVote and selectedPosition are always set or cleared together by the row listeners;
     * -1 means nothing is chosen, and the commit click checks for it.
     */
    private TopicVoteModel selectedVote = null;
    private int selectedPosition = -1;

    public TopicVoteView(Context context) {
        super(context);
        init(context, null);
    }

    public TopicVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The layout is inflated with this view as its root, so ButterKnife.bind afterwards can
        // find mRadioGroup and mCommit; binding first would fail.
        LayoutInflater.from(context).inflate(com.bokecc.dance.R.layout.layout_topic_vote, this);
        ButterKnife.bind(this);
    }

    public void setData(TopicInfoModel info, List<TopicVoteModel> votes) {
        this.votes = votes;
        this.info = info;
        // If join_num is null or not a number, parseInt throws NumberFormatException and the bars
        // fall back to a maximum of 100.
        try {
            joinNum = Integer.parseInt(info.getJoin_num());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            joinNum = 100;
        }
        // The group is cleared before its children are removed, so it does not keep a checked id
        // from buttons that are about to disappear.
        mRadioGroup.clearCheck();
        mRadioGroup.removeAllViews();
        // createItemView reads both info and joinNum, which is why both are assigned above; the
        // loop index becomes the row's position, matching its index in votes.
        for (int i = 0; i < this.votes.size(); i++) {
            View optionView = createItemView(this.votes.get(i), i);
            mRadioGroup.addView(optionView);
        }
        // This listener only reports to analytics; the current choice is tracked by the per-row
        // listeners.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, i);
            }
        });
        // The voted check comes first, so a poll that is both voted on and offline shows the voted
        // label rather than the offline one.
        if ("1".equals(this.info.getIs_vote())) {//已投票
            mCommit.setText("已投票");
            mCommit.setClickable(false);
            mCommit.setBackgroundResource(com.bokecc.dance.R.drawable.shape_solid_e6e6e6_r3);
            mCommit.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_999999));
            setResultVisible(true);
        } else if (!"1".equals(this.info.getStatus())) {//已下线
            mCommit.setText("已下线");
            mCommit.setClickable(false);
            mCommit.setBackgroundResource(com.bokecc.dance.R.drawable.shape_solid_e6e6e6_r3);
            mCommit.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_999999));
            setResultVisible(true);
        } else {//未投票,投票中
            mCommit.setText("投票");
            setResultVisible(false);
            // The checks run in order: login, then bound phone, then a chosen option. Each one
            // returns early, so submitVote only runs with a non-null selectedVote.
            mCommit.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (!AccountUtils.isLoggedIn()) {
                        IntentUtils.showLogin(context);
                        return;
                    }
                    if (TextUtils.isEmpty(AppPrefs.getMobileNo(context))) {
                        ToastUtil.getInstance().showToastRes(context, com.bokecc.dance.R.string.txt_bandphone);
                        IntentUtils.openBindPhoneNew((BaseActivity) context, false, -1);
                        return;
                    }
                    if (selectedPosition == -1) {
                        ToastUtil.getInstance().showLongToast("请选择一项投票哦~");
                        return;
                    }
                    submitVote();
                    StatUtils.countEvent(context, "EVENT_TOPIC_VOTE_CLICK");
                }
            });
        }
    }

    /**
     * INVISIBLE instead of GONE keeps the space of each result block, so rows keep the same height
     * when results appear. Every child row must contain layout_result.
     */
    public void setResultVisible(boolean visible) {
        int showType = visible ? View.VISIBLE : View.INVISIBLE;
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            View optionView = mRadioGroup.getChildAt(i);
            View resultView = optionView.findViewById(com.bokecc.dance.R.id.layout_result);
            resultView.setVisibility(showType);
        }
    }

    private View createItemView(final TopicVoteModel model, final int position) {
        // The row is inflated without a parent; setData attaches it with addView.
        View view = LayoutInflater.from(context).inflate(com.bokecc.dance.R.layout.layout_topic_vote_item, null);
        RadioButton radioButton = (RadioButton) view.findViewById(com.bokecc.dance.R.id.radio_btn);
        // The button's id is set to the numeric typeid so that mRadioGroup.check(id) can find it
        // among the group's descendants. A typeid that is not numeric throws out of setData.
        radioButton.setId(Integer.parseInt(model.getTypeid()));
        TextView tvOption = (TextView) view.findViewById(com.bokecc.dance.R.id.tv_option);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        TextView tvPercent = (TextView) view.findViewById(com.bokecc.dance.R.id.tv_percent);
        final RelativeLayout layoutResult = (RelativeLayout) view.findViewById(com.bokecc.dance.R.id.layout_result);
        final LinearLayout layoutOption = (LinearLayout) view.findViewById(com.bokecc.dance.R.id.layout_option);
        // For example, with joinNum 300 and an option count of 45, the bar is 15% filled. The
        // count must parse as an int.
        progressBar.setMax(joinNum);
        progressBar.setProgress(Integer.parseInt(model.getNum()));
        tvNum.setText(model.getNum() + "票");
        tvOption.setText(model.getName());
        tvPercent.setText(model.getPercentage());
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
                // The buttons sit inside row layouts, not directly inside the RadioGroup, so the
                // group does not make them exclusive by itself. check() unchecks the previous
                // button, which fires that button's listener with b false; the if below makes sure
                // only the newly checked one changes the selection.
                mRadioGroup.check(compoundButton.getId());
                if (b) {
                    selectedVote = model;
                    selectedPosition = position;
                    updateOptionTypeface();
                }
            }
        });
        // Tapping the row toggles it: tapping the chosen option clears everything with check(-1),
        // and tapping any other option selects it by its typeid.
        layoutOption.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (selectedVote != null && model.getTypeid() == selectedVote.getTypeid()) {
                    mRadioGroup.check(-1);
                    selectedPosition = -1;
                    selectedVote = null;
                    updateOptionTypeface();
                } else {
                    mRadioGroup.check(Integer.parseInt(model.getTypeid()));
                    selectedVote = model;
                    selectedPosition = position;
                    updateOptionTypeface();
                }
            }
        });
        // The same condition as the first two branches of setData: results are shown, the user's
        // own choice is pre-checked, and both the button and the row stop taking taps.
        if ("1".equals(info.getIs_vote()) ||       //已投票，显示结果
                !"1".equals(info.getStatus())) {//已下线，显示结果
            layoutResult.setVisibility(View.VISIBLE);
            if ("1".equals(model.getIs_this_vote())) {//当前已选
                // The checked-change listener is already attached, so this call runs it and sets
                // selectedVote and selectedPosition to this row.
                radioButton.setChecked(true);
            }
            radioButton.setClickable(false);
            layoutOption.setClickable(false);
        } else {//未投票
            layoutResult.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private void submitVote() {
        // Sends the topic id and the chosen typeid; on success the view updates locally rather
        // than fetching the poll again.
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context,
                ApiRequestHelper.getBasicService2().topicVote(info.getTid(), selectedVote.getTypeid()),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        ToastUtil.getInstance().showLongToast("投票失败！" + msg);
                    }

                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        ToastUtil.getInstance().showLongToast("投票成功！");
                        info.setIs_vote("1");
                        // Unlike setData, this has no fallback, so join_num must parse here.
                        info.setJoin_num((Integer.parseInt(info.getJoin_num()) + 1) + "");//总票数
                        // Percent format with exactly two fraction digits, for example 24 votes
                        // out of 200 gives 0.12, shown as 12.00% (the exact symbols depend on the
                        // locale).
                        NumberFormat numberFormat = NumberFormat.getPercentInstance();
                        numberFormat.setMinimumFractionDigits(2);
                        numberFormat.setMaximumFractionDigits(2);
                        for (int i = 0; i < votes.size(); i++) {
                            // Only the chosen option gets +1 and is marked as the user's vote, but
                            // every option's percentage is recomputed because the total has grown.
                            if (i == selectedPosition) {
                                votes.get(i).setNum((Integer.parseInt(votes.get(i).getNum()) + 1) + "");//票数
                                votes.get(i).setIs_this_vote("1");
                            }
                            int num = Integer.parseInt(votes.get(i).getNum());
                            int max = Integer.parseInt(info.getJoin_num());
                            votes.get(i).setPercentage(numberFormat.format((float) num / (float) max));//百分比
                        }
                        // With is_vote now "1", the rebuild disables the commit button and shows
                        // all results.
                        setData(info, votes);
                        if (commitListener != null) {
                            commitListener.onVote(selectedVote, selectedPosition);
                        }
                    }
                });
    }

    private void updateOptionTypeface() {
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            // Rows were added in list order, so child index i matches position i; when
            // selectedPosition is -1, every row is set back to normal weight.
            if (selectedPosition == i) {
                TextView option = (TextView) mRadioGroup.getChildAt(i).findViewById(com.bokecc.dance.R.id.tv_option);
                option.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                TextView option = (TextView) mRadioGroup.getChildAt(i).findViewById(com.bokecc.dance.R.id.tv_option);
                option.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    /**
     * Called only after a successful vote, with the chosen model and its index in the list.
     */
    public interface CommitListener {
        void onVote(TopicVoteModel vote, int position);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and null turns the
     * notification off.
     */
    public void setOnCommitListener(CommitListener commitListener) {
        this.commitListener = commitListener;
    }
}
