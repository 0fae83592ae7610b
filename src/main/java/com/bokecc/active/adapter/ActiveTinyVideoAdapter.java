/*
 * Feed adapter on BaseFeedAdapter for the videos of an activity. View type 0 wraps a supplied
 * header view in a container, while other types inflate a one-row or base item layout depending on
 * layoutStyle. Binding first runs the base binding, then adjusts badges and counts, records page
 * and position on the model, and stamps the activity id onto the model at tap time before handing
 * it to onItemClick.
 */
package com.bokecc.active.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.BaseFeedAdapter;
import com.bokecc.dance.models.TDVideoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ActiveTinyVideoAdapter<T> extends BaseFeedAdapter<TDVideoModel> {

    private String activityId;

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup group, int position, View view) {
        return createItemHolder(group, position, view);
    }

    public ActiveTinyVideoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    @Override
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return null;
    }

    /**
     * A view can have only one parent. The header view is detached from any earlier parent before
     * it is added, because adding a view that already has a parent throws IllegalStateException.
     */
    public ItemHolder createItemHolder(ViewGroup group, int viewType, View view) {
        if (viewType == 0) {
            ViewGroup headerContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recycler_header_container, group, false);
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) (view.getParent());
                parent.removeView(view);
            }
            headerContainer.addView(view);
            return new ItemHolder(headerContainer);
        } else if (layoutStyle == 2) {
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_feed_one_row, group, false));
        } else {
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, group, false));
        }
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder aholder, final int position, int viewType) {
        final ItemHolder holder = (ItemHolder) aholder;
        super.bindItemHolder(holder, position, viewType);
        // The items list is indexed with the same position that was passed to this method.
        final TDVideoModel tdVideoModel = items.get(position);
        // Items of type 3 hide the play count and time. They show the flower count when flower_num
        // is non-empty, otherwise good_total.
        if (tdVideoModel.getItem_type() == 3) {
            holder.playCountText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(tdVideoModel.getFlower_num())) {
                holder.commentsCountText.setVisibility(View.VISIBLE);
                holder.flowerText.setVisibility(View.GONE);
                holder.commentsCountText.setText(TextFormatUtils.formatCount(tdVideoModel.getGood_total()));
            } else {
                holder.commentsCountText.setVisibility(View.GONE);
                holder.flowerText.setVisibility(View.VISIBLE);
                holder.flowerText.setText(TextFormatUtils.formatCount(tdVideoModel.getFlower_num()));
            }
        }
        // Both badges are cleared first, so a recycled holder shows exampleImage only when this
        // item's stick is "1".
        holder.levelImage.setVisibility(View.GONE);
        holder.exampleImage.setVisibility(View.GONE);
        if ("1".equals(tdVideoModel.getStick())) {
            holder.exampleImage.setVisibility(View.VISIBLE);
        } else {
            holder.exampleImage.setVisibility(View.GONE);
        }
        // The page is 1-based. With a pageSize of 20, positions 0 to 19 give "1" and position 20
        // gives "2". pageSize must be non-zero, or the division throws ArithmeticException.
        tdVideoModel.page = Integer.toString((position / pageSize) + 1);
        tdVideoModel.position = Integer.toString(position);
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The id is read at tap time. It is null if setActivityId was never called.
                tdVideoModel.setActivityid(activityId);
                onItemClick(tdVideoModel, v);
            }
        });
        holder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                tdVideoModel.setActivityid(activityId);
                onItemClick(tdVideoModel, v);
            }
        });
    }
}
