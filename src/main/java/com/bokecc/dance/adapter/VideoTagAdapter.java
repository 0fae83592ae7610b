/*
 * Feeds an adapter view with video tags, each drawn as a rounded label whose background color
 * comes from the tag's color and clarity. getItem returns the tag text rather than the model. Row
 * views are reused through a holder stored as the view tag.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.VideoTagsModel;

import java.util.List;

public class VideoTagAdapter extends BaseAdapter {
    private Context context;
    private List<VideoTagsModel> tags;

    public VideoTagAdapter(Context context, List<VideoTagsModel> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTagText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getTagText(int position){
        return tags.get(position).text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params on the item layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_tag, null, false);
            holder = new TagViewHolder();
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_home_tag);

            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        String text = getTagText(position);

        // Text longer than 10 characters becomes its first 9 plus an ellipsis, so a 12-character
        // tag shows as 10 characters. The view's tag keeps the cut text with its spaces, while the
        // shown text has spaces removed.
        if(text.length() > 10) text = text.substring(0, 9) + "…";
        holder.tagView.setText(text.replaceAll(" ",""));
        holder.tagView.setTag(text);

        // 设置标签背景
        VideoTagsModel tag = tags.get(position);
        int color = Color.parseColor("#66000000");
        GradientDrawable shape =  new GradientDrawable();

        try {
            String colors = tag.color;
            // clarity is treated as a percentage and turned into an alpha byte: 40 gives
            // 40*255/100 = 102, formatted as "66". The part after '#' in color supplies the RGB,
            // so "#ff0000" with clarity 40 becomes "#66ff0000". Any exception leaves the default
            // color, for example from a null color, no '#', bad hex, or clarity 120 giving the
            // three-digit alpha "132".
            int alpha = tag.clarity * 255 / 100;

            String[] parts = colors.split("#");
            color = Color.parseColor("#" + String.format("%02x", alpha) + parts[1]);
        }
        catch (Exception ignored){

        }
        shape.setColor(color);
        shape.setCornerRadius(ScreenUtils2.dpToPx(context, 5.0F));
        holder.tagView.setBackground(shape);
        return convertView;
    }

    public class TagViewHolder {
        TextView tagView;
    }
}
