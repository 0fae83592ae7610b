/*
 * Screen offering two choices, applying now or binding a phone, each of which opens a follow-up
 * screen. onCreate sets the layout and then registers this activity as click listener on both text
 * views. onClick reports the click to Sensors Analytics and starts CommitIdentifyMsgActivity or
 * SuperManGradeActivity, chosen by view id.
 */
package com.bokecc.dance.activity.superMan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ApplySuperManActivity extends BaseActivity2 implements View.OnClickListener {

    TextView applyButton;
    TextView bindPhoneButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findView searches the content view for
        // both ids.
        setContentView(R.layout.activity_apply_super_man);
        initViews();
    }


    private void initViews() {
        // headBar is inherited from BaseActivity2, and the title is a fixed string literal.
        headBar.setTitle("达人申请");

        applyButton = (TextView) findView(R.id.tv_apply_now);
        bindPhoneButton = (TextView) findView(R.id.tv_bind_phone);
        applyButton.setOnClickListener(this);
        bindPhoneButton.setOnClickListener(this);

    }

    /**
     * The click is reported to Sensors Analytics before routing. Only the two ids registered in
     * initViews reach here, and each one picks the target screen for the same
     * Intent.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // One Intent serves both cases; the switch only sets its target class before the single
        // startActivity call.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_apply_now:
                intent.setClass(this, CommitIdentifyMsgActivity.class);
                break;
            case R.id.tv_bind_phone:
                intent.setClass(this, SuperManGradeActivity.class);
                break;
        }
        startActivity(intent);
    }
}
