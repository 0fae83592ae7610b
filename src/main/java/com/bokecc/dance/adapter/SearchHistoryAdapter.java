/*
 * Shows search history as a tag cloud header in a multitype list, keeping two parallel lists.
 * searchKeys holds the raw keys, and hotModels holds one display model for each key with a
 * non-empty keyword. Each change rebuilds hotModels from the keys so the order matches, and
 * keyIndexOf maps a tag position back to its key when empty keywords make the lists differ. Keys
 * are capped at maxCount, and reserved words (SearchResWord) stay at the front, ahead of ordinary
 * history. The cloud shows two lines when collapsed or four when expanded, and maxLines keeps that
 * choice across rebinds.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextViewUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.models.EmptySearchHistoryModel;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.SearchHotModel;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.SearchResWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryAdapter extends me.drakeet.multitype.ItemViewBinder<EmptySearchHistoryModel, SearchHistoryAdapter.SearchHistoryHolder> {
    public Context context;
    private ArrayList<SearchKey> searchKeys = new ArrayList<>();
    private ArrayList<SearchHotModel> hotModels = new ArrayList<>();
    private SearchHotAdapter historyAdapter;
    /**
     * Upper bound on stored keys. Longer inputs keep only their first 18, and adds drop the last
     * entry once the list goes past 18.
     */
    private int maxCount = 18;
    /**
     * Current line limit for the cloud: 2 when collapsed, 4 when expanded. Only onMoreClick
     * changes it.
     */
    private int maxLines = 2;
    private OnHistoryActionListener listener;

    /**
     * keys must not be null. If it holds more than maxCount entries, only the first 18 are taken.
     * Every taken key goes into searchKeys, but a model is built only when the keyword is
     * non-empty, and reserved words also carry their icon title and the reserved flag.
     */
    public SearchHistoryAdapter(Context context,
                                List<SearchKey> keys,
                                OnHistoryActionListener listener) {
        this.context = context;
        List<SearchKey> temp = null;
        if (keys.size() > maxCount) {
            temp = new ArrayList<>();
            for (int i = 0; i < maxCount; i++) {
                temp.add(keys.get(i));
            }
        }
        if (temp != null) {
            searchKeys.addAll(temp);
            for (SearchKey searchKey : temp) {
                if (TextUtils.isEmpty(searchKey.keyword)) continue;
                SearchHotModel hotModel = new SearchHotModel();
                hotModel.setType(searchKey.type);
                hotModel.setWord(searchKey.keyword);
                if (searchKey instanceof SearchResWord) {
                    hotModel.setIconTitle(((SearchResWord) searchKey).getIcon_title());
                    hotModel.setResWord(true);
                }
                hotModels.add(hotModel);
            }
        } else {
            searchKeys.addAll(keys);
            for (SearchKey searchKey : keys) {
                if (TextUtils.isEmpty(searchKey.keyword)) continue;
                SearchHotModel hotModel = new SearchHotModel();
                hotModel.setType(searchKey.type);
                hotModel.setWord(searchKey.keyword);
                if (searchKey instanceof SearchResWord) {
                    hotModel.setIconTitle(((SearchResWord) searchKey).getIcon_title());
                    hotModel.setResWord(true);
                }
                hotModels.add(hotModel);
            }
        }
        this.listener = listener;
    }

    /**
     * Same truncation and model-building rules as the constructor, applied after clearHistory
     * empties both lists.
     */
    public void setData(List<SearchKey> keys){
        clearHistory();
        List<SearchKey> temp = null;
        if (keys.size() > maxCount) {
            temp = new ArrayList<>();
            for (int i = 0; i < maxCount; i++) {
                temp.add(keys.get(i));
            }
        }
        if (temp != null) {
            searchKeys.addAll(temp);
            for (SearchKey searchKey : temp) {
                if (TextUtils.isEmpty(searchKey.keyword)) continue;
                SearchHotModel hotModel = new SearchHotModel();
                hotModel.setType(searchKey.type);
                hotModel.setWord(searchKey.keyword);
                if (searchKey instanceof SearchResWord) {
                    hotModel.setIconTitle(((SearchResWord) searchKey).getIcon_title());
                    hotModel.setResWord(true);
                }
                hotModels.add(hotModel);
            }
        } else {
            searchKeys.addAll(keys);
            for (SearchKey searchKey : keys) {
                if (TextUtils.isEmpty(searchKey.keyword)) continue;
                SearchHotModel hotModel = new SearchHotModel();
                hotModel.setType(searchKey.type);
                hotModel.setWord(searchKey.keyword);
                if (searchKey instanceof SearchResWord) {
                    hotModel.setIconTitle(((SearchResWord) searchKey).getIcon_title());
                    hotModel.setResWord(true);
                }
                hotModels.add(hotModel);
            }
        }
    }

    /**
     * Moves an ordinary key to the front of ordinary history. A non-reserved entry with the same
     * keyword and type is removed first. The key is then inserted right after the leading run of
     * reserved words. Example: [R1, R2, a, b] plus b gives [R1, R2, b, a], while plus c gives [R1,
     * R2, c, a, b].
     */
    public void addHistory(SearchKey key) {
        int position = -1;
        for (int i = 0; i < searchKeys.size(); i++) {
            SearchKey temp = searchKeys.get(i);
            if (!(temp instanceof SearchResWord)
                && TextUtils.equals(temp.keyword, key.keyword)
                && TextUtils.equals(temp.type, key.type)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            searchKeys.remove(position);
        }

        // Counts only the reserved words at the head. The loop stops at the first ordinary key, so
        // a reserved word further back does not move the insert point.
        int resPosition = 0;
        for (int i = 0; i < searchKeys.size(); i++) {
            SearchKey temp = searchKeys.get(i);
            if (temp instanceof SearchResWord) resPosition++;
            else break;
        }

        searchKeys.add(resPosition, key);

        // When no duplicate was removed, the insert can leave the list one over the cap, and the
        // entry at the end is dropped. One removal is enough because each call adds a single key.
        if (searchKeys.size() > maxCount) {
            searchKeys.remove(searchKeys.size() - 1);
        }

        // Every key with a keyword gets a model here, as in the other builders.
        hotModels.clear();
        for (SearchKey searchKey : searchKeys) {
            if (TextUtils.isEmpty(searchKey.keyword)) continue;
            SearchHotModel hotModel = new SearchHotModel();
            hotModel.setType(searchKey.type);
            hotModel.setWord(searchKey.keyword);
            if (searchKey instanceof SearchResWord) {
                hotModel.setIconTitle(((SearchResWord) searchKey).getIcon_title());
                hotModel.setResWord(true);
            }
            hotModels.add(hotModel);
        }

        // historyAdapter is created only in onBindViewHolder, so this call depends on the header
        // having been bound.
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Reserved words are matched by keyword alone and only against other reserved words. The new
     * one always goes to index 0, ahead of the rest of the reserved words, and the same cap trim
     * follows.
     */
    public void addResWord(SearchResWord resWord) {
        int position = -1;
        for (int i = 0; i < searchKeys.size(); i++) {
            SearchKey temp = searchKeys.get(i);
            if (temp instanceof SearchResWord
                && TextUtils.equals(temp.keyword, resWord.keyword)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            searchKeys.remove(position);
        }

        searchKeys.add(0, resWord);

        if (searchKeys.size() > maxCount) {
            searchKeys.remove(searchKeys.size() - 1);
        }

        hotModels.clear();
        for (SearchKey searchKey : searchKeys) {
            if (TextUtils.isEmpty(searchKey.keyword)) continue;
            SearchHotModel hotModel = new SearchHotModel();
            hotModel.setType(searchKey.type);
            hotModel.setWord(searchKey.keyword);
            if (searchKey instanceof SearchResWord) {
                hotModel.setIconTitle(((SearchResWord) searchKey).getIcon_title());
                hotModel.setResWord(true);
            }
            hotModels.add(hotModel);
        }

        historyAdapter.notifyDataSetChanged();
    }

    /**
     * The null check lets this run before the first bind, as it does when setData calls it.
     */
    public void clearHistory() {
        searchKeys.clear();
        hotModels.clear();
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    protected SearchHistoryHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        View view = inflater.inflate(R.layout.com_header_history_search_history, group, false);
        return new SearchHistoryHolder(view);
    }

    @Override
    protected void onBindViewHolder(SearchHistoryHolder holder, EmptySearchHistoryModel item) {
        // The cloud reports a tag position, and tags exist only for keys with a non-empty keyword.
        holder.tagCloud.setItemClickListener(new TagCloudLayout.TagClickListener() {
            @Override
            public void onItemClick(int position) {
                AppLogger.info("", "itemClick: " + position);
                if (listener != null) {
                    StatUtils.countEvent(context, "EVENT_XBGCW_HOME_SEARCH_FUJIN");
                    // The click position is mapped to searchKeys, skipping keys that have no tag.
                    listener.onItemClick(searchKeys.get(keyIndexOf(position)), position);
                }
            }
        });

        // The cloud reports its line count after layout, and updateMoreButton uses it to show or
        // hide the more button and set its label.
        holder.tagCloud.setLineChangeListener((lineCount, freeWidth) -> updateMoreButton(holder, lineCount, freeWidth));

        // Reapplying the saved limit keeps an expanded cloud expanded after a rebind.
        holder.tagCloud.setMaxLinesCount(this.maxLines);
        // Each bind makes a new cloud adapter over hotModels, and the field then points at it, so
        // later add calls notify the adapter attached to the header now shown.
        historyAdapter = new SearchHotAdapter(context, hotModels);

        holder.tagCloud.reset();
        holder.tagCloud.setAdapter(historyAdapter);

        holder.clearView.setOnClickListener(view -> onClearClick(view));

        holder.titleView.setVisibility(View.VISIBLE);
        holder.boldTitleView.setVisibility(View.GONE);

        // Starting visibility of the more button: hidden when the cloud needs 2 lines or fewer
        // without a limit. The line change callback can change it after layout.
        if(holder.tagCloud.getNoLimitLineCount() <= 2)
            holder.moreView.setVisibility(View.GONE);
        else
            holder.moreView.setVisibility(View.VISIBLE);

        holder.moreView.setOnClickListener(view -> onMoreClick(holder, view));
    }

    /**
     * Turns a tag position into an index in searchKeys by counting only keys with a keyword.
     * Example: for keys [a, "", b] and position 1, a is count 0, the empty key is skipped, and b
     * is count 1, so index 2 is returned. If no key matches, the position comes back unchanged.
     */
    private int keyIndexOf(int position) {
        int count = -1;
        for (int i = 0; i < searchKeys.size(); i++) {
            if (TextUtils.isEmpty(searchKeys.get(i).keyword)) continue;
            if (++count == position) return i;
        }
        return position;
    }

    /**
     * The button shows only for more than two lines. Its label and arrow follow the current limit:
     * at 2 it offers more history, otherwise it offers to collapse. Label and arrow are set only
     * when the text differs, so repeated layout callbacks do not reapply the drawable.
     */
    private void updateMoreButton(SearchHistoryHolder holder, int lineCount, int freeWidth) {
        if (lineCount > 2) {
            holder.moreView.setVisibility(View.VISIBLE);
            if(holder.tagCloud.getMaxLinesCount() == 2){
                if(!TextUtils.equals(holder.moreView.getText(), "更多历史记录")) {
                    holder.moreView.setText("更多历史记录");
                    TextViewUtils.setRightDrawable(holder.moreView, R.drawable.icon_down_history, context);
                }
            }
            else{
                if(!TextUtils.equals(holder.moreView.getText(), "收起历史记录")) {
                    holder.moreView.setText("收起历史记录");
                    TextViewUtils.setRightDrawable(holder.moreView, R.drawable.icon_up_history, context);
                }
            }
        } else {
            holder.moreView.setVisibility(View.GONE);
        }
    }

    @SensorsDataInstrumented
    private void onClearClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (listener != null) {
            listener.onClear();
        }
    }

    @SensorsDataInstrumented
    private void onMoreClick(SearchHistoryHolder holder, View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        ScreenUtils2.disableViewTemporarily(view);

        // Toggles the limit: 4 goes back to 2, and any other value (normally 2) goes to 4.
        // maxLines is updated too so the next bind restores the same state.
        if(holder.tagCloud.getMaxLinesCount() == 4){
            holder.moreView.setText("更多历史记录");
            TextViewUtils.setRightDrawable(holder.moreView, R.drawable.icon_down_history, context);

            holder.tagCloud.setMaxLinesCount(2);
            maxLines = 2;
        }
        else{
            holder.moreView.setText("收起历史记录");
            TextViewUtils.setRightDrawable(holder.moreView, R.drawable.icon_up_history, context);

            holder.tagCloud.setMaxLinesCount(4);
            maxLines = 4;
        }

        // Asks for a new layout pass so the cloud is laid out again with the new limit.
        holder.tagCloud.requestLayout();

        HashMap<String, Object> param = new HashMap<>();
        // p_type is "1" after expanding to four lines and "2" after collapsing to two.
        param.put("p_type", holder.tagCloud.getMaxLinesCount() == 4 ? "1" : "2");
        param.put("event_id",  "e_search_history_more_click");
        EventLog.sendEvent(param);
    }

    public interface OnHistoryActionListener {
        /**
         * The position is the tag position in the cloud. The key passed alongside it has already
         * been mapped through keyIndexOf.
         */
        void onItemClick(SearchKey key, int position);

        void onClear();
    }

    static class SearchHistoryHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TagCloudLayout tagCloud;
        TextView clearView;
        TextView titleView;
        TextView boldTitleView;
        View separator;
        TextView moreView;

        SearchHistoryHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_history_container);
            tagCloud = itemView.findViewById(R.id.container_history);
            clearView = itemView.findViewById(R.id.tv_clear);
            titleView = itemView.findViewById(R.id.tv_history_title);
            boldTitleView = itemView.findViewById(R.id.tv_history_title_bold);
            separator = itemView.findViewById(R.id.view_separator);
            moreView = itemView.findViewById(com.ixdatia.fitness.R.id.tv_more);
        }
    }
}
