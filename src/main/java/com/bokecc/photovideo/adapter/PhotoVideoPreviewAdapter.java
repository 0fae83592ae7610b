/*
 * Shows the chosen photos as numbered thumbnails, each with a delete button, and passes image and
 * delete taps to a listener as adapter positions. Holders only look up their views. Binding sets
 * visibility, loads the image, writes the number and attaches fresh click handlers each time. The
 * adapter keeps the list it was given, so callers change that list and notify the adapter
 * themselves.
 */
package com.bokecc.photovideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Image;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class PhotoVideoPreviewAdapter extends RecyclerView.Adapter {

    String TAG = "PhotoVideoPreviewAdapter";

    Context context;
    List<Image> images;

    public PhotoVideoPreviewAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * May stay null; both click handlers check it before calling.
     */
    OnPreviewActionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_preview_thumbnail, parent, false);
        return new PhotoVideoPreviewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // An entry with an empty path hides both its image and its delete button, but its number
        // is still shown.
        if (!TextUtils.isEmpty(images.get(position).getPath())) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            GlideUtils.displayUrlWithThumbnail(images.get(position).getPath(), viewHolder.imageView, 0.3f);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.deleteView.setVisibility(View.GONE);
        }
        // Numbers are one-based, so position 0 shows "1".
        viewHolder.indexText.setText((position + 1) + "");
        // Handlers are set again on every bind so each one captures the holder being bound.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (listener != null) {
                    // getAdapterPosition gives the holder's current place after inserts or
                    // removals, and returns NO_POSITION (-1) while changes are still pending
                    // layout.
                    listener.onImageClick(viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (listener != null) {
                    listener.onDeleteClick(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Static because it needs nothing from the adapter; the three views are found once per
     * inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView indexText;
        public ImageView imageView;
        public ImageView deleteView;

        ViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(com.ixdatia.fitness.R.id.tv_index);
            imageView = itemView.findViewById(R.id.image);
            deleteView = itemView.findViewById(com.ixdatia.fitness.R.id.iv_delete);
        }
    }

    public interface OnPreviewActionListener {
        void onImageClick(int position);
        void onDeleteClick(int position);
    }

    public void setListener(OnPreviewActionListener listener) {
        this.listener = listener;
    }
}
