/*
 * Loads a list of report reasons for one content item and submits the reason the user taps.
 * onCreate reads the content id and report type from the intent, sets up the title bar and a
 * vertical layout, then requests the reasons for that type. On success a ReportAdapter is built
 * over the returned list, and its selection callback passes the tapped position to submitReport.
 * submitReport sends type, reason id and content id; success closes the screen, and failure keeps
 * it open for another try.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.adapter.ReportAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ReportModel;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends BaseActivity {

    private String contentId;
    /**
     * Defaults to 0 when the intent has no type extra; it is used both to fetch the list and in
     * the submitted report.
     */
    private int reportType = 0;
    /**
     * Starts as "0" and keeps the last valid choice, because it is a field.
     */
    private String reasonId = "0";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_back)
    TextView tvback;
    @BindView(R.id.ivback)
    ImageView ivback;
    @BindView(R.id.ivfinish)
    ImageView ivfinish;
    @BindView(butterknife.R.id.title)
    TextView title;
    private ArrayList<ReportModel> reportList = new ArrayList<>();
    private ReportAdapter reportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_reportvideo);
        ButterKnife.bind(this);
        contentId = getIntent().getStringExtra("content_id");
        reportType = getIntent().getIntExtra("EXTRA_REPORT_TYPE_ID", 0);
        initTitleBar();
        loadReportList();
    }

    private void initTitleBar() {
        title.setText("举报");
        tvback.setVisibility(View.VISIBLE);
        ivback.setVisibility(View.GONE);
        tvback.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        // INVISIBLE hides the finish icon but keeps its space in the title bar, unlike GONE.
        ivfinish.setVisibility(View.INVISIBLE);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(currentActivity, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    private void submitReport(int pos) {
        // Guards the index. With three reasons, a position of 5 skips the update and sends
        // whatever reasonId already holds: "0" or an earlier pick.
        if (pos < reportList.size() && reportList.get(pos) != null) {
            reasonId = reportList.get(pos).getId();
        }
        Map<String, Object> parameter = new HashMap<>();
        // contentId may be null when the intent lacks "content_id"; the map is passed through
        // MapUtils.removeEmptyValues before sending.
        parameter.put("type", reportType);
        parameter.put("reason_id", reasonId);
        parameter.put("content_id", contentId);
        MapUtils.removeEmptyValues(parameter);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().sendReport(parameter), new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                ToastUtil.getInstance().showToast3("举报成功", Toast.LENGTH_SHORT, true);
                // Closes the screen only after the report succeeds.
                finish();
            }

            @Override
            public void onFailure(String error, int code) throws Exception {
                // On failure the screen stays open, so the user can tap a reason again.
                ToastUtil.getInstance().showToastSafe(currentActivity, error);
            }
        });
    }

    private void loadReportList() {
        // The callback is untyped, so the data is cast to a list of ReportModel in onSuccess; that
        // cast does not check the element type.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getReportList(reportType), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                onReportListLoaded((ArrayList<ReportModel>)data, info);
            }

            public void onReportListLoaded(ArrayList<ReportModel> data, ResponseCallback.ResponseInfo info) throws Exception {
                // Null data leaves the RecyclerView with no adapter and shows no message. A
                // failure also leaves it with no adapter, but shows the error.
                if (data != null) {
                    // reportList is replaced by the response list, so positions from the adapter
                    // index the same list that submitReport reads.
                    reportList = data;
                    reportAdapter = new ReportAdapter(currentActivity ,reportList);
                    reportAdapter.setOnReportSelectListener(new ReportAdapter.OnReportSelectListener() {
                        @Override
                        public void onReportSelected(int pos) {
                            submitReport(pos);
                        }
                    });
                    mRecyclerView.setAdapter(reportAdapter);
                }
            }

            @Override
            public void onFailure(String error, int code) throws Exception {
                // Shows the error text and leaves the list empty.
                ToastUtil.getInstance().showToastSafe(currentActivity, error);
            }
        });
    }

}
