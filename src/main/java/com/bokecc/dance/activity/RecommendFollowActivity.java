/*
 * Shows the follow-recommendation screen opened from push type "16" by hosting a
 * RecommendFollowFragment in ll_follow_root. Each create reads the notification flag and counts
 * the EVENT_ATTENTION_RECOMMEND event, and Back just finishes the activity.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.RecommendFollowFragment;

/**
 * 用于推送时跳转的关注推荐页面
 */
public class RecommendFollowActivity extends BaseActivity {

    /**
     * Set from the "notification" extra, which buildActivityIntent always sets to true; it is
     * false when the activity is opened without that extra.
     */
    private boolean fromNotification4 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_follow);
        Intent intent = getIntent();
        fromNotification4 = intent.getBooleanExtra("notification", false);

        RecommendFollowFragment newFragment = new RecommendFollowFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // though the change may then be lost on restore.
        transaction.replace(R.id.ll_follow_root, newFragment).commitAllowingStateLoss();
        StatUtils.countEvent(this, "EVENT_ATTENTION_RECOMMEND");
        AppLogger.debug(tag, "StatUtils.EVENT_ATTENTION_RECOMMEND");
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of running the default back handling.
        finish();
    }
}
