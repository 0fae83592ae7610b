/*
 * Lists topics as clickable cards. Each row shows the title between # signs, the join count
 * through a string resource, the description, and a cover image loaded from the API host with a
 * placeholder. Tapping a card records a count event and a click report, then opens that topic's
 * info page by its id.
 */
package com.bokecc.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TopicListModel;

import java.util.List;

/**
 * One row per topic, with no header or footer. The constructor takes the context and the list;
 * counting and binding dereference both, so neither may be null.
 */
public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list appear after a notify call.
     */
    private List<TopicListModel> topicList;
    private Context context;

    public TopicListAdapter(Context context, List<TopicListModel> topicList) {
        this.context = context;
        this.topicList = topicList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载 item 布局
        View itemView = View.inflate(context, R.layout.item_topic_list, null);
        return new TopicListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listener can read it. Each rebind installs a new listener with the
        // model for the new position.
        final TopicListModel model = topicList.get(position);
        TopicListViewHolder vh = (TopicListViewHolder) holder;
        vh.titleView.setText("#" + model.getTitle() + "#");
        // The raw join count is passed as the format argument of the topic_join_num string.
        vh.attendCountView.setText(context.getString(R.string.topic_join_num, model.getJoin_num()));
        vh.descView.setText(model.getDescription());
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                StatUtils.countEvent(context, "EVENT_TOPIC_JOIN_CLICK");
                // context is cast to Activity here, so a click needs the adapter to hold an
                // Activity.
                IntentUtils.openTopicInfo((Activity) context, model.getTid());
                new ItemTypeInfoModel().pushSongClick(model.getTid(), "20", "发现", "话题", null);
            }
        });
        vh.coverView.setRatio(0.33333334f);
        GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(model.getAvatar_big()),
                vh.coverView, R.drawable.default_pic2, R.drawable.default_pic2);
    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    /**
     * Static, so it keeps no reference to the adapter. The views are looked up by id once per
     * holder, using ids from two R classes.
     */
    static class TopicListViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private TextView attendCountView;
        private TextView descView;
        private DynamicHeightImageView coverView;

        public TopicListViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(com.ixdatia.fitness.R.id.rl_container);
            titleView = itemView.findViewById(com.ixdatia.fitness.R.id.tv_name);
            attendCountView = itemView.findViewById(R.id.tv_attend_count);
            descView = itemView.findViewById(R.id.tv_des);
            coverView = itemView.findViewById(com.ixdatia.fitness.R.id.iv_cover);
        }
    }

}
