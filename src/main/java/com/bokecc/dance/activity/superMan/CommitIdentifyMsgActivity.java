/*
 * Screen for submitting identity details. onCreate sets the layout and registers this activity as
 * click listener on the commit text view. A click on that view is reported to Sensors Analytics
 * and then shows a success dialog.
 */
package com.bokecc.dance.activity.superMan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommitIdentifyMsgActivity extends BaseActivity2 implements View.OnClickListener{

    TextView commitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_man_identify_commit);
        initViews();
    }


    private void initViews() {
        headBar.setTitle("提交身份信息");

        // The commit id comes from com.ixdatia.fitness.R while the layout comes from
        // com.bokecc.dance.R; onClick compares against this same id.
        commitButton = (TextView) findView(com.ixdatia.fitness.R.id.tv_commit);

        commitButton.setOnClickListener(this);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (view.getId() == com.ixdatia.fitness.R.id.tv_commit) {
            showCommitSuccessDialog();
        }
    }

    private void showCommitSuccessDialog() {
        // Themed with the NewDialog style. The inflated layout has no parent, so the dialog the
        // builder shows becomes its container.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        View view = View.inflate(this, R.layout.dialog_commit_success, null);
        builder.setView(view).create();
        builder.show();
    }
}
