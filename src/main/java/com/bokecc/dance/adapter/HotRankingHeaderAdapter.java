/*
 * Shows a header for a multitype list. The header holds a vertical, numbered ranking of tags. The
 * binder owns the tags list, and an inner RecyclerView adapter reads that list directly, so
 * setTags (replace the contents, then notify the inner adapter) is the way to refresh the ranking.
 * Each bind creates a new inner adapter and stores it in rankingAdapter, and setTags later
 * notifies that adapter, so setTags depends on a bind having happened first. Row clicks reach
 * OnTagClickListener with the tag and its zero-based rank.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.R;
import com.bokecc.dance.models.EmptyHotRankingListModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TagBaseModel;

import java.util.ArrayList;

public class HotRankingHeaderAdapter extends me.drakeet.multitype.ItemViewBinder<EmptyHotRankingListModel, HotRankingHeaderAdapter.HeaderHolder> {
    public Context context;
    /**
     * Both the binder and the inner adapter use this list. The constructor adds elements from the
     * caller's list into it, so later adds or removes on the caller's list do not reach this one.
     */
    private ArrayList<TagBaseModel> tags = new ArrayList<>();
    private OnTagClickListener listener;
    private RankingListAdapter rankingAdapter;
    /**
     * Decides, on each bind, whether the empty view shows. It starts false, so the empty view is
     * hidden.
     */
    private boolean showExtra = false;

    public HotRankingHeaderAdapter(Context context, ArrayList<TagBaseModel> models, OnTagClickListener listener) {
        this.context = context;
        tags.addAll(models);
        this.listener= listener;
    }

    /**
     * A null list is ignored and the current tags stay. Otherwise the contents are replaced in
     * place and the inner adapter redraws all rows.
     */
    public void setTags(ArrayList<TagBaseModel> list) {
        if (list != null) {
            tags.clear();
            tags.addAll(list);
            rankingAdapter.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    protected HeaderHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        View view = inflater.inflate(R.layout.com_header_hot_ranking_list, group, false);
        return new HeaderHolder(view);
    }

    @Override
    protected void onBindViewHolder(HeaderHolder holder, EmptyHotRankingListModel item) {
        // Every bind makes a fresh adapter and layout manager and overwrites the field, so setTags
        // notifies the adapter attached to the most recently bound header.
        rankingAdapter = new RankingListAdapter();
        holder.tagRecycler.setAdapter(rankingAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL,false);
        holder.tagRecycler.setLayoutManager(layoutManager);
        if (showExtra) holder.emptyView.setVisibility(View.VISIBLE);
        else holder.emptyView.setVisibility(View.GONE);

        holder.hotTitleView.setVisibility(View.VISIBLE);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final RecyclerView tagRecycler;
        @NonNull
        private final TextView hotTitleView;
        @NonNull
        private final View middleLine;
        @NonNull
        private final View bottomLine;
        @NonNull
        private final View emptyView;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            tagRecycler = itemView.findViewById(R.id.recycler_view_hot_tag);
            hotTitleView = itemView.findViewById(R.id.tv_hot);
            middleLine = itemView.findViewById(R.id.v_middle_line);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);
            emptyView = itemView.findViewById(R.id.v_empty);
        }
    }

    static class RankingItemHolder extends RecyclerView.ViewHolder {
        TextView positionView;
        TextView hotValueView;
        TextView tagNameView;

        RankingItemHolder(@NonNull View itemView) {
            super(itemView);
            positionView = itemView.findViewById(R.id.tv_position);
            hotValueView = itemView.findViewById(R.id.tv_hot_value);
            tagNameView = itemView.findViewById(R.id.tv_tag_name);
        }
    }

    class RankingListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_ranking_list, parent, false);
            return new RankingItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes straight into the shared tags list, so it must match the count
            // getItemCount reported for this pass.
            final TagBaseModel tagModel = tags.get(position);
            RankingItemHolder rankingItemHolder = (RankingItemHolder) holder;
            // The rank is one-based: position 0 shows "1. ", position 9 shows "10. ".
            rankingItemHolder.positionView.setText(String.valueOf(position + 1)+". ");
            rankingItemHolder.tagNameView.setText(tagModel.getKeyword());
            rankingItemHolder.hotValueView.setText(tagModel.getPopularity());
            // Positions 0 to 2 get the highlight color and a bold number. All later rows get grey
            // and normal weight, set explicitly because recycled rows keep the previous row's
            // style.
            if (position < 3) {
                rankingItemHolder.positionView.setTextColor(ContextCompat.getColor(context, R.color.c_f00f00));
                rankingItemHolder.tagNameView.setTextColor(ContextCompat.getColor(context, R.color.c_2a2a2a));
                rankingItemHolder.positionView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                rankingItemHolder.positionView.setTextColor(ContextCompat.getColor(context, R.color.c_666666));
                rankingItemHolder.tagNameView.setTextColor(ContextCompat.getColor(context, R.color.c_666666));
                rankingItemHolder.positionView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            rankingItemHolder.hotValueView.setVisibility(View.VISIBLE);
            // The lambda captures the position from this bind, so the listener gets that value
            // even if rows later shift without being rebound.
            rankingItemHolder.itemView.setOnClickListener(view -> onItemClick(tagModel, position, view));
        }

        @SensorsDataInstrumented
        private void onItemClick(final TagBaseModel tagModel, int position, View v) {
            // The click is reported to the analytics SDK first. With a null listener the click is
            // only tracked.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (listener != null) {
                listener.onTagClick(tagModel, position);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when tags is null instead of failing.
            return tags == null ? 0 : tags.size();
        }
    }

    public interface OnTagClickListener {
        void onTagClick(TagBaseModel tagModel, int position);
    }
}
