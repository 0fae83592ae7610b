/*
 * Lets the user report a comment by picking one of four fixed reasons and tapping send. The four
 * rows share state: a tap resets all icons, marks the tapped one, stores its label in
 * selectedReason and sets a type code in reportType. Send does nothing until a reason is picked.
 * sendReport then targets a topic comment when a topic id came in the intent, and a video comment
 * otherwise. A successful report closes the screen.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class ReportCommentActivity extends BaseActivity {
    private RelativeLayout rlReport1, rlReport2, rlReport3, rlReport4;
    private TextView tvReport1, tvReport2, tvReport3, tvReport4, sendButton, tvBack, titleView;
    private ImageView ivReport1, ivReport2, ivReport3, ivReport4, ivBack;
    /**
     * Stays empty until a row is tapped, and the send button checks exactly this field.
     */
    private String selectedReason = ""; //选择的举报原因
    private String cid, vid, jid; //评论id、视频id、话题id
    /**
     * The rows map to codes "1", "2", "3" and "0" in order. The default "0" is never sent
     * unpicked, because send needs selectedReason.
     */
    private String reportType = "0"; //要提交的举报原因

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportcomment);
        // Any of the three ids may be null if the caller omits the extra; sendReport picks its
        // target from jid alone.
        cid = getIntent().getStringExtra("EXTRA_CID");
        vid = getIntent().getStringExtra("EXTRA_VID");
        jid = getIntent().getStringExtra("EXTRA_JID");
        initTitleBar();
        rlReport1 = findViewById(R.id.rl_report_1);
        rlReport2 = findViewById(R.id.rl_report_2);
        rlReport3 = findViewById(R.id.rl_report_3);
        rlReport4 = findViewById(R.id.rl_report_4);
        tvReport1 = findViewById(R.id.tv_report_1);
        tvReport2 = findViewById(R.id.tv_report_2);
        tvReport3 = findViewById(R.id.tv_report_3);
        tvReport4 = findViewById(R.id.tv_report_4);
        ivReport1 = findViewById(R.id.iv_report_1);
        ivReport2 = findViewById(R.id.iv_report_2);
        ivReport3 = findViewById(R.id.iv_report_3);
        ivReport4 = findViewById(R.id.iv_report_4);
        sendButton = (TextView) findViewById(R.id.tv_send_report);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The tap does nothing until a reason is picked. It then shows the chosen reason
                // text and submits at once.
                if (TextUtils.isEmpty(selectedReason)) {
                    return;
                }
                // The toast shows the chosen reason's label.
                ToastUtil.getInstance().showToastSafe(ReportCommentActivity.this, selectedReason);
                sendReport();
            }
        });
        rlReport1.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // All icons are reset before one is marked, so exactly one row shows as selected
                // after each tap.
                resetReportIcons();
                selectReason(ivReport1, tvReport1);
                reportType = "1";
            }
        });
        rlReport2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                resetReportIcons();
                selectReason(ivReport2, tvReport2);
                reportType = "2";
            }
        });
        rlReport3.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                resetReportIcons();
                selectReason(ivReport3, tvReport3);
                reportType = "3";
            }
        });
        rlReport4.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                resetReportIcons();
                selectReason(ivReport4, tvReport4);
                // The fourth row sends "0", the same value as the unpicked default.
                reportType = "0";
            }
        });
    }

    private void resetReportIcons() {
        // Every row goes back to the normal icon; selectReason then marks one of them.
        ivReport1.setImageResource(R.drawable.ic_report_nomal);
        ivReport2.setImageResource(R.drawable.ic_report_nomal);
        ivReport3.setImageResource(R.drawable.ic_report_nomal);
        ivReport4.setImageResource(R.drawable.ic_report_nomal);
    }

    private void selectReason(ImageView image, TextView text) {
        // The label is read from the row's text view, so the toast on send shows what the row
        // displays.
        image.setImageResource(R.drawable.ic_report_select);
        selectedReason = text.getText().toString();
    }

    private void initTitleBar() {
        tvBack = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        // The title comes from butterknife.R, while the back views come from
        // com.ixdatia.fitness.R.
        titleView = (TextView) findViewById(butterknife.R.id.title);
        titleView.setText("举报评论");
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    /**
     * 提交评论举报
     */
    private void sendReport() {
        Map<String, Object> parameter = new HashMap<>();
        // A null or empty jid means a video comment, sent with vid. Any other jid means a topic
        // comment, sent with jid instead of vid.
        if (TextUtils.isEmpty(jid)) {
            parameter.put("mod", "message");
            parameter.put("ac", "video_comment_report");
            parameter.put("vid", vid);
        } else {
            parameter.put("mod", "topic");
            parameter.put("ac", "topic_comment_report");
            parameter.put("jid", jid);
        }
        // cid and type are sent in both cases.
        parameter.put("cid", cid);
        parameter.put("type", reportType);
        MapUtils.removeEmptyValues(parameter);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().reportComment(parameter), new SimpleResponseCallback<String>() {
            @Override
            public void onSuccess(String data, ResponseCallback.ResponseInfo info) throws Exception {
                handleReportResult(data, info);
            }

            public void handleReportResult(String data, ResponseCallback.ResponseInfo info) throws Exception {
                // The toast shows the server's message from the response info, not the returned
                // data.
                ToastUtil.getInstance().showToastSafe(currentActivity, info.getMessage());
                finish();
            }

            @Override
            public void onFailure(String error, int code) throws Exception {
                // The screen stays open on failure, so the user can send again.
                ToastUtil.getInstance().showToastSafe(currentActivity, error);

            }
        });
    }
}
