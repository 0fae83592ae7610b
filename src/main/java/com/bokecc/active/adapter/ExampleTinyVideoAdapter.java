/*
 * Feed adapter on BaseFeedAdapter for the example videos of one mp3 id. It creates holders like a
 * header-aware feed: view type 0 wraps the supplied header view, and other types inflate a layout
 * chosen by layoutStyle. Binding always shows the flower count and hides the play count, time and
 * comments. When ranking is on and the source type is not FROM_TYPE_MESSAGE_FEATURED, it puts rank
 * icons on the top positions, shifted down by one when the first item is stuck. The mp3 id is
 * stamped onto the tapped model before onItemClick.
 */
package com.bokecc.active.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.BaseFeedAdapter;
import com.bokecc.dance.models.TDVideoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ExampleTinyVideoAdapter<T> extends BaseFeedAdapter<TDVideoModel> {

    /**
     * Rank icons appear only when this is "1", which is the default.
     */
    private String rankEnabled = "1";

    private String mp3Id;
    /**
     * Rank icons are suppressed only when this equals "FROM_TYPE_MESSAGE_FEATURED".
     */
    private String sourceType = "1";

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup group, int position, View view) {
        return createItemHolder(group, position, view);
    }

    public ExampleTinyVideoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setRankEnabled(String rankEnabled) {
        this.rankEnabled = rankEnabled;
    }

    public void setMp3Id(String id) {
        this.mp3Id = id;
    }

    private String sortType;

    /** The list's current sort tab, as the page last chose it. */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    @Override
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return null;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public ItemHolder createItemHolder(ViewGroup group, int viewType, View view) {
        if (viewType == 0) {
            ViewGroup headerContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recycler_header_container, group, false);
            // The header view is detached from any earlier parent first, because Android throws
            // when a view that already has a parent is added again.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) (view.getParent());
                parent.removeView(view);
            }
            headerContainer.addView(view);
            return new ItemHolder(headerContainer);
        } else if (layoutStyle == 2) {
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_feed_one_row, group, false));
        } else {
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, group, false));
        }
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder aholder, final int position, int viewType) {
        final ItemHolder holder = (ItemHolder) aholder;
        super.bindItemHolder(holder, position, viewType);
        final TDVideoModel tdVideoModel = items.get(position);
        //判断第一个名人堂Item是否为推荐视频
        boolean isRecommed = "1".equals(items.get(0).getStick());
        holder.playCountText.setVisibility(View.GONE);
        holder.timeText.setVisibility(View.GONE);

        // A null, empty or "0" flower_num shows the literal "0"; any other value goes through
        // formatCount.
        if (!TextUtils.isEmpty(tdVideoModel.getFlower_num()) && !"0".equals(tdVideoModel.getFlower_num())) {
            holder.flowerText.setText(TextFormatUtils.formatCount(tdVideoModel.getFlower_num()));
        } else {
            holder.flowerText.setText("0");
        }
        holder.flowerText.setVisibility(View.VISIBLE);
        holder.commentsCountText.setVisibility(View.GONE);

        // Cleared first, so positions outside the ranked ones, and disabled ranking, show no icon
        // on a recycled holder.
        holder.levelImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(rankEnabled) && "1".equals(rankEnabled) && !"FROM_TYPE_MESSAGE_FEATURED".equals(sourceType)) {
            // When the first item is stuck, position 0 gets icon_example_daren_top with its own
            // bottom background, and positions 1, 2 and 3 get icon_jin, icon_yin and icon_tong.
            // For example, with items [stuck, a, b, c], a gets icon_jin. Without a stuck first
            // item, positions 0, 1 and 2 get those three icons instead.
            if (isRecommed) {
                if (position == 0) {
                    holder.levelImage.setVisibility(View.VISIBLE);
                    holder.levelImage.setImageResource(R.drawable.icon_example_daren_top);
                    holder.videoInfoLayout.setBackgroundResource(R.drawable.icon_example_daren_bottom);
                } else {
                    if (position == 1) {
                        holder.levelImage.setVisibility(View.VISIBLE);
                        holder.levelImage.setImageResource(R.drawable.icon_jin);
                    } else if (position == 2) {
                        holder.levelImage.setVisibility(View.VISIBLE);
                        holder.levelImage.setImageResource(R.drawable.icon_yin);
                    } else if (position == 3) {
                        holder.levelImage.setVisibility(View.VISIBLE);
                        holder.levelImage.setImageResource(R.drawable.icon_tong);
                    }
                    // The non-top positions get pic_video_bg, so a recycled holder drops the top
                    // item's background.
                    holder.videoInfoLayout.setBackgroundResource(R.drawable.pic_video_bg);
                }
            } else {
                if (position == 0) {
                    holder.levelImage.setVisibility(View.VISIBLE);
                    holder.levelImage.setImageResource(R.drawable.icon_jin);
                } else if (position == 1) {
                    holder.levelImage.setVisibility(View.VISIBLE);
                    holder.levelImage.setImageResource(R.drawable.icon_yin);
                } else if (position == 2) {
                    holder.levelImage.setVisibility(View.VISIBLE);
                    holder.levelImage.setImageResource(R.drawable.icon_tong);
                }
                holder.videoInfoLayout.setBackgroundResource(R.drawable.pic_video_bg);
            }
        }

        // The page is 1-based: position / pageSize + 1, so with a pageSize of 10, position 10
        // gives "2". pageSize must be non-zero.
        tdVideoModel.page = Integer.toString((position / pageSize) + 1);
        tdVideoModel.position = Integer.toString(position);
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // mp3Id is read at tap time. It is null if setMp3Id was never called.
                tdVideoModel.setMp3id(mp3Id);
                onItemClick(tdVideoModel, v);
            }
        });
        holder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                tdVideoModel.setMp3id(mp3Id);
                onItemClick(tdVideoModel, v);
            }
        });
    }
}
