/*
 * Hosts a fragment built from the f_module extra, which falls back to M035 when missing or empty,
 * and logs a page action on creation. The fragment replaces layout_more with a commit that
 * tolerates lost state. On back, if the activity was opened through a scheme whose type is "0", it
 * opens the main screen before finishing.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.ChoicenessFragment;
import com.bokecc.log.ActionLogger;

public class ChoicenessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_video);
        ActionLogger.logAction("每日精选页-每日精选");
        String f_module = getIntent().getStringExtra("f_module");
        if (TextUtils.isEmpty(f_module)) {
            f_module = "M035";
        }
        ChoicenessFragment vp = ChoicenessFragment.newInstance(f_module);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, vp).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (hasScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) {
            IntentUtils.openMainWithScheme(this, hasScheme);
        }
        finish();
    }
}
