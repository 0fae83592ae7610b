/*
 * Shows a bottom-anchored profile card for one user in a live room, with avatar, name, fan and
 * following counts, a level badge, a follow button and an optional mute menu. In onCreate the card
 * is filled from the UserModel passed in; if none was passed, it is fetched by targetUserId and
 * bindUserInfo runs when the response arrives. A follow tap reaches onClick through
 * LoginClickListener, then requestFollow asks the activity-scoped CommonLiveViewModel to follow or
 * unfollow. The outcome comes back on the view model's follow source, which is subscribed in
 * onStart and disposed in onStop, then filtered by matchesTarget and applied by
 * handleFollowResult. setMuteOptions fills the mute menu that the option icon opens, and setupUser
 * hides that icon when the dialog is created, so the visibility set by setMuteOptions only holds
 * if it is called after that.
 */
package com.bokecc.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.arch.adapter.StateData;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.OptionListDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.BigLevelHelper;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.LevelIconBinder;
import com.bokecc.live.ActionResultKt;
import com.bokecc.live.helper.LoginClickListener;
import com.bokecc.live.vm.CommonLiveViewModel;
import com.ixdatia.datasdk.model.UserModel;
import com.ixdatia.fitness.R;

import io.reactivex.disposables.Disposable;

import java.util.LinkedHashMap;

import kotlin.Pair;

public class LiveFollowDialog extends Dialog implements LoginClickListener.ClickActionListener {

    @BindView(com.bokecc.dance.R.id.tv_profile_follow)
    TextView mProfileFollow;

    @BindView(com.bokecc.dance.R.id.followers)
    TextView mFollowers;

    @BindView(com.bokecc.dance.R.id.following)
    TextView mFollowing;

    @BindView(R.id.avatar)
    CircleImageView mAvatar;

    @BindView(com.bokecc.dance.R.id.iv_profile_level)
    ImageView mProfileLevel;
    /**
     * Teaching level parsed from getLevel_teach. As a field it starts at 0 and keeps its previous
     * value when parsing fails, and 0 selects the big level badge instead of the teach icon.
     */
    private int levelTeach;
    @BindView(R.id.layout_big_level)
    View mLayoutBigLevel;

    @BindView(com.bokecc.dance.R.id.tv_address)
    TextView mTvAddress;

    @BindView(com.bokecc.dance.R.id.tv_marks)
    TextView mTvMarks;

    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(com.bokecc.dance.R.id.iv_op)
    ImageView mIvOp;

    private Activity activity;
    private UserModel userModel;
    /**
     * Set only by bindUserInfo, so it stays null until a model is bound, and every click handler
     * that checks it for emptiness does nothing before then.
     */
    private String userId;
    // 不允许操作
    private boolean readOnly;
    private boolean isPlayback;

    BigLevelHelper levelBadgeView;
    @BindView(com.bokecc.dance.R.id.ll_follow)
    LinearLayout mLlFollow;
    @BindView(com.bokecc.dance.R.id.follow_layout)
    LinearLayout mFollowLayout;

    @BindView(com.bokecc.dance.R.id.rl_profile_avatar)
    RelativeLayout mProfileAvatar;
    /**
     * isFollowed starts from the model's is_follow == 1 and is then toggled by each successful
     * follow result; isSelf is true when the logged-in account id equals userId.
     */
    private boolean isFollowed, isSelf;
    private String displayName;
    private FollowListener listener;
    private String location;
    private String signature;
    /**
     * Scoped to the hosting activity, so its follow source may carry results for follow calls made
     * elsewhere in that activity, which is why results are filtered by target id.
     */
    private final CommonLiveViewModel viewModel;
    /**
     * Holds the follow-result subscription from onStart until onStop disposes it.
     */
    private Disposable subscription = null;

    /**
     * Insertion-ordered map from option key to label, so when both options exist "all" is listed
     * before "only"; the keys are what applyMute receives.
     */
    private LinkedHashMap<String, String> muteOptionLabels = new LinkedHashMap<>();
    private LinkedHashMap<String, Integer> muteOptionColors = new LinkedHashMap<>();
    /**
     * Id passed to the constructor, used to fetch the user when no model is given, to match follow
     * results, and to hide the mute icon when it equals roomOwnerId.
     */
    private String targetUserId;
    private String roomOwnerId;

    public void setListener(FollowListener listener) {
        this.listener = listener;
    }

    /**
     * context must be both an Activity and a FragmentActivity, or the casts below throw
     * ClassCastException. userModel may be null, in which case the user is loaded over the network
     * once the dialog is created.
     */
    public LiveFollowDialog(Context context, String userId, UserModel userModel, boolean readOnly, boolean isPlayback, String roomOwnerId) {
        super(context, com.bokecc.dance.R.style.NewDialog);
        activity = (Activity) context;
        this.targetUserId = userId;
        this.userModel = userModel;
        this.readOnly = readOnly;
        this.isPlayback = isPlayback;
        this.roomOwnerId = roomOwnerId;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        viewModel = ViewModelProviders.of((FragmentActivity) context).get(CommonLiveViewModel.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.dialog_live_follow);
        Window window = getWindow();
        // Binding must come before the BigLevelHelper is built, because mLayoutBigLevel is one of
        // the bound fields and is null until then.
        ButterKnife.bind(this);
        levelBadgeView = new BigLevelHelper(getContext(), mLayoutBigLevel);
        // The user data and the click listeners are only set up when a window exists; without one
        // the card stays blank and nothing responds to taps.
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.dimAmount = 0.55f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(com.bokecc.dance.R.style.senddialogstyle);
            setupUser();
            bindClickListeners();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing here and disposing in onStop ties result handling to the started state of
        // the dialog, so a result that arrives after onStop is not applied to these views.
        subscription = viewModel.getFollowSource()
                .observe()
                .filter(result -> matchesTarget(result))
                .subscribe(result -> handleFollowResult(result));
    }

    /**
     * Only multi-action (success) and deferred-action (failure) results pass, and only when their
     * payload is a Pair whose first element is checked against targetUserId. Such a result with
     * another payload type fails the cast and throws inside the filter.
     */
    private boolean matchesTarget(StateData result) throws Exception {
        return ((result.isMultiAction() || result.isDeferredAction()) && com.facebook.common.internal.Objects.equal(targetUserId, ((Pair) result.getAction().getParam()).getFirst()));
    }

    /**
     * A multi-action result counts as success and a deferred-action result as failure. Both
     * re-enable the follow button that onClick disabled. On success the local flag is toggled
     * rather than read back from the server, so false becomes true and onFollowSuccess fires,
     * while true becomes false and onUnFollowSuccess fires.
     */
    private void handleFollowResult(StateData result) throws Exception {
        if (result.isMultiAction()) {
            mLlFollow.setEnabled(true);
            if (!isFollowed) {
                //关注
                isFollowed = true;
                if (listener != null) {
                    listener.onFollowSuccess();
                }
            } else {
                //取消关注
                isFollowed = false;
                if (listener != null) {
                    listener.onUnFollowSuccess();
                }
            }
            // 更新数据
            try {
                // Broadcasts a refresh of the home screen; any exception is only printed so the
                // button still gets redrawn below.
                Intent intent = new Intent("com.bokecc.dance.refreshhome");
                activity.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateFollowButton();
        } else if (result.isDeferredAction()) {
            mLlFollow.setEnabled(true);
            // Shows the error text taken from the result, then tells the listener the action
            // failed.
            ToastUtil.getInstance().showToast5(ActionResultKt.errorMessage(result));
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AutoDisposeUtils.dispose(subscription);
    }

    private void setupUser() {
        mIvOp.setVisibility(View.GONE);
        if (userModel == null) {
            // The views stay empty until the asynchronous fetch returns a model.
            fetchUserInfo(targetUserId);
        } else {
            isFollowed = userModel.getIs_follow() == 1;
            bindUserInfo();
        }
    }

    private void bindUserInfo() {
        if (userModel != null) {
            // A non-empty keyword is shown in preference to the plain name.
            displayName = TextUtils.isEmpty(userModel.getKeyword()) ? userModel.getName() : userModel.getKeyword();
            userId = userModel.getId();
            isFollowed = 1 == userModel.getIs_follow();
            location = userModel.getProvince() + " " + userModel.getCity();
            signature = userModel.getSign();
            GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(userModel.getAvatar()), mAvatar, com.bokecc.dance.R.drawable.default_round_head,
                    com.bokecc.dance.R.drawable.default_round_head, 200, 200);
            mTvName.setText(displayName);
            mFollowers.setText("粉丝 " + userModel.getFans_num());
            mFollowing.setText("关注 " + userModel.getFollow_num());
            // Falls back to level 1 when getLevel is not a number; Integer.valueOf also throws
            // NumberFormatException for a null string, so a missing level falls back the same way.
            int level = 1;
            try {
                level = Integer.valueOf(userModel.getLevel());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            levelBadgeView.setLevel(level);
            try {
                levelTeach = Integer.valueOf(userModel.getLevel_teach());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A teach level above 3 shows the teach icon in place of the big badge. Other non-zero
            // values also show the teach icon but leave the follow row as it is. 0 shows the big
            // badge and the follow row.
            if (levelTeach != 0 && levelTeach > 3) {
                // Applies when nobody is logged in or when the card belongs to someone else: the
                // follow button is repositioned and the followers and following row is hidden.
                if (!AccountUtils.isLoggedIn() || !userModel.getId().equals(AccountUtils.getUserId())) {
                    // Zero-size UNSPECIFIED specs let the button report its natural height before
                    // it has been laid out.
                    int width = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int height = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    //获取到控件的讯高
                    mLlFollow.measure(width, height);
                    int mHeight = mLlFollow.getMeasuredHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlFollow.getLayoutParams();
                    // The bottom margin is half of 78dp minus half the measured height. For
                    // example, at 2 px per dp with a 60px button, 156/2 - 60/2 = 48px, so the
                    // button's middle sits 78px, that is 39dp, above the margin edge. The layout
                    // params cast requires the button's parent to be a RelativeLayout.
                    layoutParams.setMargins(CommonUtils.dpToPx(activity, 20), 0,
                            CommonUtils.dpToPx(activity, 20), CommonUtils.dpToPx(activity, 78) / 2 - mHeight / 2);
                    mLlFollow.setLayoutParams(layoutParams);
                    mFollowLayout.setVisibility(View.GONE);
                } else {
                    mFollowLayout.setVisibility(View.VISIBLE);
                }
                LevelIconBinder.setLevelIcon(levelTeach, mProfileLevel);
                mLayoutBigLevel.setVisibility(View.GONE);
                mProfileLevel.setVisibility(View.VISIBLE);
            } else {
                if (levelTeach != 0) {
                    mLayoutBigLevel.setVisibility(View.GONE);
                    mProfileLevel.setVisibility(View.VISIBLE);
                    LevelIconBinder.setLevelIcon(levelTeach, mProfileLevel);
                } else {
                    mLayoutBigLevel.setVisibility(View.VISIBLE);
                    mProfileLevel.setVisibility(View.GONE);
                    mFollowLayout.setVisibility(View.VISIBLE);
                }
            }
            // The signature goes into mTvAddress and the province and city text goes into
            // mTvMarks.
            mTvAddress.setText(signature);
            mTvMarks.setText(location);
            if (AccountUtils.isLoggedIn() && AccountUtils.getUserId().equals(userId)) {
                isSelf = true;
                mIvOp.setVisibility(View.GONE);
            } else {
                isSelf = false;
            }
            if (isSelf) {
                // On the user's own card the button becomes an edit-profile entry; onClick then
                // opens the user's own profile instead of following.
                CommonUtils.setLeftDrawableNoPadding(mProfileFollow, com.bokecc.dance.R.drawable.add_img, getContext());
                mProfileFollow.setText("修改个人资料");
            } else {
                updateFollowButton();
            }
        }
    }

    /**
     * Redraws the text, background, text colour and icon of the button from isFollowed alone. The
     * assignments inside leave the flag's value unchanged.
     */
    private void updateFollowButton() {
        if (isFollowed) {
            mProfileFollow.setText(activity.getResources().getString(com.bokecc.dance.R.string.unfollow));
            mLlFollow.setBackgroundResource(com.bokecc.dance.R.drawable.shape_solid_fff5f5f5_r2);
            mProfileFollow.setTextColor(Color.LTGRAY);
            CommonUtils.setLeftDrawable(mProfileFollow, com.bokecc.dance.R.drawable.btn_follow_pre, activity);
            isFollowed = true;
        } else {
            mProfileFollow.setText(activity.getResources().getString(com.bokecc.dance.R.string.follow));
            mLlFollow.setBackgroundResource(com.bokecc.dance.R.drawable.shape_solid_ff9800_r2);
            mProfileFollow.setTextColor(Color.WHITE);
            CommonUtils.setLeftDrawable(mProfileFollow, com.bokecc.dance.R.drawable.btn_follow, activity);
            isFollowed = false;
        }
    }

    private void bindClickListeners() {
        // Both views route through LoginClickListener with this dialog as its ClickActionListener,
        // so their taps arrive in onClick(View) or notLogin.
        mLlFollow.setOnClickListener(new LoginClickListener(activity, this));
        mIvOp.setOnClickListener(new LoginClickListener(activity, this));
        mProfileAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the listener reports that a co-host call is active, opening the profile is
                // blocked with a toast.
                if (listener != null && listener.isRtcing()) {
                    ToastUtil.getInstance().showToast5("连麦中，请稍后查看");
                    return;
                }

                // Opens the profile only once a user id is bound and the dialog is not read-only,
                // then closes the card.
                if (!TextUtils.isEmpty(userId) && !readOnly) {
                    IntentUtils.openUserProfileFrom(activity, userId, 15);
                    dismiss();
                }
            }
        });


        mFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId) && !readOnly) {
                    // A zero fan count shows a toast instead of opening the list, and a model id
                    // of "0" opens nothing.
                    if (userModel != null && userModel.getFans_num() == 0) {
                        ToastUtil.getInstance().showToastSafe(activity, "暂无粉丝");
                        return;
                    }
                    if (userModel != null && !"0".equals(userModel.getId())) {
                        IntentUtils.openFans(activity, true, userModel.getId());
                    }
                }
            }
        });

        mFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId) && !readOnly) {
                    // Same rules as the followers view, applied to the following count and the
                    // following list.
                    if (userModel != null && userModel.getFollow_num() == 0) {
                        ToastUtil.getInstance().showToastSafe(activity, "暂无关注人");
                        return;
                    }
                    if (userModel != null && !"0".equals(userModel.getId())) {
                        IntentUtils.openFans(activity, false, userModel.getId());
                    }
                }
            }
        });
    }

    /**
     * When the network is available the view model sends the request and the outcome returns
     * through the follow-source subscription. When it is not, the button is re-enabled at once and
     * the toast is posted 500ms later on the calling thread's looper.
     */
    private void requestFollow(String userId, boolean follow) {
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            viewModel.followUser2(userId, follow);
        } else {
            mLlFollow.setEnabled(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(activity, "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.bokecc.dance.R.id.ll_follow:
                if (!TextUtils.isEmpty(userId)) {
                    if (isSelf) {
                        dismiss();
                        IntentUtils.openProfile(activity);
                    } else if (isFollowed) {
                        DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatUtils.countEvent(activity, "EVENT_DANCEPLAY_UNFOLLOW_FOUR_FIVE");
                                mLlFollow.setEnabled(false);
                                requestFollow(userId, false);
                            }
                        },null,
                                "", "取消关注“" + displayName + "”", "确定", "取消");
                    } else {
                        // Disabling blocks repeated taps until handleFollowResult or the offline
                        // branch of requestFollow enables the button again.
                        mLlFollow.setEnabled(false);
                        requestFollow(userId, true);
                    }
                }
                break;
            case com.bokecc.dance.R.id.iv_op:
                // The menu shows whatever setMuteOptions put into the maps. This card is dismissed
                // right after the menu is shown, and a selection is still handled by applyMute.
                OptionListDialog dialog = new OptionListDialog(activity);
                dialog.setItems(muteOptionLabels);
                dialog.setColorMap(muteOptionColors);
                dialog.setOnSelectListener(optionKey -> applyMute(optionKey));
                dialog.show();
                dismiss();
                break;
        }
    }

    /**
     * "only" mutes within the room given by roomOwnerId; any other key uses room id "0", so "all"
     * gives "0". An empty roomOwnerId with "only" ends with a toast and no navigation.
     */
    private void applyMute(String option) {
        String roomId;
        if ("only".equals(option)) {
            roomId = roomOwnerId;
        } else {
            roomId = "0";
        }
        if (roomId.isEmpty()) {
            ToastUtil.getInstance().showToast5("参数错误");
            return;
        }
        IntentUtils.openLiveForbidWords(activity, option, roomId, userModel);
    }

    private void fetchUserInfo(String userId) {
        // The activity must be a BaseActivity for this cast. A failed request is ignored, so the
        // card stays empty.
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, ApiRequestHelper.getBasicService2().getUserInfo(userId), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                UserModel model = (UserModel) data;
                if (model != null) {
                    userModel = model;
                    bindUserInfo();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) throws Exception {

            }
        });
    }

    @Override
    public void notLogin() {

    }

    /**
     * Callbacks from the card to its host: one for each follow outcome, plus a query about an
     * active co-host call that is made when the avatar is tapped.
     */
    public interface FollowListener {
        void onFollowSuccess();

        void onUnFollowSuccess();

        void onFailure();

        Boolean isRtcing();
    }

    /**
     * A permission of 0 hides the option icon. Any other value shows it unless the target is the
     * room owner and lists "only"; a value of 2 also lists "all" first. For example, 1 gives only
     * "only" and 2 gives "all" then "only". targetUserId must not be null here.
     */
    public void setMuteOptions(int mutePermission) {
        if (mutePermission != 0) {
            if (targetUserId.equals(roomOwnerId)) {
                mIvOp.setVisibility(View.GONE);
            } else {
                mIvOp.setVisibility(View.VISIBLE);
            }
            // Labels are rebuilt on every call, so a later call with a lower permission drops the
            // "all" entry from the menu.
            muteOptionLabels.clear();
            if (mutePermission == 2) {
                muteOptionLabels.put("all", "在所有直播间禁言");
                muteOptionColors.put("all", com.bokecc.dance.R.color.c_333333);
            }
            muteOptionLabels.put("only", "在当前直播间禁言");
            muteOptionColors.put("only", com.bokecc.dance.R.color.c_333333);
        } else {
            mIvOp.setVisibility(View.GONE);
        }
    }
}
