/*
 * A pass-through activity that redirects an incoming short-video deep link to its new target. It
 * re-dispatches the link as a VIEW intent flagged as opened from the app scheme, then closes
 * itself.
 */
package com.bokecc.dance.media.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.app.BaseActivity;

public class TinyPlayMiddleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardLink();
    }

    protected void forwardLink() {
        try {
            String dataString = getIntent().getDataString();
            dataString = dataString.replace("ixdatia://svideo?", "ixdatia://svideo_new?");
            AppLogger.info(tag, "dataString:" + dataString);
            Uri uri = Uri.parse(dataString);
            Intent intent = new Intent(
                    "android.intent.action.VIEW", uri);
            intent.putExtra("app_scheme_open", true);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after both success and failure, so the activity always closes.
        finish();

    }

}
