/*
 * Feeds hot search words to a list as two kinds of rows: plain tag rows built on
 * SearchHistoryLayout and extension rows built on SearchExtensionLayout, chosen per item by
 * isResWord. getItemViewType and getViewTypeCount let the list recycle a row only into a row of
 * the same kind, so getView can safely cast the recycled tag to the matching holder. Both kinds
 * shorten long words the same way and keep the shortened word as a view tag.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.bokecc.dance.R;
import com.bokecc.dance.views.SearchExtensionLayout;
import com.bokecc.dance.views.SearchHistoryLayout;
import com.ixdatia.datasdk.model.SearchHotModel;

import java.util.List;

public class SearchHotAdapter extends BaseAdapter {
    private Context context;
    private List<SearchHotModel> hotWords;

    public SearchHotAdapter(Context context, List<SearchHotModel> words) {
        this.context = context;
        hotWords = words;
    }

    @Override
    public int getCount() {
        return hotWords.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemWord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getItem returns this string rather than the SearchHotModel.
     */
    public String getItemWord(int position){
        return hotWords.get(position).getWord();
    }

    //一般的条目和拓展的条目
    @Override
    public int getItemViewType(int position) {
        // Res words get type 1; others fall back to BaseAdapter's default of 0, which getView
        // tests for the plain row.
        int type;
        if (hotWords.get(position).isResWord()){
            type = 1;
        }else {
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType can return, 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //一般item
        if (getItemViewType(position) == 0){
            HistoryHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_history_tagview, null, false);
                holder = new HistoryHolder();
                holder.historyLayout = (SearchHistoryLayout) convertView.findViewById(R.id.tag_layout);
                convertView.setTag(holder);
            } else {
                holder = (HistoryHolder) convertView.getTag();
            }

            String word = getItemWord(position);
            // Words over 10 characters keep their first 9 plus an ellipsis, so a 12-character word
            // shows as 10 characters.
            if (word.length() > 10) {
                word = word.substring(0, 9) + "…";
            }
            holder.historyLayout.setText(word);
            // The tag holds the shortened word, not the full one.
            holder.historyLayout.getTdTextView().setTag(word);

            SearchHotModel model = hotWords.get(position);
            // Type "h5" gets its own text color; every other row resets the color, because a
            // recycled row may still carry the h5 color.
            if (model != null && !TextUtils.isEmpty(model.getType()) && model.getType().equals("h5")){
                holder.historyLayout.getTdTextView().setTextColor(context.getResources().getColor(R.color.c_ff9800));
            }else {
                holder.historyLayout.getTdTextView().setTextColor(context.getResources().getColor(R.color.c_333333));
            }

            if (model != null && TextUtils.equals(model.getType(), "2")) {
                // setCompoundDrawables draws nothing without bounds, so they are set to the icon's
                // minimum size; other types clear any icon left from a recycled row.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_header_history);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.historyLayout.getTdTextView().setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.historyLayout.getTdTextView().setCompoundDrawables(null, null, null, null);
            }
        }else {
            //扩展item
            ExtensionHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_extension, null, false);
                holder = new ExtensionHolder();
                holder.extensionLayout = convertView.findViewById(R.id.search_extension);
                convertView.setTag(holder);
            } else {
                holder = (ExtensionHolder) convertView.getTag();
            }

            String word = getItemWord(position);
            if (word.length() > 10) {
                word = word.substring(0, 9) + "…";
            }
            holder.extensionLayout.setText(word);
            holder.extensionLayout.setTag(word);

            // Extension rows also show the model's icon title above the word.
            holder.extensionLayout.setTextTop(hotWords.get(position).getIconTitle());
        }
        return convertView;
    }

    /**
     * Each holder type matches one view type, so the tag of a recycled row always has the holder
     * its branch expects.
     */
    public class HistoryHolder{
        SearchHistoryLayout historyLayout; //搜索标签条目
    }

    public class ExtensionHolder{
        SearchExtensionLayout extensionLayout;//搜索扩展区域条目
    }
}
