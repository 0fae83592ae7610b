/*
 * Builds the team space screen: a header with the team's avatar, medal badge, location, weekly
 * activity and city rank, above a two-tab area that swaps between a photo feed and a dance video
 * list held in one container. onCreateView first posts a measurement of the header, then wires
 * clicks, adds both child fragments and posts the first tab switch, then requests team info by
 * teamId. A successful response replaces teamInfo and reloads the photo feed, while onTeamBound
 * fills the header and shows either the tabs or an activation panel depending on enabled. The
 * child fragments report their load results back through listeners, which decide whether the
 * ScrollLayout may scroll up and which hint views show.
 */
package com.bokecc.dance.activity.team.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.team.TeamDetailActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.views.scrollLayout.ScrollLayout;
import com.ixdatia.datasdk.model.TeamFeedModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TeamShareInfo;

import java.util.List;

/**
 * Expects to be attached to a TeamDetailActivity, because child fragments are added, shown and
 * hidden through that activity's methods.
 */
public class TeamSpaceFragment extends TeamBaseFragment {
    /**
     * Set only in onAttach when the host is a TeamDetailActivity, otherwise it stays null.
     */
    private TeamDetailActivity activity;
    @BindView(com.ixdatia.fitness.R.id.iv_team_avatar)
    ImageView mIvTeamAvatar;
    @BindView(R.id.tv_team_identifi)
    TextView mTeamIdentify;
    @BindView(R.id.tv_team_liveness)
    TextView mTvWeekActive;
    @BindView(R.id.tv_team_ranking)
    TextView mTvTeamRank;
    @BindView(R.id.tv_active_text)
    TextView mTvActiveCondition;
    @BindView(R.id.v_photo_line)
    View mVPhotoLine;
    @BindView(R.id.v_dance_line)
    View mVDanceLine;
    @BindView(R.id.ll_team_photo)
    LinearLayout mLlTeamPhoto;
    @BindView(R.id.ll_team_dance)
    LinearLayout mLlTeamDance;
    @BindView(R.id.ll_space_tab)
    View mSpaceTab;
    @BindView(R.id.tv_team_dance)
    TextView mTvTeamDance;
    @BindView(R.id.tv_team_photo)
    TextView mTvTeamPhoto;
    @BindView(com.ixdatia.fitness.R.id.fl_container)
    View mSpaceContainer;
    @BindView(R.id.tv_reach5)
    TextView tvReach5;
    @BindView(R.id.rl_active_condition)
    View mRlActiveConditaion;
    @BindView(R.id.ll_header_view)
    View header;
    @BindView(R.id.scrollLayout)
    ScrollLayout scrollLayout;
    @BindView(R.id.iv_team_ranking_more)
    ImageView ivTeamRankingMore;
    @BindView(R.id.layout_city_rank)
    LinearLayout mLlCityRank;
    @BindView(R.id.tv_header_upload_photo)
    TextView tvHeaderUploadPhoto;
    @BindView(R.id.empty_team_space)
    View emptyTeamSpace;
    @BindView(R.id.tv_team_location)
    TextView tvTeamLocation;
    @BindView(R.id.tv_team_title)
    TextView tvTeamTitle;

    /**
     * Both heights are in pixels and stay 0 until the runnable posted by measureLayout has run.
     */
    private int headerHeight;
    private int contentHeight;

    //底部的Tab
    enum SpaceTab {
        TEAM_PHOTO,
        TEAM_DANCE
    }

    /**
     * Starts on the photo tab, so the first posted switchTab shows the photo feed.
     */
    private SpaceTab currentTab = SpaceTab.TEAM_PHOTO;

    private TeamPhotoFragment photoFragment;
    private TeamDanceFragment danceFragment;
    private String cursor = "0";

    @Override
    public void setShareInfo(TeamShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    protected void lazyLoad() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TeamDetailActivity) {
            this.activity = (TeamDetailActivity) activity;
        }
    }

    /**
     * The team id is stored under "PARAM_TEAM_ID" only when it is non-null, so a null id leaves
     * the arguments bundle empty.
     */
    public static TeamSpaceFragment newInstance(String team_id) {
        TeamSpaceFragment fragment = new TeamSpaceFragment();
        Bundle bundle = new Bundle();
        if (team_id != null) {
            bundle.putString("PARAM_TEAM_ID", team_id);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_space, container, false);
        // Views must be bound before the following calls, since each of them touches bound fields.
        ButterKnife.bind(this, view);
        //初始化高度
        measureLayout();
        //点击事件
        bindClickListeners();
        //加载数据
        loadMedalCertification();
        loadTeamInfo();
        return view;
    }

    /**
     * Despite its name, this sets up the two child fragments. Each is created and added to
     * fl_container once, and both share the same container. The tab switch is posted so that it
     * runs after the pending fragment additions and view layout, rather than against fragments
     * that are not yet attached.
     */
    private void loadMedalCertification() {
        //初始化Fragment数据，设置默认状态
        if (danceFragment == null) {
            danceFragment = TeamDanceFragment.newInstance();
            activity.addFragment(com.ixdatia.fitness.R.id.fl_container, danceFragment);
        }
        if (photoFragment == null) {
            photoFragment = TeamPhotoFragment.newInstance();
            activity.addFragment(com.ixdatia.fitness.R.id.fl_container, photoFragment);
        }
        mSpaceContainer.post(new Runnable() {
            @Override
            public void run() {
                switchTab();
            }
        });

    }

    /**
     * Hides the non-current child fragment and shows the current one. It also re-registers that
     * fragment's load listener, which means the latest listener replaces any earlier one. The
     * reach hint is reset to GONE on every switch.
     */
    private void switchTab() {
        tvReach5.setVisibility(View.GONE);
        switch (currentTab) {
            case TEAM_PHOTO:
                activity.hideFragment(danceFragment);
                activity.showFragment(photoFragment);
                // When the photo feed finishes loading, updateEmptyState decides the hint views
                // and whether the list and scrolling are enabled.
                photoFragment.setListener(new TeamPhotoFragment.OnFeedLoadedListener() {
                    @Override
                    public void onFeedLoaded(List<TeamFeedModel> list) {
                        updateEmptyState(list);
                    }
                });
                updatePhotoTabStyle();
                break;
            case TEAM_DANCE:
                activity.hideFragment(photoFragment);
                activity.showFragment(danceFragment);
                danceFragment.setLoadStateListener(new TeamDanceFragment.OnLoadStateListener() {
                    @Override
                    public void onLoadState(int state) {
                        // A state of 0 is treated as an empty video list. Scrolling up is turned
                        // off, and only an activated team shows the "no videos" hint.
                        if (state == 0) {
                            scrollLayout.setCanScrollUp(false);//没有动态不需要滚动
                            if (enabled) {//已激活，观看
                                tvReach5.setText("暂无视频");
                                tvReach5.setVisibility(View.VISIBLE);
                            } else {
                                // For a member of an unactivated team the activation text is set,
                                // but the view remains GONE.
                                if (isMember) {//未激活提示
                                    tvReach5.setVisibility(View.GONE);
                                    String text = "舞队成员达到" + teamInfo.last_num + "人才可激活舞队";
                                    tvReach5.setText(text);
                                } else {
                                    tvReach5.setVisibility(View.GONE);
                                }
                            }
                        } else {//有视频可以滚动
                            scrollLayout.setCanScrollUp(true);
                            tvReach5.setVisibility(View.GONE);
                        }
                    }
                });
                updateDanceTabStyle();
                break;
        }
    }

    /**
     * Highlights the photo tab with the accent color, a bold face and its underline. It also
     * points the ScrollLayout helper at the photo fragment, so nested scrolling follows the
     * visible list.
     */
    private void updatePhotoTabStyle() {
        mTvTeamPhoto.setTextColor(getResources().getColor(R.color.c_ff9800));
        mTvTeamDance.setTextColor(getResources().getColor(R.color.c_666666));
        mTvTeamPhoto.getPaint().setFakeBoldText(true);
        mTvTeamDance.getPaint().setFakeBoldText(false);
        mVPhotoLine.setVisibility(View.VISIBLE);
        mVDanceLine.setVisibility(View.INVISIBLE);
        tvHeaderUploadPhoto.setVisibility(View.GONE);
        scrollLayout.getHelper().setCurrentScrollableContainer(photoFragment);
    }

    /**
     * Mirrors updatePhotoTabStyle for the dance tab, and also counts a stat event each time the
     * dance tab is shown.
     */
    private void updateDanceTabStyle() {
        StatUtils.countEvent(getHostActivity(), "EVENT_GCW_WDDANCE_SHOW");
        mTvTeamDance.setTextColor(getResources().getColor(R.color.c_ff9800));
        mTvTeamPhoto.setTextColor(getResources().getColor(R.color.c_666666));
        mTvTeamPhoto.getPaint().setFakeBoldText(false);
        mTvTeamDance.getPaint().setFakeBoldText(true);
        mVDanceLine.setVisibility(View.VISIBLE);
        mVPhotoLine.setVisibility(View.INVISIBLE);
        tvHeaderUploadPhoto.setVisibility(View.GONE);
        scrollLayout.getHelper().setCurrentScrollableContainer(danceFragment);
    }

    private void bindClickListeners() {
        mLlTeamPhoto.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Clicking the tab that is already current returns early, so it neither
                // re-switches nor reloads data.
                if (currentTab == SpaceTab.TEAM_PHOTO) {
                    return;
                }
                currentTab = SpaceTab.TEAM_PHOTO;
                switchTab();
                refreshPhotoFragment();
            }
        });
        mLlTeamDance.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (currentTab == SpaceTab.TEAM_DANCE) {
                    return;
                }
                currentTab = SpaceTab.TEAM_DANCE;
                switchTab();
                refreshDanceFragment();
            }
        });
        ivTeamRankingMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the ranking arrow and the city rank row open the same ranking screen once a
                // team id is known; an unactivated team gets a toast instead.
                if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid))
                    if (isTeamActivated()) {
                        IntentUtils.openTeamRanking(getHostActivity(), teamInfo.teamid);
                    } else {
                        ToastUtil.getInstance().showToast5("你的舞队还未激活，请激活后再试");
                    }
            }
        });
        mLlCityRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid))
                    if (isTeamActivated()) {
                        IntentUtils.openTeamRanking(getHostActivity(), teamInfo.teamid);
                    } else {
                        ToastUtil.getInstance().showToast5("你的舞队还未激活，请激活后再试");
                    }
            }
        });
        if (tvHeaderUploadPhoto != null) {
            tvHeaderUploadPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
                        // Request code 1011 is the one onActivityResult forwards to the photo
                        // fragment.
                        IntentUtils.openTeamImageSelector(getHostActivity(), 1011, teamInfo.teamid, false, 9, null);
                    }
                }
            });
        }
        scrollLayout.setOnScrollListener(new ScrollLayout.OnScrollListener() {
            @Override
            public void onScrollProgress(float progress, float offset) {

            }

            @Override
            public void onScrollChanged(int y, int oldY) {
                // Stores the new scroll offset before updateHeaderAlpha runs, so the header fade
                // uses the current value.
                scrollY = y;
                updateHeaderAlpha();
            }
        });
    }

    /**
     * Posted so the header has been laid out and has a real height. For example, a 1920-pixel
     * screen with a 60-pixel status bar and a 600-pixel header gives contentHeight = 1920 - 60 -
     * 600 = 1260, the space below the header.
     */
    private void measureLayout() {
        scrollLayout.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = header.getHeight();
                // The activity cast assumes onAttach captured a TeamDetailActivity.
                contentHeight = getResources().getDisplayMetrics().heightPixels - ScreenUtils.getStatusBarHeight((Context) activity) - headerHeight;
            }
        });

    }

    /**
     * Non-members always count as activated. A member's team is activated when total_user is at
     * least last_num: with total "3" and last "5", 3 >= 5 fails and the call returns false. Empty
     * values are first written back into teamInfo as "0" and "5", so this call changes the shared
     * model.
     */
    private boolean isTeamActivated() {
        if (TextUtils.isEmpty(teamInfo.total_user))
            teamInfo.total_user = "0";

        if (TextUtils.isEmpty(teamInfo.last_num))
            teamInfo.last_num = "5";

        if (TextUtils.equals("1", teamInfo.is_member)) {
            if (Integer.valueOf(teamInfo.total_user).intValue() >= Integer.valueOf(teamInfo.last_num).intValue()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Passes the current enabled flag and teamInfo to the photo fragment and asks it to reload the
     * feed for teamId; it does nothing before the fragment exists.
     */
    private void refreshPhotoFragment() {
        if (photoFragment != null) {
            photoFragment.setLoadable(enabled);
            photoFragment.setTeamInfo(teamInfo);
            photoFragment.loadFeed(Boolean.TRUE, teamId);
        }
    }

    /**
     * Same as refreshPhotoFragment, but for the dance fragment's video list.
     */
    private void refreshDanceFragment() {
        if (danceFragment != null) {
            danceFragment.setCanLoad(enabled);
            danceFragment.setTeamInfo(teamInfo);
            danceFragment.loadVideos(Boolean.TRUE, teamId);
        }
    }

    /**
     * Decides the header hints from the photo feed result. An activated member's team with an
     * empty feed gets the upload button. Non-members get neither hint. A member's unactivated team
     * gets the highlighted activation text, although the view stays GONE. Independently, a
     * non-empty list is shown and may scroll, while an empty one is hidden and locks scrolling.
     */
    private void updateEmptyState(List<TeamFeedModel> list) {
        boolean hasJoined = TextUtils.equals("1", teamInfo.is_member);
        if (TextUtils.isEmpty(teamInfo.last_num))
            teamInfo.last_num = "5";
        if (TextUtils.isEmpty(teamInfo.total_user))
            teamInfo.total_user = "0";
        // total_user defaults to "0" here, as in isTeamActivated.
        if (hasJoined && Integer.valueOf(teamInfo.total_user).intValue() >= Integer.valueOf(teamInfo.last_num).intValue()) {
            tvReach5.setVisibility(View.GONE);
            if (list == null || list.isEmpty()) {
                tvHeaderUploadPhoto.setVisibility(View.VISIBLE);
            } else {
                tvHeaderUploadPhoto.setVisibility(View.GONE);
            }
        } else if (!hasJoined) {
            tvReach5.setVisibility(View.GONE);
            tvHeaderUploadPhoto.setVisibility(View.GONE);
        } else {
            tvHeaderUploadPhoto.setVisibility(View.GONE);
            tvReach5.setVisibility(View.GONE);
            String text = "舞队成员达到" + teamInfo.last_num + "人才可激活舞队";
            // Index 6 is where last_num starts, because the six-character prefix comes before it.
            // With last_num "5" the span covers index 6 to 7. A size of 0 means color only.
            tvReach5.setText(buildHighlightText(text, 6, teamInfo.last_num.length(), 0));
        }

        if (list != null && !list.isEmpty()) {
            photoFragment.setListVisible(true);
            scrollLayout.setCanScrollUp(true);
        } else {
            scrollLayout.setCanScrollUp(false);
            photoFragment.setListVisible(false);
        }
    }

    /**
     * Colors text[from, from + len) with the accent color. When size is positive, it also applies
     * that size in dp and bold. For example, size 24 makes the highlighted count 24dp and bold.
     * The range must lie within text, or setSpan throws.
     */
    private CharSequence buildHighlightText(String text, int from, int len, int size) {
        SpannableString ss = null;
        ss = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(activity.getApplicationContext(), R.color.c_ff9800));
        ss.setSpan(span, from, from + len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (size > 0) {
            ss.setSpan(new AbsoluteSizeSpan(size, true), from,
                    from + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), from, from + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private void loadTeamInfo() {
        // Without a team id no request is made, so teamInfo stays unchanged.
        if (TextUtils.isEmpty(teamId))
            return;
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getTeamInfo(teamId), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleTeamInfo((TeamInfo) data, responseInfo);
            }

            public void handleTeamInfo(TeamInfo data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                // A null payload is ignored, so the earlier teamInfo and feed remain in place.
                if (data != null) {
                    teamInfo = data;
                    // Only the photo feed is refreshed here, since the photo tab is the default
                    // one.
                    refreshPhotoFragment();
                }
            }

            @Override
            public void onFailure(String message, int Code) throws Exception {
                ToastUtil.getInstance().showToastSafe(getHostActivity().getApplicationContext(), message);
            }
        });
    }

    @Override
    protected void onTeamBound() {
        tvTeamTitle.setText(teamInfo.name);
        this.tvTeamLocation.setText(TextUtils.isEmpty(teamInfo.address) ? "未填写" : teamInfo.address);
        //加载头像
        GlideUtils.loadCircleImageWithBorder(TextFormatUtils.addApiHost(teamInfo.photo), mIvTeamAvatar, R.drawable.default_round_head, 1, getActivity().getResources().getColor(R.color.white));
        //勋章
        if (teamInfo.is_user_medal != null && teamInfo.is_user_medal.equals("1")) {
            mTeamIdentify.setVisibility(View.VISIBLE);
        }
        mTeamIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (medalCertification != null) {
                    // The server title and text carry the two-character sequence backslash-n,
                    // which is converted to real line breaks before display.
                    DialogFactory.createIndexedGeneral2Dialog(getHostActivity(), null, null, medalCertification.getTitle().replace("\\n", "\n"), medalCertification.getText().replace("\\n", "\n"), "我知道了", null, true, R.layout.dialog_captain_identify, true);
                } else {
                    DialogFactory.createIndexedGeneral2Dialog(getHostActivity(), null, null, "如何才能成为认证领队？\n\n1. 您在线下一支舞队的领队\n\n2. 您的舞队人数在40人以上", "如果你已符合以上条件，即可添加微信【example_helper】申请认证勋章啦", "我知道了", null, true, R.layout.dialog_captain_identify, true);
                }
            }
        });

        mTvWeekActive.setText(teamInfo.week_active);//周活跃度
        mTvTeamRank.setText(teamInfo.city_ranking);
        if (enabled) {
            scrollLayout.setCanScrollUp(true);
            mSpaceTab.setVisibility(View.VISIBLE);
            mSpaceContainer.setVisibility(View.VISIBLE);
            mRlActiveConditaion.setVisibility(View.GONE);
        } else {
            mSpaceTab.setVisibility(View.GONE);
            mSpaceContainer.setVisibility(View.GONE);
            mRlActiveConditaion.setVisibility(View.VISIBLE);
            scrollLayout.setCanScrollUp(false);
            // Posted so the panel's layout params exist. It takes the measured contentHeight so
            // the panel fills the screen below the header.
            mRlActiveConditaion.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = mRlActiveConditaion.getLayoutParams();
                    lp.height = contentHeight;
                    mRlActiveConditaion.requestLayout();
                    Log.d("scroll", "mContentHeight: " + contentHeight);
                }
            });
            if (isMember) {
                // The remaining member count is last_num minus total_user, for example 5 - 3 gives
                // "2". The first occurrence of that string in the formatted text is then
                // highlighted at 24dp and bold.
                String left = Integer.toString(Integer.valueOf(teamInfo.last_num) - Integer.valueOf(teamInfo.total_user));
                String textString = String.format(getResources().getString(R.string.team_unactive_left_number_space), left);
                int startIndex = textString.indexOf(left);
                mTvActiveCondition.setText(buildHighlightText(textString, startIndex, left.length(), 24));
            } else {
                mTvActiveCondition.setText(getResources().getString(R.string.team_unactive));
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image selector's result code 1011 is forwarded, and only when the photo
        // fragment exists.
        if (requestCode == 1011) {
            if (photoFragment != null) {
                photoFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
