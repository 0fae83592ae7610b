/*
 * Feeds TDVideoModel items into a RecyclerView, building its own holders instead of using a layout
 * id. View type 0 wraps a shared header view, and other types inflate a one-row or base feed
 * layout chosen by layoutStyle. Binding runs the base feed binding first, then overrides the
 * flower count, hides the comment count, badges the item at position 0 and tags each video with
 * its page and position. Clicks on the container and the info area both go to onItemClick with the
 * bound video.
 */
package com.bokecc.sameframe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.R;
import com.bokecc.dance.adapter.BaseFeedAdapter;
import com.bokecc.dance.models.TDVideoModel;

public class SameFrameInfoAdapter extends BaseFeedAdapter<TDVideoModel> {
    public SameFrameInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, View headerView) {
        return buildItemHolder(parent, viewType, headerView);
    }

    // view type 0 wraps the header view, any other type inflates a feed item
    public ItemHolder buildItemHolder(ViewGroup parent, int viewType, View headerView) {
        if (viewType == 0) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recycler_header_container, parent, false);
            // A View can have only one parent, so the header is taken out of any earlier container
            // before addView, which would otherwise throw.
            if (headerView.getParent() != null)
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            v.addView(headerView);
            return new ItemHolder(v);
        } else {
            View v;
            if (layoutStyle == 2) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_one_row, parent, false);
            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
            }
            return new ItemHolder(v);
        }
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder absHolder, int pos, int itemViewType) {
        setShowAvatar(true);
        ItemHolder holder = (ItemHolder) absHolder;
        // The base binding runs first, so the view changes below win over anything it sets on the
        // same views.
        super.bindItemHolder(absHolder, pos, itemViewType);
        final TDVideoModel video = items.get(pos);
        // An empty count and "0" both show "0"; any other string is shown as given.
        if (TextUtils.isEmpty(video.getFlower_num()) || "0".equals(video.getFlower_num())) {
            holder.flowerText.setText("0");
        } else {
            holder.flowerText.setText(video.getFlower_num());
        }
        holder.flowerText.setVisibility(View.VISIBLE);

        holder.commentsCountText.setVisibility(View.GONE);
        // Only the item at index 0 of items shows the source-video icon; every other item hides
        // the image so recycled holders lose it.
        if (pos == 0) {
            holder.levelImage.setVisibility(View.VISIBLE);
            holder.levelImage.setImageResource(R.drawable.icon_source_video);
        } else {
            holder.levelImage.setVisibility(View.GONE);
        }
        // The page is 1-based from pageSize: with pageSize 10, pos 25 gives page "3" and position
        // "25".
        video.page = Integer.toString(pos / pageSize + 1);
        video.position = Integer.toString(pos);

        // Both listeners capture the same final video, so either area opens that item.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(video, v);
            }
        });
        holder.videoInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(video, v);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        // Holders here come from onCreateItemViewHolder through buildItemHolder, which inflates
        // its own layouts rather than using this id.
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return null;
    }
}
