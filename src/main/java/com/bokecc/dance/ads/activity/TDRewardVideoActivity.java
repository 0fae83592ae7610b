/*
 * Shows a reward-video ad full-screen. The ad arrives as JSON in the "ad" intent extra, is parsed
 * into AdDataInfo and is handed to a TDRewardVideoFragment that gets added to the layout's ad
 * container. Back presses do nothing until that fragment reports completion; then the activity
 * closes and broadcasts action 11 on "com.bokecc.dance.reward".
 */
package com.bokecc.dance.ads.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.dance.R;
import com.bokecc.dance.ads.fragment.TDRewardVideoFragment;
import com.bokecc.dance.app.BaseActivity2;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.AdDataInfo;

public class TDRewardVideoActivity extends BaseActivity2 {
    private AdDataInfo adData = null;
    private TDRewardVideoFragment fragment;

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_ixdatia);
        Intent intent = getIntent();
        String ad = intent.getStringExtra("ad");
        try {
            adData = JsonHelper.getGson().fromJson(ad, AdDataInfo.class);
            // Gson returns null for a null or empty extra, so the activity closes before any
            // fragment is added.
            if (adData == null) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addRewardFragment();
    }

    private void addRewardFragment() {
        fragment = TDRewardVideoFragment.newInstance(adData);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(com.ixdatia.fitness.R.id.rl_ad_container, fragment, tag);
        // commitAllowingStateLoss lets the add go through even after state has been saved, but
        // such a transaction is not restored with that state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 按返回按钮逻辑
     */
    @Override
    public void onBackPressed() {
        // Until the fragment is completed the press is swallowed, so the user cannot leave early;
        // the broadcast is sent only on the press that actually closes the screen.
        if (fragment != null && fragment.isCompleted()) {
            super.onBackPressed();
            Intent intent = new Intent("com.bokecc.dance.reward");
            intent.putExtra("action", 11);
            sendBroadcast(intent);
        }
    }
}
