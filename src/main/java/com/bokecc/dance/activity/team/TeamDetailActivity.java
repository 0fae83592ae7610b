/*
 * Shows one dance team's page: a title bar, a two-tab pager with members and space fragments, and
 * bottom buttons whose labels and visibility follow the viewer's relation to the team. onCreate
 * binds the views, builds the title bar and pager, and takes the team id from the intent extra or
 * from a scheme URI. Each onResume fetches the team info and the share info again. The team-info
 * callback sets the membership flags in bindTeamInfo, updates the buttons and passes the model and
 * flags to whichever fragments exist. Click handlers read the current button label to choose
 * between applying, inviting, signing in or reminding.
 */
package com.bokecc.dance.activity.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.team.fragment.TeamMembersFragment;
import com.bokecc.dance.activity.team.fragment.TeamSpaceFragment;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.player.PlayerShareHelper;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.ixdatia.datasdk.model.SignInModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TeamShareInfo;

public class TeamDetailActivity extends BaseActivity {

    /**
     * Intent extra key read by readTeamId; a matching scheme URI in parseSchemeIntent can replace
     * the id taken from it.
     */
    public static final String PARAM_TEAMID = "param_teamid";
    /**
     * Request code that onActivityResult forwards to the space fragment instead of handling here.
     */
    public static final int REQUST_UPLOAD_PHOTO = 1011;
    /**
     * Server flags arrive as strings, and "1" marks true for is_member, issign and status.
     */
    public static final String TRUE_VALUE = "1";
    @BindView(R.id.header_public)
    RelativeLayout headerPublic;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ivback)
    ImageView ivback;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.ivfinish)
    ImageView ivfinish;
    @BindView(R.id.tvfinish)
    TextView tvfinish;
    /**
     * Starts empty so getNetData and loadTeamShare do nothing until an id arrives; getStringExtra
     * may also leave it null, which TextUtils.isEmpty counts as empty.
     */
    private String teamId = "";
    /**
     * Replaced by the scheme's mType query parameter, which may be null; onBackPressed opens the
     * main screen only for a scheme launch with mType "0".
     */
    private String mType = "0";
    @BindView(R.id.iv_bottom_line)
    ImageView ivLine;
    /**
     * Set only in parseSchemeIntent when the launch intent's scheme matches the app's scheme and
     * carries data.
     */
    private boolean fromScheme = false;
    /**
     * The next four flags are recomputed on every bindTeamInfo call and then read by the click
     * handlers, countTeamShow and the fragments' bindTeam.
     */
    private boolean isTeamFull = false;
    private boolean isMember = false;
    private boolean hasApplied = false;
    private boolean isAudited = false;
    @BindView(R.id.v_line_bottom)
    View vLineBottom;
    @BindView(R.id.tv_sign)
    TextView mTvSign;

    @BindView(R.id.tv_invite_team)
    TextView mTvInviteMember;
    @BindView(R.id.rl_invite_team)
    RelativeLayout mRlInviteMember;
    @BindView(R.id.rl_one_btn)
    RelativeLayout mRlOneBtn;
    @BindView(R.id.iv_one_btn)
    ImageView mIvOneBtn;
    @BindView(R.id.tv_one_btn)
    TextView mTvOneBtn;
    @BindView(R.id.tv_multi_del)
    TextView mTvDelMember;
    @BindView(R.id.ll_del_member_btn)
    LinearLayout mLlDelMemberBtn;
    @BindView(R.id.tv_cancel)
    TextView mTvDelMemberCancel;
    @BindView(R.id.ll_bottom_btn)
    LinearLayout mLlBottomBtn;


    @BindView(R.id.tabs)
    PagerSlidingTabStrip mTabs;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.header)
    View mHeader;
    /**
     * Creates the two fragments and stores them in membersFragment and spaceFragment; both stay
     * null until the pager first asks for them, so every use checks for null.
     */
    private TabPagerAdapter tabAdapter;
    private TeamMembersFragment membersFragment;
    private TeamSpaceFragment spaceFragment;
    /**
     * Null until loadTeamShare succeeds; shareInviteTeam uses the server share settings when
     * present and builds a plain invite from teamInfo otherwise.
     */
    private TeamShareInfo shareInfo;
    /**
     * Null until the first team request succeeds; handlers that need it check it, or its teamid,
     * first.
     */
    private TeamInfo teamInfo;
    @BindView(R.id.tv_message_new)
    TextView tvMessageNew;

    /**
     * Changed only by the members fragment's delete-mode listener, and read when the pager returns
     * to page 0 so the delete bar comes back.
     */
    private boolean inDeleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSwipeEnable(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);
        // Must run before initTitleBar and initListeners, which use the bound views; without it
        // those fields are still null.
        ButterKnife.bind(this);
        initTitleBar();
        initListeners();
        readTeamId();
        // Runs after readTeamId so a scheme URI's teamid overrides the intent extra.
        // Uri.getQueryParameter gives null for a missing key, which getNetData and loadTeamShare
        // treat as empty and skip.
        parseSchemeIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so the page refreshes after a return from settings,
        // sign-in or share screens; each one returns early while teamId is empty.
        getNetData();
        loadTeamShare(teamId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sizes go through spToPx and are passed as pixels. The invite row starts hidden until
     * bindTeamInfo picks a layout. The pager is built here as well, so it exists before any team
     * data arrives.
     */
    private void initTitleBar() {
        title.setText("舞队主页");
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.spToPx(this, 16));
        tvfinish.setText("更多");
        tvfinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.spToPx(this, 15));
        tvfinish.setCompoundDrawables(null, null, null, null);
        tvfinish.setPadding(CommonUtils.spToPx(this, 15), 0, CommonUtils.spToPx(this, 15), 0);
        vLineBottom.setVisibility(View.GONE);
        mRlInviteMember.setVisibility(View.GONE);
        initViewPager();
    }

    /**
     * Does nothing until a team with an id has been loaded. From bindTeamInfo, total_user is
     * already filled, so the empty check here only acts as a fallback.
     */
    private void bindSignState() {
        if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
            if (TextUtils.isEmpty(teamInfo.total_user)) {
                teamInfo.last_num = "0";
            }
            // Once issign is "1", the sign button becomes a reminder button; nothing in this class
            // sets the label back.
            if (TextUtils.equals(TRUE_VALUE, teamInfo.issign)) {
                mTvSign.setText("提醒成员签到");
            }
            unregisterCommonReceiver();
        }
    }

    /**
     * Non-members always pass. A member passes only when total_user reaches last_num; for example,
     * total_user "3" and last_num "5" gives 3 >= 5, false, and the click shows the activation
     * toast instead of signing in. The caller must have checked teamInfo for null.
     */
    private boolean checkCanSign() {
        if (TextUtils.isEmpty(teamInfo.total_user)) {
            teamInfo.last_num = "0";
        }
        if (TextUtils.isEmpty(teamInfo.last_num)) {
            teamInfo.last_num = "5";
        }
        boolean canSign = true;
        // The count check applies only to members; for anyone else canSign stays true.
        if (TextUtils.equals(TRUE_VALUE, teamInfo.is_member)) {
            int curNum = Integer.valueOf(teamInfo.total_user).intValue();
            int needNum = Integer.valueOf(teamInfo.last_num).intValue();
            canSign = curNum >= needNum;
        }
        return canSign;
    }

    // 签到
    private void signIn(String teamId) {
        // Disabled while the request is in flight so repeated taps cannot send two sign-ins; both
        // callbacks enable it again.
        mTvSign.setEnabled(false);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .signin(teamId), new SimpleResponseCallback<SignInModel>() {
            @Override
            public void onSuccess(SignInModel result, ResponseCallback.ResponseInfo info) throws Exception {
                if (null != result) {
                    // Passes the activity's teamId field, not the method's argument.
                    IntentUtils.openSignInSuccess(TeamDetailActivity.this, result, TeamDetailActivity.this.teamId);
                    // Changing the label sends the next tap on this button down the reminder
                    // branch of its click handler.
                    mTvSign.setText("提醒成员签到");

                    // 签到成功
                    if (!TextUtils.isEmpty(result.getTeam_vitality())) {
                        // Only the in-memory model is updated with the returned activity and
                        // ranking values; nothing here redraws views from them.
                        teamInfo.week_active = result.getTeam_vitality();
                    }
                    if (!TextUtils.isEmpty(result.getCity_top())) {
                        teamInfo.city_ranking = result.getCity_top();
                    }
                }
                mTvSign.setEnabled(true);
                // Medal data is reloaded after every successful response, even when the result is
                // null.
                if (null != membersFragment) {
                    membersFragment.loadMedalCertification();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                mTvSign.setEnabled(true);
                ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext().getApplicationContext(), msg);
            }
        });
    }

    private void initListeners() {
        // "更多" opens team settings only after a team with an id has loaded; shareInfo may still be
        // null at that point.
        tvfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
                    IntentUtils.openTeamSet(TeamDetailActivity.this, teamInfo, shareInfo);
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so a scheme launch still gets its return-to-main
                // handling.
                TeamDetailActivity.this.onBackPressed();
            }
        });

        // The label is the button state, set by bindTeamInfo and applyToJoin: "审核中" ignores the
        // tap, "申请加入舞队" starts an application, and any other label invites members, checking the
        // Wx binding first when it is not recorded. A new label text must be matched here.
        mRlOneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
                    // 成员状态
                    if (TextUtils.equals("审核中", mTvOneBtn.getText())) {
                        return;
                    } else if (TextUtils.equals("申请加入舞队", mTvOneBtn.getText())) {
                        applyToJoin();
                    } else if (!AppPrefs.isTeamBindWx(TeamDetailActivity.this)) {
                        checkWxBindThen(true);
                    } else {
                        shareInviteTeam();
                    }
                }
            }
        });

        // Uses the same label dispatch as the single button, but reads the invite row's own text,
        // which nothing in this class sets.
        mRlInviteMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
                    // 成员状态
                    if (TextUtils.equals("审核中", mTvInviteMember.getText())) {
                        return;
                    } else if (TextUtils.equals("申请加入舞队", mTvInviteMember.getText())) {
                        applyToJoin();
                    } else if (!AppPrefs.isTeamBindWx(TeamDetailActivity.this)) {
                        checkWxBindThen(true);
                    } else {
                        shareInviteTeam();
                    }
                }
            }
        });

        // The reminder label only checks the Wx binding, without sharing, and counts the click.
        // The sign-in label needs a loaded team and passes the member-count gate before it sends
        // the request.
        mTvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("提醒成员签到", mTvSign.getText())) {
                    // 提醒签到
                    if (!AppPrefs.isTeamBindWx(TeamDetailActivity.this)) {
                        checkWxBindThen(false);
                    }
                    StatUtils.countEvent(TeamDetailActivity.this, "DANCETEAM_CLOCKON_REMIND_CLICK");
                } else if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
                    if (checkCanSign()) {
                        signIn(teamInfo.teamid);
                        StatUtils.countEvent(TeamDetailActivity.this, "DANCETEAM_CLOCKON_CLICK");
                    } else {
                        // Shown to members whose total_user is still below the last_num threshold.
                        ToastUtil.getInstance().showToast5("你的舞队还未激活，请激活后再试");
                    }
                }
            }
        });
        mTvDelMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only when the dialog is confirmed; the cancel listener is null, so
                // dismissing the dialog keeps delete mode as it is.
                DialogFactory.createGeneral2DialogFull(TeamDetailActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (membersFragment != null) {
                                    membersFragment.confirmDelete(true);
                                }
                            }
                        }, null,
                        "", "确认删除？", "", "确认", "取消", true, true);
            }
        });
        // Restores the normal bottom bar and tells the fragment to drop its selection.
        // inDeleteMode changes only if the fragment then reports through its listener.
        mTvDelMemberCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlBottomBtn.setVisibility(View.VISIBLE);
                mLlDelMemberBtn.setVisibility(View.GONE);
                if (membersFragment != null) {
                    membersFragment.confirmDelete(false);
                }
            }
        });
    }

    /**
     * Failure opens the bind screen and records the binding in AppPrefs, so the next tap skips
     * this request and shares directly. Success records it too, and shares only when isShare is
     * true; the reminder path passes false.
     */
    private void checkWxBindThen(boolean isShare) {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .checkBindWX(), new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result, ResponseCallback.ResponseInfo info) throws Exception {
                AppPrefs.setTeamBindWx(TeamDetailActivity.this, true);
                if (isShare) {
                    shareInviteTeam();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                IntentUtils.openBindWX(TeamDetailActivity.this, null);
                AppPrefs.setTeamBindWx(TeamDetailActivity.this, true);
            }
        });
    }

    private void readTeamId() {
        // Leaves teamId null when the extra is missing; parseSchemeIntent may replace it next.
        teamId = getIntent().getStringExtra(PARAM_TEAMID);
    }

    private void unregisterCommonReceiver() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // For request code 222, the result is passed on to this activity's caller and the page
            // closes.
            if (requestCode == 222) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 233) {
                // For request code 233, the user's own team is reloaded, which adopts it or falls
                // back to applying.
                loadMyTeam();
            } else if (requestCode == REQUST_UPLOAD_PHOTO) {
                if (spaceFragment != null) {
                    // The space fragment does not receive this result by itself here, so it is
                    // forwarded by hand while that fragment exists.
                    spaceFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Public so other code can trigger a refresh; skipped while no team id is known.
     */
    public void getNetData() {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .getTeamInfo(teamId), new SimpleResponseCallback<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo result, ResponseCallback.ResponseInfo info) throws Exception {
                // A null result keeps the previous teamInfo and flags untouched.
                if (null != result) {
                    // get team data
                    teamInfo = result;
                    // bindTeamInfo must run first: countTeamShow reads isMember, and the fragments
                    // receive isTeamFull and isMember, all set there.
                    bindTeamInfo(teamInfo);
                    countTeamShow();

                    if (null != membersFragment) {
                        membersFragment.bindTeam(teamInfo, isTeamFull, isMember);
                    }
                    if (null != spaceFragment) {
                        spaceFragment.bindTeam(teamInfo, isTeamFull, isMember);
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // Failures only show a toast; the last bound state stays on screen.
                ToastUtil.getInstance().showToastSafe(getApplicationContext(), msg);
            }
        });
    }

    private void loadTeamShare(String shareteamid) {
        // Needs both a team id and a logged-in user id; without either, shareInfo keeps its
        // previous value.
        if (TextUtils.isEmpty(shareteamid) || TextUtils.isEmpty(AccountUtils.getUserId())) {
            return;
        }
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .getTeamShare(shareteamid), new SimpleResponseCallback<TeamShareInfo>() {
            @Override
            public void onSuccess(TeamShareInfo result, ResponseCallback.ResponseInfo info) throws Exception {
                if (null != result) {
                    // Cached for shareInviteTeam and the settings screen, and pushed to the
                    // fragments that already exist.
                    shareInfo = result;
                    if (null != membersFragment) {
                        membersFragment.setShareInfo(shareInfo);
                    }
                    if (null != spaceFragment) {
                        spaceFragment.setShareInfo(shareInfo);
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // Failure is only logged, so invites keep using the previous shareInfo or the
                // plain teamInfo fallback.
                AppLogger.info(tag, "getTeamShareInfo errorMsg " + msg);
            }
        });
    }

    /**
     * Reads isMember, so it must run after bindTeamInfo. Only a logged-in member counts as
     * visiting their own team.
     */
    private void countTeamShow() {
        if (AccountUtils.isLoggedIn() && isMember) {
            StatUtils.countEventWithLabel(this, "EVENT_GCW_WDSHOW", "访问自己舞队");
        } else {
            StatUtils.countEventWithLabel(this, "EVENT_GCW_WDSHOW", "访问他人舞队");
        }
    }

    /**
     * Adopts the fetched team only when a team is already loaded, the result has an id and the
     * current teamid is not "0"; any other outcome opens the join dialog. On adoption teamId is
     * replaced and the page is rebound, but the fragments are not rebound here.
     */
    private void loadMyTeam() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2()
                .getMyTeam(), new SimpleResponseCallback<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo result, ResponseCallback.ResponseInfo info) throws Exception {
                if (teamInfo != null && !TextUtils.isEmpty(result.id) && !TextUtils.equals("0", teamInfo.teamid)) {
                    //加入成功
                    teamInfo = result;
                    teamId = teamInfo.teamid;
                    // The registration screen is reached through a static field, finished and then
                    // cleared so the field no longer holds a finished activity.
                    if (TeamRegisterActivity.mTeamRegisterActivity != null) {
                        TeamRegisterActivity.mTeamRegisterActivity.finish();
                        TeamRegisterActivity.mTeamRegisterActivity = null;
                    }
                    bindTeamInfo(result);
                    countTeamShow();
                } else {
                    applyToJoin();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtil.getInstance().showToast5(msg);
            }
        });
    }

    private void applyToJoin() {
        // Checked before login so an offline user gets the network message, not the login prompt.
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
            return;
        }
        if (!AccountUtils.isLoggedIn()) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "请先登录，才可以加入舞队哦");
            // Stops here after starting login; applying needs another tap once the user is logged
            // in.
            IntentUtils.showLoginForResult(TeamDetailActivity.this);
            return;
        }
        String tipStr;
        String okStr;
        // hasApplied is true when the server reports any self_teamid. The dialog then warns that a
        // new application gives up the pending one.
        if (hasApplied) {
            tipStr = "您已申请了舞队，是否要放弃，重新申请一个舞队？";
            okStr = "确定";
        } else {
            tipStr = "每个人只能加入一个舞队，请按真实情况加入，提交申请后无法加入别的舞队。";
            okStr = "申请加入";
        }
        DialogFactory.createGeneral2Dialog(TeamDetailActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiRequestHelper.getInstance().requestWithCallback(TeamDetailActivity.this, ApiRequestHelper
                                .getBasicService2().teamJoin(teamInfo.teamid), new SimpleResponseCallback<Object>() {
                            @Override
                            public void onSuccess(Object result, ResponseCallback.ResponseInfo info) throws Exception {
                                ToastUtil.getInstance().showToast5("申请提交成功");
                                // Only the single button switches to the pending label and gray
                                // background; a later bindTeamInfo sets it from server data again.
                                if (mTvOneBtn != null) {
                                    mTvOneBtn.setText("审核中");
                                    mRlOneBtn.setBackgroundResource(R.drawable.icon_shadow_gray);
                                }
                            }

                            @Override
                            public void onFailure(String msg, int code) throws Exception {
                                ToastUtil.getInstance().showToast5(msg);
                            }
                        });
                        // Counted on confirming the dialog, before the join request has answered.
                        StatUtils.countEvent(TeamDetailActivity.this, "EVENT_GCW_WDAPPLY");
                    }
                }, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                "",
                tipStr, okStr, "取消");
    }

    /**
     * Both paths share the link share_url + "?teamid=" + teamid; with share_url S and teamid 12
     * the link is S?teamid=12. With shareInfo loaded, the picture, title and page values come from
     * the server's team share settings. Otherwise the team photo and a title built from the team
     * name are used. Callers check teamInfo first.
     */
    private void shareInviteTeam() {
        if (shareInfo != null) {
            PlayerShareHelper.INSTANCE.shareVideoPlain(this,
                    TextFormatUtils.addApiHost(shareInfo.getShare_list().getTeam().getShare_pic()),
                    teamInfo.share_url + "?teamid=" + teamInfo.teamid,
                    shareInfo.getShare_list().getTeam().getShare_title(),
                    "乐舞,咱百姓的舞台",
                    "", shareInfo.getPlay_share().getPage(), shareInfo.getPlay_share().getMeta_name(), "4");
        } else {
            // Fallback title built from the team name when no share settings have loaded.
            String shareTitle = "邀请您加入我的舞队[" + teamInfo.name + "]，一起享受舞蹈的快乐吧！";
            IntentUtils.shareVideo(this, TextFormatUtils.addApiHost(teamInfo.photo), teamInfo.share_url +
                            "?teamid=" + teamInfo.teamid
                    , "加入舞队，一起学舞更方便！", "", shareTitle, "邀请队员", 3, "4");
        }
        // Counted on both share paths.
        StatUtils.countEvent(this, "DANCETEAM_INVITE_CLICK");
    }

    private void bindTeamInfo(TeamInfo teamData) {
        isMember = TextUtils.equals(TRUE_VALUE, teamData.is_member);
        // An empty total_user becomes 0 and resets the threshold last_num to 0, and an empty
        // last_num then defaults to 5, so both hold integer strings for the Integer.valueOf calls
        // below.
        if (TextUtils.isEmpty(teamData.total_user)) {
            teamData.total_user = "0";
            teamData.last_num = "0";
        }
        if (TextUtils.isEmpty(teamData.last_num)) {
            teamData.last_num = "5";
        }
        // The member list can raise the count: total_user "3" with four listed members becomes
        // "4".
        if (teamData.members != null && !teamData.members.isEmpty()) {
            teamData.total_user = Integer.toString(Math.max(Integer.valueOf(teamData.total_user).intValue(), teamData
                    .members
                    .size()));
        }
        // "Full" means the count has reached the last_num threshold, the same test checkCanSign
        // applies; for example, 4 >= 5 is false, so a member still sees the single invite button.
        isTeamFull = Integer.valueOf(teamData.total_user) >= Integer.valueOf(teamData.last_num);
        hasApplied = !TextUtils.isEmpty(teamData.self_teamid);
        isAudited = TextUtils.equals(TRUE_VALUE, teamData.status);
        // There are four layouts. An audited non-member has sign, invite and line hidden. A
        // non-member not yet audited sees the single apply or pending button. A full member gets
        // the sign button and invite row. A member below the threshold gets the single green
        // invite button with its icon. The full-member branch leaves the single button's
        // visibility as the layout or an earlier bind set it.
        if (!isMember) {
            // 非成员
            if (isAudited) {
                mTvSign.setVisibility(View.GONE);
                mRlInviteMember.setVisibility(View.GONE);
                vLineBottom.setVisibility(View.GONE);
            } else {
                mTvSign.setVisibility(View.GONE);
                mRlInviteMember.setVisibility(View.GONE);
                vLineBottom.setVisibility(View.GONE);
                mRlOneBtn.setVisibility(View.VISIBLE);
                mIvOneBtn.setVisibility(View.GONE);
                // The pending label shows only when the user's application is for this team. An
                // application to another team still shows the apply label, and the dialog then
                // warns about replacing it.
                if (hasApplied && TextUtils.equals(teamData.self_teamid, teamData.teamid)) {
                    mTvOneBtn.setText("审核中");
                    mRlOneBtn.setBackgroundResource(R.drawable.icon_shadow_gray);
                } else {
                    mTvOneBtn.setText("申请加入舞队");
                    mRlOneBtn.setBackgroundResource(R.drawable.icon_shadow_orange);
                }
            }
        } else {
            // 是成员
            if (isTeamFull) {
                mTvSign.setVisibility(View.VISIBLE);
                mRlInviteMember.setVisibility(View.VISIBLE);
                vLineBottom.setVisibility(View.GONE);
            } else {
                mTvSign.setVisibility(View.GONE);
                mRlInviteMember.setVisibility(View.GONE);
                vLineBottom.setVisibility(View.GONE);
                mRlOneBtn.setVisibility(View.VISIBLE);
                mIvOneBtn.setVisibility(View.VISIBLE);
                mTvOneBtn.setText("邀请舞友加入");
                mRlOneBtn.setBackgroundResource(R.drawable.icon_shadow_green);
            }
            // Only members get the "更多" entry to team settings.
            tvfinish.setVisibility(View.VISIBLE);
        }
        // Runs last so the sign label reflects the fields normalized above.
        bindSignState();
    }

    /**
     * Only a launch whose scheme equals the app's scheme string resource and that carries a URI is
     * treated as a scheme launch. Any exception is printed and swallowed so a malformed intent
     * cannot crash onCreate; teamId then keeps the extra's value.
     */
    private void parseSchemeIntent() {
        try {
            String scheme = getIntent().getScheme();
            String ixdatia_scheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(ixdatia_scheme)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    fromScheme = true;
                    mType = uri.getQueryParameter("mType");
                    teamId = uri.getQueryParameter("teamid"); // 舞队id
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The main screen is opened first, then the activity finishes as usual, so a scheme launch
        // with mType "0" lands in the app. A null or other mType just finishes.
        if (fromScheme && !TextUtils.isEmpty(mType)) {
            if (mType.equals("0")) {
                IntentUtils.openMainWithScheme(this, fromScheme);
            }
        }
        super.onBackPressed();

    }

    /**
     * With two pages, an offscreen limit of 3 keeps both fragments alive, so their fields stay
     * valid while the user switches tabs.
     */
    private void initViewPager() {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabAdapter);
        mViewPager.setOffscreenPageLimit(3);
        mTabs.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup vg, int position) {
                View view = tabAdapter.createTabView(position);
                view.setFocusable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab tap jumps to its page without the scroll animation.
                        mViewPager.setCurrentItem(position, false);
                    }
                });
                // 最右 最左有间距
                view.setPadding(mTabs.getTabPaddingLeftRight(), 0, mTabs.getTabPaddingLeftRight(), 0);
                vg.addView(view, mTabs.getShouldExpand() ? mTabs.getExpandedTabLayoutParams() : mTabs
                        .getDefaultTabLayoutParams());
            }

            @Override
            public void onTabSelectChanged(View view, boolean selected) {
                styleTab(view, selected);
            }
        });
        mTabs.setViewPager(mViewPager);
        initTabStyle();
        // The page opens on the members tab.
        mViewPager.setCurrentItem(0, false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The delete bar belongs only to the members page. Returning to page 0 restores it
                // when delete mode is still on, and the space page always shows the normal bar.
                // Both fragments share mHeader, so the page now shown updates its alpha.
                if (i == 0) {
                    if (inDeleteMode) {
                        showDeleteButtons();
                    } else {
                        showBottomButtons();
                    }
                    if (null != membersFragment) {
                        membersFragment.updateHeaderAlpha();
                    }
                } else {
                    showBottomButtons();
                    if (null != spaceFragment) {
                        spaceFragment.updateHeaderAlpha();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Applies regular weight first, then bold for the selected tab. applyDimension turns dp into
     * pixels and the cast truncates them; at density 3, selected is 60 px and unselected is 54 px.
     */
    private void styleTab(View tabView, boolean isSelected) {
        TextView tab = tabView.findViewById(R.id.tv_tab_text);
        if (tab != null) {
            tab.setTextColor(mTabs.getTextColor());
            tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (isSelected) {
                tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue
                        .COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())); //设置字体大小
            } else {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue
                        .COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics())); //设置字体大小
            }
        }
    }

    /**
     * Dimensions are converted from dp to pixels once with the current display metrics; the scroll
     * offset is half the screen width in pixels.
     */
    private void initTabStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabs.setShouldExpand(false);
        mTabs.setDividerColor(getResources().getColor(R.color.transparent));
        mTabs.setUnderlineHeight(0);
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        mTabs.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm));
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm));
        mTabs.setTextIsBold(true);

        mTabs.setIndicatorColor(getResources().getColor(R.color.c_ff9800));
        mTabs.setSelectedTextColor(getResources().getColor(R.color.c_333333));
        mTabs.setTextColorResource(R.color.c_333333);
        mTabs.setTabBackground(0);//设置tab的背景

        mTabs.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f));

    }

    private void showBottomButtons() {
        mLlBottomBtn.setVisibility(View.VISIBLE);
        mLlDelMemberBtn.setVisibility(View.GONE);
    }

    private void showDeleteButtons() {
        mLlBottomBtn.setVisibility(View.GONE);
        mLlDelMemberBtn.setVisibility(View.VISIBLE);
    }


    /**
     * Holds exactly two pages: index 0 is members and every other index is space. Each getItem
     * call creates a fresh fragment and overwrites the matching activity field.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        int currentPosition;
        ArrayMap<Integer, Fragment> fragmentCache = new ArrayMap<Integer, Fragment>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 1 ? "空间" : "成员";
        }

        /**
         * Wires each new fragment to the shared header view and the tab strip. The members
         * fragment also reports delete mode, so the activity can swap its bottom bars and update
         * inDeleteMode.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                currentPosition = position;
                membersFragment = TeamMembersFragment.newInstance(teamId);
                membersFragment.setHeaderView(mHeader);
                membersFragment.setTabStrip(mTabs);
                membersFragment.setDeleteModeListener(new TeamMembersFragment.OnDeleteModeChangeListener() {
                    @Override
                    public void onDeleteModeChanged(boolean show) {
                        if (show) {
                            mLlBottomBtn.setVisibility(View.GONE);
                            mLlDelMemberBtn.setVisibility(View.VISIBLE);
                            inDeleteMode = true;
                        } else {
                            mLlBottomBtn.setVisibility(View.VISIBLE);
                            mLlDelMemberBtn.setVisibility(View.GONE);
                            inDeleteMode = false;
                        }
                    }
                });
                final TeamMembersFragment members = membersFragment; // made at the pager's first layout, which can come after the team's data
                // The bind is posted so it runs later on the main thread, not inside getItem. If
                // teamInfo is still null, the getNetData callback binds the fragment once the data
                // arrives.
                if (teamInfo != null) mViewPager.post(() -> members.bindTeam(teamInfo, isTeamFull, isMember));
                return membersFragment;
            } else {
                spaceFragment = TeamSpaceFragment.newInstance(teamId);
                spaceFragment.setHeaderView(mHeader);
                spaceFragment.setTabStrip(mTabs);
                final TeamSpaceFragment space = spaceFragment;
                // Uses the same deferred bind as the members page, for the space fragment.
                if (teamInfo != null) mViewPager.post(() -> space.bindTeam(teamInfo, isTeamFull, isMember));
                return spaceFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed after
            // notifyDataSetChanged, so both pages would be rebuilt through getItem.
            return POSITION_NONE;
        }

        public View createTabView(int position) {
            // Inflated without a parent, so the tab's layout params come from the addView call in
            // addTab.
            View tabView = LayoutInflater.from(TeamDetailActivity.this).inflate(R.layout.home_top_tab_view, null);
            TextView view = (TextView) tabView.findViewById(R.id.tv_tab_text);
            view.setText(getPageTitle(position));
            return tabView;
        }
    }

    @Override
    protected String getPageName() {
        return "P049";
    }
}
