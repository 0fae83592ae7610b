/*
 * Shows a list of video tags as text chips, each with a rounded background built in code. The chip
 * text is the tag text, cut to ten characters with its spaces removed. While defaultStyle is set,
 * the background color and text color come from resources; otherwise the background comes from the
 * model's own color string.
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

import androidx.core.content.ContextCompat;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.VideoTagsModel;

import java.util.List;

public class SearchTagAdapter extends BaseAdapter {
    private List<VideoTagsModel> tags;
    private Context context;

    public SearchTagAdapter(Context context, List<VideoTagsModel> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the tag text, not the VideoTagsModel.
        return getTagText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getTagText(int position){
        return tags.get(position).text;
    }

    private boolean defaultStyle = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result_tag, null, false);
            holder = new TagHolder();
            holder.text = convertView.findViewById(com.ixdatia.fitness.R.id.tv_video_tag);
            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }

        String tagText = getTagText(position);
        // A 14-character tag keeps 9 characters plus an ellipsis; spaces are then removed only
        // from the shown text, while the view tag keeps them.
        if (tagText.length() > 10) {
            tagText = tagText.substring(0, 9) + "…";
        }
        holder.text.setText(tagText.replaceAll(" ", ""));
        holder.text.setTag(tagText);

        VideoTagsModel tagsModel = tags.get(position);
        // Starting color, kept when the model's color can't be parsed.
        int color = Color.parseColor("#CCFF9800");
        if (defaultStyle) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.c_666666));
            color = ContextCompat.getColor(context, R.color.c_000000_0d);
        } else {
            try {
                // Takes the text after the first '#' and prefixes "CC" as the alpha byte; a color
                // with no '#' or bad hex throws, and the starting color is kept.
                color = Color.parseColor("#CC" + tagsModel.color.split("#")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A fresh drawable per bind, so recycled rows never share or keep an earlier background;
        // the corner radius is 4dp converted to pixels.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(CommonUtils.dpToPx(context, 4));
        holder.text.setBackground(gradientDrawable);
        return convertView;
    }

    public class TagHolder {
        TextView text;
    }
}
