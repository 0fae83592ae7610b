/*
 * Binds a list of flower-rank entries to RecyclerView rows that each show only a round avatar
 * image. The list is held by reference and replaced through setFlowers, which rebinds every row.
 * Each bind reads the entry's avatar URL, prefixes it with TextFormatUtils.addApiHost, loads it as
 * a bitmap through GlideUtils, and shows the result as a RoundedBitmapDrawable in the load
 * callback.
 */
package com.bokecc.dance.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.FlowerRankModel;

import java.util.List;

public class FlowerViewAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
     * must be non-null before the RecyclerView asks for items.
     */
    private List<FlowerRankModel> flowers;
    private Context context;

    /**
     * Looks up the avatar ImageView once per row, so binding does not search the row layout again.
     */
    private static class FlowerViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        public FlowerViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_send_flower_avatar);
        }
    }

    public FlowerViewAdapter(List<FlowerRankModel> data, Context context) {
        this.flowers = data;
        this.context = context;
    }

    /**
     * Swaps the whole list and calls notifyDataSetChanged, so every visible row is rebound with no
     * item diffing.
     */
    public void setFlowers(List<FlowerRankModel> flowers) {
        this.flowers = flowers;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout params on the item layout's root element are
        // not applied here.
        View itemView = View.inflate(context, R.layout.item_send_flower_rank, null);
        return new FlowerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FlowerViewHolder viewHolder = (FlowerViewHolder) holder;
        String avatarUrl = flowers.get(position).avatar;
        // An empty URL shows the default round head at once; the load below is still requested
        // with the host-prefixed value.
        if (TextUtils.isEmpty(avatarUrl)) {
            viewHolder.avatar.setImageResource(R.drawable.default_round_head);
        }

        // The bitmap arrives asynchronously, and the adapter's context supplies the Resources used
        // to build the rounded drawable.
        GlideUtils.loadUrlBitmap(TextFormatUtils.addApiHost(avatarUrl),new ImageRequestBuilder.ImageLoadCallback(){
            @Override
            public void onResourceReady(Bitmap resource) {
                RoundedBitmapDrawable baseDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                viewHolder.avatar.setImageDrawable(baseDrawable);
            }
        });
    }

    @Override
    public int getItemCount() {
        return flowers.size();
    }
}
