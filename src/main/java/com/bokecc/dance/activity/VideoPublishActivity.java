/*
 * Hosts a single VideoPublishFragment in the ll_container layout and passes activity results and
 * the back press on to it. The fragment is created on each onCreate and replaced into the
 * container; on back, it sets its result intent before the activity finishes.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.VideoPublishFragment;
import com.bokecc.dance.serverlog.EventLog;
import com.ixdatia.fitness.R;

public class VideoPublishActivity extends BaseActivity {
    @BindView(R.id.ll_container) LinearLayout mLlContainer;

    private VideoPublishFragment fragment;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.bokecc.dance.R.layout.activity_user_profile);

        initFragment();
    }

    private void initFragment() {
        // Reports an analytics event each time this screen is created.
        EventLog.reportEvent2("e_show_perfect");

        ButterKnife.bind(this);
        fragment = new VideoPublishFragment();
        // commitAllowingStateLoss lets the commit go through even after state was saved, at the
        // cost of that change being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_container, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the fragment sees replies to requests made through this activity.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed so the result is in place before the activity finishes.
        if (fragment != null)
            fragment.setResultIntent();
        super.onBackPressed();
    }

}
