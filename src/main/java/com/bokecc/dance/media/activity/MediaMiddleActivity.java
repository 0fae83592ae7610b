/*
 * A pass-through activity that takes the incoming deep-link URI and, for the video authority,
 * rewrites its prefix to one of two targets depending on an experiment flag. It then re-dispatches
 * the URI as a VIEW intent marked as opened from the app scheme and closes itself.
 */
package com.bokecc.dance.media.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.app.BaseActivity;

public class MediaMiddleActivity extends BaseActivity {
    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardLink();
    }

    protected void forwardLink() {
        try {
            String dataString = getIntent().getDataString();
            if ("video".equals(getIntent().getData().getAuthority())) {
                if (ABParamManager.isNeverEnabled()) {
                    dataString = dataString.replace("ixdatia://video?", "ixdatia://video_new?");
                } else {
                    dataString = dataString.replace("ixdatia://video?", "ixdatia://video_old?");
                }
            }
            Uri uri = Uri.parse(dataString);
            AppLogger.info(tag, "dataString:" + dataString);
            Intent intent = new Intent(
                    "android.intent.action.VIEW", uri);
            intent.putExtra("app_scheme_open", true);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not forwarding succeeded, so this activity never stays on screen.
        finish();
    }
}
