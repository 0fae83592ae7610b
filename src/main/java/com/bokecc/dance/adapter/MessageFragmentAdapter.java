/*
 * Shows a list of ActiveModel entries in a RecyclerView, with an optional header view in front
 * that shifts every data position by one. RecyclerViewLoadMoreAdapter drives getDataCount,
 * getDataItemViewType, createDataViewHolder and bindDataViewHolder. The header is recognised by
 * view type 1001 and gets a full-span holder, while every other row inflates item_discover_active
 * into an ItemHolder. On a click, a bound row builds an ItemTypeInfoModel, opens the target,
 * records statistics and passes the data index to the optional OnItemClickListener. dataList is
 * shared with the caller: setData swaps the reference and addData appends to it in place.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ActiveModel;

import java.util.ArrayList;
import java.util.List;

public class MessageFragmentAdapter extends RecyclerViewLoadMoreAdapter {
    private View headerView;
    private Context context;
    private ArrayList<ActiveModel> dataList;
    private MessageFragmentAdapter.OnItemClickListener onItemClickListener;

    public MessageFragmentAdapter(Context context, ArrayList<ActiveModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * The list reference is stored, not copied, so later changes the caller makes to the same list
     * appear on the next bind. The full notify rebinds every row.
     */
    public void setData(ArrayList<ActiveModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addData(List<ActiveModel> data) {
        // the header, if present, occupies adapter position 0
        int start = (this.headerView != null) ? this.dataList.size() + 1 : this.dataList.size();

        // start is computed before addAll so that it names the first new position. With a header
        // and 5 existing items it is 6, and adding 3 items notifies positions 6 to 8.
        this.dataList.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getDataItemViewType(int position) {
        // Only position 0, and only while a header is set, becomes type 1001. Every other row
        // keeps the base class's type, which createDataViewHolder turns into an ItemHolder.
        if (this.headerView != null && position == 0) {
            return 1001;
        }
        return super.getDataItemViewType(position);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position1) {
        // The header view is complete when it is created, so header rows skip all binding here.
        if (getItemViewType(position1) == 1001) {
            return;
        }

        // Converts the adapter position to a dataList index: with a header, adapter position 3
        // reads dataList.get(2). This index, captured at bind time, is what onItemClick receives.
        final int position = this.headerView == null ? position1 : position1 - 1;

        final ActiveModel active = dataList.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;

        // Defaults are written first and then replaced by the non-empty tag and suffix. This way a
        // recycled holder never keeps text from an earlier model.
        itemHolder.mTvItemTag.setText("活动");
        itemHolder.mTvItemLook.setText("参加");
        if (!TextUtils.isEmpty(active.getTag())) {
            itemHolder.mTvItemTag.setText(active.getTag());
        }
        if (!TextUtils.isEmpty(active.getSuffix())) {
            itemHolder.mTvItemLook.setText(active.getSuffix());
        }
        itemHolder.mTvItemName.setText(active.getTitle());
        // The description and name lines are hidden for every activity row.
        itemHolder.mTvDes.setVisibility(View.GONE);
        itemHolder.mTvName.setVisibility(View.GONE);
        // Builds a MESSAGE ItemTypeInfoModel from the model's type, val and title, then lets
        // itemOnclick open it. context is cast to Activity here, so the adapter must be
        // constructed with an Activity or the tap throws ClassCastException.
        itemHolder.rlVideoRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ItemTypeInfoModel itemTypeInfoModel = new ItemTypeInfoModel();
                itemTypeInfoModel.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
                itemTypeInfoModel.setType(active.getType());
                itemTypeInfoModel.setId(active.getVal());
                itemTypeInfoModel.setName(active.getTitle());
                itemTypeInfoModel.setActivity((Activity) context);
                itemTypeInfoModel.itemOnclick();
				//统计点击
                itemTypeInfoModel.pushSongClick(active.getId(), "18", active.getType(), "M053");
				
                // The listener is optional and runs only after the model has opened the target and
                // the click has been pushed.
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(position, active);
                }

                StatUtils.countEventWithLabel(context, "EVENT_MESSAGE_ACTIVE_ONCLICK", active.getId());
            }
        });

        // With a picture, the ratio is set to 0.5 and the URL is rewritten through
        // replaceSuffix260 with "!s640" and then addApiHost before Glide loads it; default_pic2 is
        // passed for both drawable arguments. Without a picture, default_pic2 is set directly,
        // which replaces any image left from a recycled row.
        if (!TextUtils.isEmpty(active.getPic())) {
            itemHolder.mediaWrapperView.setRatio((float)1/2);
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(active.getPic(), "!s640")),
                    itemHolder.mediaWrapperView, R.drawable.default_pic2, R.drawable.default_pic2);
        } else {
            itemHolder.mediaWrapperView.setImageResource(R.drawable.default_pic2);
        }

        // Performs the same navigation and reports as the root-layout listener, and also sends a
        // TdLogTracker click keyed by the model's val.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ItemTypeInfoModel itemTypeInfoModel = new ItemTypeInfoModel();
                itemTypeInfoModel.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
                itemTypeInfoModel.setType(active.getType());
                itemTypeInfoModel.setId(active.getVal());
                itemTypeInfoModel.setName(active.getTitle());
                itemTypeInfoModel.setActivity((Activity) context);
                itemTypeInfoModel.itemOnclick();
                //统计点击
                itemTypeInfoModel.pushSongClick(active.getId(), "18", active.getType(), "M053");

                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(position, active);
                }
                TdLogTracker.reportClick(active.getVal());
                StatUtils.countEventWithLabel(context, "EVENT_MESSAGE_ACTIVE_ONCLICK", active.getId());
            }
        });

    }

    /**
     * The fields are filled by ButterKnife.bind through
     * MessageFragmentAdapter$ItemHolder_ViewBinding, so every one is non-null once the constructor
     * returns.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(com.ixdatia.fitness.R.id.iv_pic)
        DynamicHeightImageView mediaWrapperView;
        @BindView(com.ixdatia.fitness.R.id.ll_root)
        RelativeLayout rlVideoRoot;
        @BindView(R.id.tv_item_name)
        TextView mTvItemName;
        @BindView(R.id.tv_item_look)
        TextView mTvItemLook;
        @BindView(R.id.tv_item_tag)
        TextView mTvItemTag;
        @BindView(R.id.tv_des)
        TextView mTvDes;
        @BindView(com.ixdatia.fitness.R.id.tv_name)
        TextView mTvName;

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public int getDataCount() {
        // Counts the header as one extra row, so 4 items with a header give 5.
        return (this.headerView != null) ? this.dataList.size() + 1 : this.dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        ViewGroup.LayoutParams lp = null;
        // A header holder is built only when headerView is set and the type is 1001. The params
        // are attached before FullSpanViewHolder is constructed because that constructor inspects
        // them. Under a StaggeredGridLayoutManager this makes the header span all columns;
        // otherwise plain match-parent by wrap-content params are used.
        if (this.headerView != null && viewType == 1001) {
            if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
                lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            this.headerView.setLayoutParams(lp);
            return new FullSpanViewHolder(this.headerView);
        } else {
            // attachToRoot is false so RecyclerView attaches the row itself, while parent still
            // supplies the layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_active, parent, false);
            return new ItemHolder(view);
        }
    }

    static class FullSpanViewHolder extends RecyclerView.ViewHolder {

        public FullSpanViewHolder(View itemView) {
            super(itemView);
            // setFullSpan exists only on staggered-grid params. Under any other layout manager the
            // header stays an ordinary row.
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                params.setFullSpan(true);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the dataList index (header excluded) and the model that was tapped.
         */
        void onItemClick(int position, ActiveModel model);
    }

}
