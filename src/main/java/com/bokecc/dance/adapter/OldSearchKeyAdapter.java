/*
 * Binds a list of SearchKey suggestions to list rows and reuses each row's child views through a
 * holder stored as the row's tag. Each row shows its keyword, highlighted through
 * HighlightSpanBuilder together with highlightKeyword. The item's type picks the icons and the
 * colored flag label: type "1" gets music icons and no label. Any other non-empty type gets a
 * label whose text, color and icon depend on whether uid is "0".
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.HighlightSpanBuilder;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.SearchKey;

import java.util.ArrayList;

public class OldSearchKeyAdapter extends BaseAdapter {
    protected Context context;
    /**
     * The adapter keeps the caller's list reference, and getCount and getItem read it directly, so
     * edits to that list show after notifyDataSetChanged.
     */
    ArrayList<SearchKey> keywords;
    /**
     * Passed with each keyword to HighlightSpanBuilder as the term to highlight.
     */
    private String highlightKeyword;

    public OldSearchKeyAdapter(Context context,
                               ArrayList<SearchKey> keywords) {
        this.context = context;
        this.keywords = keywords;
    }
    public int getCount() {
        return keywords.size();
    }

    public Object getItem(int position) {
        return keywords.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SearchKey searchKey = (SearchKey) getItem(position);
        SearchKeyHolder holder;
        // Inflate only when the list offers no recycled row; the holder kept as the tag spares
        // repeated findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_oldsearch_key, parent, false);

            holder = new SearchKeyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchKeyHolder) convertView.getTag();
        }

        String keyword = searchKey.keyword;
        String type = searchKey.type;

        if (!TextUtils.isEmpty(keyword)) {
            //高亮关键词
            HighlightSpanBuilder builder = new HighlightSpanBuilder(context,keyword,highlightKeyword,R.color.ff7e00).build();
            // build() may return null, and then the plain keyword is shown without highlighting.
            if (builder != null){
                holder.nameText.setText(builder.getSpannable());
            }else {
                holder.nameText.setText(keyword);
            }
        }

        if (!TextUtils.isEmpty(type)) {
            // Type "1" rows hide the flag label and show the music icons; every other non-empty
            // type shows the label.
            if (type.equals("1")) {
                holder.flagText.setVisibility(View.GONE);
                holder.searchIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(R.drawable.icon_search_open_music);
                holder.searchIcon.setImageResource(R.drawable.icon_search_music);
            } else {
                holder.flagText.setVisibility(View.VISIBLE);
                holder.searchIcon.setVisibility(View.VISIBLE);
                // A uid of exactly "0" selects the album label, color and icon and hides the
                // arrow; any other uid, including an empty one, selects the team label, the space
                // icons and a visible arrow.
                if (!TextUtils.isEmpty(((SearchKey) getItem(position)).uid)
                        && ((SearchKey) getItem(position)).uid.equals("0")) {
                    ((GradientDrawable) holder.flagText.getBackground())
                            .setColor(Color.parseColor("#3ba5f9"));
                    holder.flagText.setText(R.string.dance_zhuangji);//专辑
                    holder.searchIcon.setImageResource(R.drawable.ic_search_zhuanji);
                    holder.arrowIcon.setVisibility(View.GONE);
                } else {
                    ((GradientDrawable) holder.flagText.getBackground())
                            .setColor(Color.parseColor("#ff7800"));
                    holder.flagText.setText(R.string.dance_team);//团队
                    holder.searchIcon.setImageResource(R.drawable.icon_search_space);
                    holder.arrowIcon.setImageResource(R.drawable.icon_search_open_space);
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }

            }
        }
        return convertView;
    }

    /**
     * Holds one row's child views, found once when that row is inflated.
     */
    public class SearchKeyHolder {
        public TextView nameText;
        public TextView flagText; // 音乐 、  专辑 、 团队 tag 标签
        public LinearLayout itemLayout; // 条目 layout
        public ImageView searchIcon;
        public ImageView arrowIcon;
        public SearchKeyHolder(View view) {
            nameText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvname);
            flagText = (TextView) view.findViewById(R.id.tvflag);
            itemLayout = (LinearLayout) view.findViewById(R.id.layout_item_key);
            searchIcon = (ImageView)view.findViewById(R.id.ivSearch);
            arrowIcon = (ImageView)view.findViewById(R.id.arrow);
        }
    }

}
