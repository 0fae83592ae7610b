/*
 * Shows the DaRen list page with a bottom bar that depends on the user's expert status. For
 * logged-in users, expert info is fetched first, and the list fragment is added once that request
 * fails or returns data. Guests get the list at once plus a button that asks for login and then
 * fetches the info through onLoginSuccess. updateView switches between the apply bar and the
 * member bar, and the member bar shows the name, the avatar and one star per level.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.DaRenListFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ExpertInfoModel;
import com.ixdatia.fitness.R;

public class DanceTeamActivity extends BaseActivity {

    /**
     * Null until the page adds the list, so scrollToTop and listPost do nothing before then.
     */
    private DaRenListFragment daRenListFragment;
    @BindView(com.bokecc.dance.R.id.rl_bottom_btn) RelativeLayout mBottomBtn;
    @BindView(com.bokecc.dance.R.id.tv_be_daren) TextView           mBeDaren;
    @BindView(com.bokecc.dance.R.id.rl_bottom_btn1) RelativeLayout mBottomBtn1;
    @BindView(com.bokecc.dance.R.id.tv_update_daren) TextView       mUpdateDaren;
    @BindView(R.id.tv_name) TextView mName;
    @BindView(com.bokecc.dance.R.id.ll_star_container) LinearLayout mStarContainer;
    @BindView(R.id.iv_avator) ImageView mAvator;
    /**
     * Cached from the first non-null response; onLoginSuccess returns early once it is set.
     */
    private ExpertInfoModel expertInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_daren);
        ButterKnife.bind(this);
        setSwipeEnable(false);
        StatUtils.countEvent(this, "EVENT_A_DAREN_SHOW");
        ActionLogger.LogSender.sendPageView("达人页-达人");
        if (AccountUtils.isLoggedIn()) {
            loadExpertInfo();
        } else {
            mBottomBtn.setVisibility(View.VISIBLE);
            // For guests, the button first runs the login check; the info is only fetched after a
            // successful login.
            mBeDaren.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    LoginUtil.checkLogin(DanceTeamActivity.this, new LoginUtil.LoginCallback() {
                        @Override
                        public void onLogin() {
                            onLoginSuccess();
                        }
                    });
                }
            });
            daRenListFragment = DaRenListFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.bokecc.dance.R.id.layout_more, daRenListFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadExpertInfo() {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getDarensInfo(), new SimpleResponseCallback<ExpertInfoModel>() {

                    @Override
                    public void onSuccess(ExpertInfoModel entry, ResponseCallback.ResponseInfo info) throws Exception {
                        // A null entry leaves the page without the list fragment, because only
                        // this branch and onFailure add it.
                        if (entry != null) {
                            expertInfo = entry;
                            updateView(entry);
                            daRenListFragment = DaRenListFragment.newInstance();
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(com.bokecc.dance.R.id.layout_more, daRenListFragment)
                                    .commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onFailure(java.lang.String errorMsg, int errorCode) throws java.lang.Exception {
                        AppLogger.debug(tag, " getDarensInfo errorCode= " + errorCode + " errorMsg=" + errorMsg);
                        // A failed request still shows the list; only the bottom bar stays in its
                        // layout state.
                        daRenListFragment = DaRenListFragment.newInstance();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(com.bokecc.dance.R.id.layout_more, daRenListFragment)
                                .commitAllowingStateLoss();
                    }
                });
    }

    /**
     * Fetches and shows the expert info after login. It adds no fragment, because the guest path
     * in onCreate already added one.
     */
    public void onLoginSuccess() {
        if (expertInfo != null) {
            return;
        }
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getDarensInfo(), new SimpleResponseCallback<ExpertInfoModel>() {

                    @Override
                    public void onSuccess(ExpertInfoModel entry, ResponseCallback.ResponseInfo info) throws Exception {
                        if (entry != null) {
                            expertInfo = entry;
                            updateView(entry);
                        }
                    }

                    @Override
                    public void onFailure(java.lang.String errorMsg, int errorCode) throws java.lang.Exception {
                        AppLogger.debug(tag, " getDarensInfo errorCode= " + errorCode + " errorMsg=" + errorMsg);
                    }
                });
    }

    private void updateView(ExpertInfoModel expertInfo) {
        // is_daren 0 shows the apply bar; any other value shows the member bar with name, avatar
        // and stars.
        if (expertInfo.is_daren == 0) {
            mBottomBtn.setVisibility(View.VISIBLE);
            mBottomBtn1.setVisibility(View.GONE);
            mAvator.setVisibility(View.GONE);
            mBeDaren.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Both bar buttons pick their target the same way: the detail page once
                    // AppPrefs marks the flow as started, otherwise the start page.
                    if (AppPrefs.isHasStartExpert(currentActivity)) {
                        IntentUtils.openExpertDetail(currentActivity);
                    } else {
                        IntentUtils.openExpertStart(currentActivity);
                    }
                }
            });
        } else {
            mBottomBtn.setVisibility(View.GONE);
            mBottomBtn1.setVisibility(View.VISIBLE);
            mAvator.setVisibility(View.VISIBLE);
            mUpdateDaren.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if (AppPrefs.isHasStartExpert(currentActivity)) {
                        IntentUtils.openExpertDetail(currentActivity);
                    } else {
                        IntentUtils.openExpertStart(currentActivity);
                    }
                }
            });
            mName.setText(expertInfo.name);
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(expertInfo.avatar), mAvator,
                    com.bokecc.dance.R.drawable.default_round_head, com.bokecc.dance.R.drawable.default_round_head);
            // Integer.parseInt throws on a null or non-numeric level, and the exception leaves
            // updateView and the calling onSuccess.
            int level = Integer.parseInt(expertInfo.level);
            // Example: level 3 adds three stars; the second and third get a 6 dp left margin and
            // weight 17, while the first keeps default params so no gap comes before it.
            for (int i = 0; i < level; i++) {
                ImageView imageView = new ImageView(currentActivity);
                imageView.setImageResource(com.bokecc.dance.R.drawable.icon_daren_star);
                if (i > 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 17);
                    layoutParams.setMargins(CommonUtils.dpToPx(currentActivity, 6f), 0, 0, 0);
                    imageView.setLayoutParams(layoutParams);
                }
                mStarContainer.addView(imageView);

            }
        }

    }

    /**
     * Both helpers delegate to the list fragment and do nothing until it exists.
     */
    public void scrollToTop() {
        if (daRenListFragment != null) {
            daRenListFragment.scrollToTop();
        }
    }

    public void listPost(Runnable action) {
        if (daRenListFragment != null) {
            daRenListFragment.postToRecycler(action);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, a page opened through a scheme also opens the main
        // screen with hasScheme.
        if (isSchemeOpenApp()) {
            IntentUtils.openMainWithScheme(currentActivity, hasScheme);
        }
    }


}
