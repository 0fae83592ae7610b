/*
 * Lists report reasons as single-choice rows, followed by one footer row that holds a send button.
 * Row types split by position: the index equal to the list size is the footer (type 102), and
 * every other index is a reason row with the default type. Tapping a reason stores its index in
 * selectedPosition and rebinds every row, so only that row shows the selected icon. Tapping send
 * shows a toast when nothing is chosen; otherwise it passes the chosen index to the registered
 * listener. Each holder finds its views through ButterKnife bindings.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ReportModel;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ReportModel> reports = new ArrayList<>();
    private ReportAdapter.OnReportSelectListener listener;
    /**
     * -1 means no reason has been chosen; the footer's send button checks for this value.
     */
    private int selectedPosition = -1;

    public ReportAdapter(Context context, ArrayList<ReportModel> reports) {
        this.context = context;
        // Keeps the caller's list object itself, so later changes to it show up after a notify; a
        // null list would fail in getItemCount.
        this.reports = reports;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 102 is the footer type from getItemViewType; every other type gets a reason row.
        if (viewType == 102) {
            return new ReportAdapter.FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_report_footer, parent, false));
        }
        return new ReportAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_report, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        if (getItemViewType(pos) != 101) {
            // Only the footer returns 102, and every other position is treated as a reason row.
            if (getItemViewType(pos) == 102) {
                final ReportAdapter.FooterViewHolder footerViewHolder = (ReportAdapter.FooterViewHolder) holder;
                // The click listener is set again on each bind, and it reads selectedPosition at
                // click time, so it always sends the latest choice.
                footerViewHolder.mTvSendReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (selectedPosition == -1) {
                            // The toast asks the user to choose an item, and the listener is not
                            // called.
                            ToastUtil.getInstance().showToast5("请选择一项");
                            return;
                        }
                        if (listener != null) {
                            // For reason rows the adapter position equals the index in reports, so
                            // the listener receives an index into the caller's list.
                            listener.onReportSelected(selectedPosition);
                        }
                    }
                });
            } else {
                final ReportAdapter.ItemViewHolder itemViewHolder = (ReportAdapter.ItemViewHolder) holder;
                // pos is always below reports.size() here because the footer position was handled
                // above; null entries are skipped without binding.
                final ReportModel mReport = reports.get(pos);
                if (mReport != null) {
                    itemViewHolder.mTvName.setText(mReport.getDesc());
                    // The icon comes only from selectedPosition, so a recycled holder always gets
                    // the right icon again.
                    if (selectedPosition == pos) {
                        itemViewHolder.mIvStatus.setBackgroundResource(R.drawable.ic_report_select);
                    } else {
                        itemViewHolder.mIvStatus.setBackgroundResource(R.drawable.ic_report_nomal);
                    }
                    itemViewHolder.mRlReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            // pos is fixed when the row is bound, and rebinding all rows makes the
                            // previously chosen row go back to the normal icon.
                            selectedPosition = pos;
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the send button at position
        // 0.
        return reports.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 reasons, positions 0 to 3 are rows and position 4 is the footer.
        if (reports.size() == position) {
            //footer position
            return 102;
        }
        return super.getItemViewType(position);
    }

    public void setOnReportSelectListener(ReportAdapter.OnReportSelectListener listener) {
        this.listener = listener;
    }

    public interface OnReportSelectListener {
        void onReportSelected(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rl_report)
        RelativeLayout mRlReport;
        @BindView(R.id.tv_report)
        TextView mTvName;
        @BindView(R.id.iv_report)
        ImageView mIvStatus;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView, so they are usable once this constructor
            // returns.
            ButterKnife.bind(this, itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_send_report)
        TextView mTvSendReport;

        FooterViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
