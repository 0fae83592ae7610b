/*
 * Lays out up to nine photo tiles for a topic post, plus one add tile after the last photo while
 * fewer than nine photos exist. getItemCount and getItemViewType together decide the layout: type
 * 1 inflates the add tile and binds nothing, and type 2 inflates a photo tile and loads the image
 * file at that position through GlideUtils.
 */
package com.bokecc.topic.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Image;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<Image> images = new ArrayList<>();
    private Context context;

    public PhotoAdapter(Context context, ArrayList<Image> datas) {
        // The list passed in replaces the empty default and is kept by reference, so changes the
        // caller makes show after a notify.
        images = datas;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 1://添加图片
                itemView = inflater.inflate(R.layout.item_topic_photo_add, parent, false);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.item_topic_photo, parent, false);
                break;
        }

        return new PhotoViewHolder(itemView);
    }

    public void bindHolder(PhotoAdapter.PhotoViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1:
                break;
            case 2:
                // Only photo rows load an image; 0.1f is passed as the thumbnail argument.
                GlideUtils.displayUriWithThumbnail(Uri.fromFile(new File(images.get(position).getPath())),
                        holder.photoView, .1f);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One slot beyond the photos is kept for the add tile, capped at nine: 3 photos give 4
        // rows, 8 give 9, and 9 or more give 9 with no add tile.
        int count = images.size() + 1;
        return count > 9 ? 9 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile sits right after the last photo, e.g. position 3 with 3 photos; with
        // exactly 9 photos every row is a photo.
        if (position == images.size() && images.size() != 9) {
            return 1;
        }

        return 2;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
