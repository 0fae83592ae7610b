/*
 * Shows the screen a viewer sees after a live broadcast ends. onCreate reads the host id, viewer
 * count, follow state, name, avatar URL and a notify flag from the launching Intent. initViews
 * then fills the views and initListeners wires the buttons. The follow button follows or unfollows
 * through FollowHelper, and followState is the flag its click handler reads and the FollowHelper
 * callbacks update. The other buttons open the host's profile, go back home, or open a share
 * dialog built from the same extras.
 */
package com.bokecc.live.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.event.EventRefreshHome;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.live.dialog.LiveShareDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播结束页面
 */

public class LiveOverActivity extends BaseActivity {
    @BindView(R.id.iv_live_over_bg)
    ImageView mIvLiveOverBg;
    @BindView(R.id.civ_live_over_avatar)
    CircleImageView mCivLiveOverAvatar;
    @BindView(R.id.tv_live_over_name)
    TextView mTvLiveOverName;
    @BindView(R.id.tv_live_over_people)
    TextView mTvLiveOverPeople;

    @BindView(R.id.tv_live_over_profile)
    TextView mTvLiveOverProfile;
    @BindView(R.id.tv_live_over_home)
    TextView mTvLiveOverHome;
    @BindView(R.id.tv_live_over_follow)
    TextView mTvLiveOverFollow;

    @BindView(R.id.tv_live_share)
    TextView mTvLiveShare;

    private String liveName;
    private String avatarUrl;
    private String uid;
    private String uv;
    /**
     * 1 means the viewer already follows the host; any other value, including the default 0 when
     * the extra is missing, counts as not following.
     */
    private int followState;
    /**
     * Read only by the home button: when true, the main screen is opened before this one finishes.
     */
    private boolean notify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_over);
        // Must run after setContentView and before initViews, because the bound view fields stay
        // null until this call.
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        uv = getIntent().getStringExtra("EXTRA_LIVE_UV");
        followState = getIntent().getIntExtra("EXTRA_LIVE_FOLLOW", 0);
        liveName = getIntent().getStringExtra("EXTRA_LIVE_NAME");
        avatarUrl = getIntent().getStringExtra("EXTRA_LIVE_AVATAR");
        notify = getIntent().getBooleanExtra("EXTRA_LIVE_NOTIFY", false);
        initViews();
        initListeners();
    }

    private void initViews() {
        // A host who is already followed gets no follow button at all, so the unfollow path below
        // is only reachable after following from this screen.
        if (followState == 1) {
            mTvLiveOverFollow.setText("已关注");
            mTvLiveOverFollow.setVisibility(View.GONE);
        } else {
            mTvLiveOverFollow.setText("关注");
            mTvLiveOverFollow.setVisibility(View.VISIBLE);
        }
        mTvLiveOverName.setText(liveName);
        mTvLiveOverPeople.setText(String.format(getResources().getString(R.string.text_live_over_people), uv));
        if (TextUtils.isEmpty(uv)) {
            mTvLiveOverPeople.setVisibility(View.GONE);
        } else {
            mTvLiveOverPeople.setVisibility(View.VISIBLE);
        }

        // 观看人数始终隐藏
        mTvLiveOverPeople.setVisibility(View.GONE);


        // A null avatarUrl throws inside this block and is caught, so the avatar is simply left
        // unloaded.
        try {
            // The "!small" marker is removed before addApiHost builds the URL, which Glide then
            // loads at 300 by 300.
            if (avatarUrl.contains("!small")) {
                avatarUrl = avatarUrl.replace("!small", "");
            }
            GlideUtils.displayUrlCallbackSized(TextFormatUtils.addApiHost(avatarUrl), mCivLiveOverAvatar, 300, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        mTvLiveOverProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUserProfileFrom(currentActivity, uid, 18);
                finish();
            }
        });

        mTvLiveOverHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the notify flag the activity only finishes, so whatever screen lies
                // below it shows again.
                if (notify) {
                    IntentUtils.openMainWithScheme(currentActivity, false);
                }
                // Posted on the default EventBus in both cases, so home subscribers can refresh.
                EventBus.getDefault().post(new EventRefreshHome(""));
                finish();
            }
        });

        mTvLiveOverFollow.setOnClickListener(this::onFollowClick);
        mTvLiveShare.setOnClickListener(view -> shareLive(view));
    }

    private void onFollowClick(View view) {
        // Example: the host starts unfollowed (0), a tap runs followUser through
        // LoginUtil.checkLogin, and success sets 1; the next tap takes the else branch and asks to
        // confirm unfollowing.
        if (followState != 1) {
            LoginUtil.checkLogin(LiveOverActivity.this, () -> followUser());
        } else {
            // The dialog text quotes the host name, and the first listener runs unfollowUser.
            DialogFactory.createGeneralDialog(currentActivity, (dialog, which) -> unfollowUser(dialog, which), null, "", "取消关注“" + liveName + "”", "确定", "取消");
        }
    }

    private void followUser() {
        new FollowHelper(new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess() {
                mTvLiveOverFollow.setText("已关注");
                followState = 1;
            }

            @Override
            public void onFailure() {

            }
        }, currentActivity, uid, "").follow();
    }

    private void unfollowUser(DialogInterface dialog, int which) {
        new FollowHelper(new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess() {
                mTvLiveOverFollow.setText("关注");
                followState = 0;
            }

            @Override
            public void onFailure() {

            }
        }, currentActivity, uid, "").unfollow();
    }

    /**
     * The share text is the content string formatted with the host name, the image is the avatar
     * URL after addApiHost, and uid fills the suid query parameter.
     */
    private void shareLive(View view) {
        String content = String.format(getResources().getString(R.string.text_live_share_content), liveName);
        String title = getResources().getString(R.string.text_live_share_title);
        String imgUrl = TextFormatUtils.addApiHost(avatarUrl);
        String url = String.format("http://live.example:88/html/share.php?suid=%s", uid);
        LiveShareDialog dialog = new LiveShareDialog(currentActivity);
        // The dialog is shown first; its summary, image, URL, title and source are set afterwards,
        // and setupViews is called last, once all of them are in place.
        dialog.show();
        dialog.setSummary(content).setImageUrl(imgUrl).setUrl(url).setTitle(title).setSource("5");
        dialog.setupViews();
    }
}
