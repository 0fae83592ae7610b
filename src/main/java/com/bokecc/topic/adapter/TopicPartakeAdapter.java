/*
 * Lists topic entries through a load-more RecyclerView adapter, with an optional header view from
 * the caller at data position 0. getDataCount, getDataItemViewType and bindDataViewHolder all
 * shift by one when a header is set, so with a header, data position 3 shows topicList.get(2).
 * Each entry row is a custom item view set to the adapter's type when it is created and bound with
 * the shared delete listener. A follow option marks every entry with the same uid as followed.
 */
package com.bokecc.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.dance.R;
import com.bokecc.dance.adapter.RecyclerViewLoadMoreAdapter;
import com.bokecc.topic.view.TopicItemView;
import com.ixdatia.datasdk.model.TopicModel;

import java.util.ArrayList;

public class TopicPartakeAdapter extends RecyclerViewLoadMoreAdapter {

    Context context;
    ArrayList<TopicModel> topicList = new ArrayList<>();
    /**
     * Passed to each item view when its holder is created. The three-argument constructor leaves
     * it at "2".
     */
    String type = "2";
    private TopicItemView.OnDeleteListener deleteListener;
    private View headerView;

    /**
     * Wraps the caller's header view as given; nothing is inflated for it.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public TopicPartakeAdapter(Context context, ArrayList<TopicModel> list, TopicItemView.OnDeleteListener deleteListener) {
        this.context = context;
        this.topicList = list;
        this.deleteListener = deleteListener;
    }

    public TopicPartakeAdapter(Context context, ArrayList<TopicModel> list, String type, TopicItemView.OnDeleteListener deleteListener) {
        this.context = context;
        this.topicList = list;
        this.type = type;
        this.deleteListener = deleteListener;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the header. Every header holder wraps the one view given to
        // setHeaderView.
        if (viewType == 1) {
            return new HeaderViewHolder(headerView);
        } else {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_partake, parent, false));
        }
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no data to bind.
        if (getItemViewType(position) == 1) {
            // no op.
            return;
        }
        // Data positions count the header but list indexes do not, so the index drops by one.
        if (headerView != null) {
            position--;
        }
        ItemViewHolder item = (ItemViewHolder) holder;
        item.mItem.bindData(topicList.get(position), deleteListener);

        item.mItem.setOnOptionListener(new TopicItemView.OnOptionListener() {
            @Override
            public void onOptionSelected(String type, TopicModel model) {
                if ("com.bokecc.dance.profile.follow".equals(type)) {
                    String uid = model.getUid();
                    for (int i = 0; i < topicList.size(); i++) {
                        // uid must not be null, since equals is called on it. Every entry by that
                        // user is marked, then all rows redraw.
                        if (uid.equals(topicList.get(i).getUid())) {
                            topicList.get(i).setIsfollow("1");
                        }
                    }
                    TopicPartakeAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getDataCount() {
        int count = topicList.size();
        // 有 headerView 时数据源 +1
        if (headerView != null) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getDataItemViewType(int position) {
        // Returns 1 only for the header, which is why createDataViewHolder and bindDataViewHolder
        // test for 1.
        if (headerView != null && position == 0) {
            return 1;
        }
        return super.getDataItemViewType(position);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports a single insert at 0, so the header appears without rebinding every row.
        notifyItemInserted(0);
    }

    public void setTopicList(ArrayList<TopicModel> topicList) {
        // Replaces the list reference, so later edits to the caller's list show here.
        this.topicList = topicList;
        notifyDataSetChanged();
    }

    public void removeTopic(TopicModel topicModel) {
        // Matches by equals. An absent model changes nothing and triggers no refresh.
        int index = topicList.indexOf(topicModel);
        if (index != -1) {
            topicList.remove(topicModel);
            notifyDataSetChanged();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item)
        TopicItemView mItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // mItem is set by the bind call above. type comes from the adapter's constructor, so
            // each row uses the type the adapter was built with.
            mItem.setType(type);
        }
    }
}
