/*
 * Lists topic entries with an optional header view and an optional footer view around them. View
 * type 0 is the header, 2 is the footer and 1 is a normal entry. Header and footer holders wrap
 * the given views and are never bound. Entry rows show the topic name, a fixed label and an image,
 * and a tap logs the click and opens the topic's web page with its share settings. When a header
 * is present, every data index sits one below its adapter position.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.SpecialModel;

import java.util.ArrayList;

public class SpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<SpecialModel> models = new ArrayList<>();
    private View headerView;
    private View footerView;

    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and 3 models the count is 5: position 0 is the header, 4 is the
        // footer and 1 to 3 are entries.
        if (headerView != null && position == 0) {
            return 0;
        }
        if (footerView != null && position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer views are reused as they are, and Holder skips looking up child
        // views for them.
        if (headerView != null && viewType == 0) {
            return new Holder(headerView);
        }
        if (footerView != null && viewType == 2) {
            return new Holder(footerView);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            return;
        }
        if (getItemViewType(position) == 2) {
            return;
        }
        // Adapter position 2 with a header maps to models index 1.
        int location = getDataPosition(holder);
        final SpecialModel model = models.get(location);
        if (holder instanceof Holder) {
            Holder viewHolder = (Holder) holder;
            viewHolder.titleView.setText(model.getName());
            viewHolder.joinView.setText("查看");
            // An empty or null picture shows the default drawable. Otherwise the path gets the API
            // host prepended before loading.
            if (!TextUtils.isEmpty(model.getPic())) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(model.getPic()), viewHolder.picView, R.drawable.default_pic2, R.drawable.default_pic2);
            } else {
                GlideUtils.displayResource(R.drawable.default_pic2, viewHolder.picView);
            }
            // The listener is replaced on every bind so that it captures this row's model and not
            // the one the holder showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    new ItemTypeInfoModel().pushSongClick(model.getId(), "19", "发现", "专题", null);
                    IntentUtils.openWebViewShare((Activity) context, model.getName(), model.getUrl(),
                            model.getPic(), model.getIsshare(), model.getShare_title(), model.getShare_content());
                }
            });
        }
    }

    /**
     * Uses the layout position and subtracts one only when a header takes slot 0.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView != null ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for each extra view that is present, so the total is models plus 0, 1 or
        // 2.
        if (headerView != null && footerView != null)
            return models.size() + 2;
        else if (headerView == null && footerView == null)
            return models.size();
        else
            return models.size() + 1;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView picView;
        public TextView titleView;
        public TextView joinView;

        public Holder(View itemView) {
            super(itemView);
            // The check is by identity. Header and footer holders keep null view fields, which
            // onBindViewHolder never reaches for them.
            if (itemView == headerView) {
                return;
            }
            if (itemView == footerView) {
                return;
            }
            titleView = (TextView) (itemView.findViewById(com.ixdatia.fitness.R.id.tv_title));
            joinView = (TextView) (itemView.findViewById(R.id.tv_join));
            picView = (ImageView) (itemView.findViewById(com.ixdatia.fitness.R.id.iv_pic));
        }
    }
}
