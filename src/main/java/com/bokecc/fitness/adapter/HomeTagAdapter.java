/*
 * Supplies one rounded, colored label view for each VideoTagsModel in an AdapterView. getView
 * reuses rows through a TagViewHolder kept as the row's tag, shortens the tag text and removes its
 * spaces, and builds a new GradientDrawable on each call. The drawable's color comes from the
 * model's color string, either with a fixed alpha or with an alpha taken from the model's clarity,
 * depending on useClarityAlpha.
 */
package com.bokecc.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.VideoTagsModel;

import java.util.List;

public class HomeTagAdapter extends BaseAdapter {

    private Context context;
    private List<VideoTagsModel> tags;
    // 根据透明度调整背景
    private boolean useClarityAlpha;

    public HomeTagAdapter(Context context, List<VideoTagsModel> tags) {
        this.context = context;
        this.tags = tags;
        // The flag starts false, so the fixed-alpha branch is the one taken from construction.
        this.useClarityAlpha = false;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the tag's text, not the model, so callers of getItem receive a String.
        return getTagText(position);
    }

    public String getTagText(int position) {
        return tags.get(position).text;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_home_tag, null, false);
            holder = new TagViewHolder();
            holder.tagText = (TextView) convertView
                    .findViewById(R.id.tv_home_tag);
            // The holder is stored on the row view, so a recycled convertView skips both inflation
            // and findViewById.
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        String text = getTagText(position);
        // 标签过长，设置最大长度
        if (text.length() > 10) {
            // Example: an 11-character tag becomes its first 9 characters plus an ellipsis, while
            // a tag of exactly 10 characters is shown whole.
            text = text.substring(0, 9) + "…";
        }
        // Spaces are removed only from the displayed text; the view's tag keeps the shortened text
        // with its spaces.
        holder.tagText.setText(text.replaceAll(" ", ""));
        holder.tagText.setTag(text);
        VideoTagsModel model = tags.get(position);
        // Fallback color, kept when the model's color cannot be parsed.
        int backgroundColor = Color.parseColor("#CCFF9800");
        GradientDrawable drawable = new GradientDrawable();
        if (!this.useClarityAlpha) {
            try {
                // Takes the part after the first '#', so "#FF5722" becomes "#CCFF5722". A null
                // color, a string with no '#', or bad hex throws and leaves the fallback.
                backgroundColor = Color.parseColor("#CC" + model.color.split("#")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            backgroundColor = Color.parseColor("#000000");
            try {
                // Maps clarity 0–100 to alpha 0–255 with integer math. For example, clarity 50
                // gives 127, written as "7f" in front of the color's hex. On any failure the
                // opaque black set just above stays.
                int alpha = model.clarity * 255 / 100;
                backgroundColor = Color.parseColor("#" + String.format("%02x", alpha) + model.color.split("#")[1]);
            } catch (Exception e) {
            }
        }
        drawable.setColor(backgroundColor);
        // The 4 dp corner radius is converted to pixels for this context's screen.
        drawable.setCornerRadius(ScreenUtils.dpToPx(context, 4.0f));
        holder.tagText.setBackground(drawable);

        return convertView;
    }

    public class TagViewHolder {
        TextView tagText;
    }
}
