/*
 * Shows the download list inside frame_layout, using one of two fragments chosen by an experiment
 * flag. On creation it records a show event and a page log. It passes the "f_module" extra to the
 * fragment, and the new fragment also gets "vid". On destroy it starts an asynchronous save of all
 * transfer info.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.R;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.fragment.DownloadingFragment;
import com.bokecc.dance.sdk.TransferInfoStore;
import com.bokecc.features.download.NewDownloadingFragment;
import com.bokecc.log.ActionLogger.LogSender;

/**
 * 下载列表
 */
public class MyDownloadActivity extends DownloadActivity {


    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);

        StatUtils.countEvent(currentActivity, "EVENT_A_DOWNLOAD_SHOW");
        LogSender.logPage("我的下载页-下载");

        String module = getIntent().getStringExtra("f_module");
        String vid = getIntent().getStringExtra("vid");

        // When the flag is set, the new fragment gets both module and vid. The old one gets only
        // module, and its use is logged under "download_strategy_old".
        if (ABParamManager.needsDownloadMigration()) {
            fragment = NewDownloadingFragment.Companion.newInstance(module, vid);
        } else {
            AppComponents.getLog().logKeyValues("download_strategy_old");
            fragment = DownloadingFragment.newInstance(module);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commitAllowingStateLoss();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from the save is caught and printed, so onDestroy still completes.
        try{
            TransferInfoStore.getInstance().saveAllAsync((LifecycleOwner) null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getPageName() {
        // The page identifier this activity reports.
        return "P015";
    }
}
