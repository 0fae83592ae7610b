/*
 * Feeds a RecyclerView for a dance template page. Position 0 is a header showing the join count,
 * the description and two sort tabs; each later position i shows videoList.get(i - 1), so the item
 * count is the list size plus one. setTemplate stores the template, picks the activity id that is
 * stamped onto a video when it is tapped, and refreshes. setVideoList only swaps the reference, so
 * the caller has to notify the adapter. Tapping a tab restyles both tabs and reports 3 (hot) or 2
 * (new) to the optional OnTabSelectListener. Under a StaggeredGridLayoutManager, the header spans
 * every column.
 */
package com.bokecc.active.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.DanceActiveTemplate;

import java.util.ArrayList;
import java.util.List;

public class ActiveTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so before any list is set getItemCount returns 1 and only the header shows. It
     * must never be set to null, because getItemCount calls size() on it.
     */
    private List<TDVideoModel> videoList = new ArrayList<>();
    private Context context;
    private OnTabSelectListener tabListener;
    /**
     * Stays null until setTemplate is called. While it is null, the header hides its join count
     * and description.
     */
    private DanceActiveTemplate template;
    private String activityId;

    public ActiveTemplateAdapter(Context context) {
        this.context = context;
    }

    /**
     * The template must not be null, because it is dereferenced at once. An empty active id falls
     * back to getVal(): for example, activeid "" and val "42" give activityId "42".
     */
    public void setTemplate(DanceActiveTemplate template) {
        this.template = template;
        if(TextUtils.isEmpty(this.template.getActiveid())) {
            activityId = this.template.getVal();
        } else {
            activityId = this.template.getActiveid();
        }
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setVideoList(List<TDVideoModel> videoList) {
        this.videoList = videoList;
    }

    public List<TDVideoModel> getVideoList() {
        return videoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use ItemHolder, which looks up every id. Ids that a layout lacks come
        // back null from findViewById, so header binding touches only header views and item
        // binding touches only item views.
        if (viewType == 1) {
            View itemHeaderView = View.inflate(context, R.layout.item_header_dance_template, null);
            return new ItemHolder(itemHeaderView);
        } else {
            View itemCommonView = View.inflate(context, R.layout.item_common_dance_template, null);
            return new ItemHolder(itemCommonView);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams templateLayoutParams = holder.itemView.getLayoutParams();
        // Position 0 gets full span and every other position gets false. The flag is set on every
        // attach because holders are recycled.
        if (templateLayoutParams != null && templateLayoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) templateLayoutParams;
            layoutParams.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            if (template != null) {
                ((ItemHolder) holder).joinNum.setText(context.getString(R.string.dance_template_join_num, template.getNum()));
                ((ItemHolder) holder).desc.setText(template.getDescs());
                ((ItemHolder) holder).joinNum.setVisibility(View.VISIBLE);
                ((ItemHolder) holder).desc.setVisibility(View.VISIBLE);
            } else {
                ((ItemHolder) holder).joinNum.setVisibility(View.GONE);
                ((ItemHolder) holder).desc.setVisibility(View.GONE);
            }
            ((ItemHolder) holder).hotTab.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
                    ((ItemHolder) holder).newTab.setTextColor(context.getResources().getColor(R.color.white_50));
                    // The listener is optional. The tab is restyled even when no listener is set.
                    if(tabListener != null) {
                        tabListener.onTabSelected(3);
                    }
                    // updateTabStyle sets the colours again together with the text sizes, so the
                    // colour lines just above are repeated there.
                    updateTabStyle((ItemHolder) holder, 3);
                }
            });
            ((ItemHolder) holder).newTab.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
                    ((ItemHolder) holder).hotTab.setTextColor(context.getResources().getColor(R.color.white_50));
                    if(tabListener != null) {
                        tabListener.onTabSelected(2);
                    }
                    updateTabStyle((ItemHolder) holder, 2);
                }
            });
        } else {
            // The header occupies position 0, so position 1 maps to videoList.get(0).
            TDVideoModel model = videoList.get(position - 1);
            //设置图片宽高比为9:16
            ((ItemHolder) holder).cover.setRatio(9f / 16f);
            // The picture path goes through addApiHost, and defaut_pic serves as both the
            // placeholder and the error image.
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(model.getPic()), ((ItemHolder) holder).cover,
                    R.drawable.defaut_pic, R.drawable.defaut_pic);
            ((ItemHolder) holder).title.setText(model.getTitle());
            loadAvatar(model.getAvatar(), ((ItemHolder) holder).avatar);
            ((ItemHolder) holder).cover.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The id is read at tap time, so a later setTemplate changes the id used by
                    // later taps without rebinding.
                    model.setActivityid(activityId);
                    IntentUtils.playVideo((Activity) context, model, "M039");
                }
            });
            ((ItemHolder) holder).title.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    model.setActivityid(activityId);
                    IntentUtils.playVideo((Activity) context, model, "M039");
                }
            });
            ((ItemHolder) holder).avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The profile opens only when the video has a non-empty uid.
                    if (!TextUtils.isEmpty(model.getUid())) {
                        IntentUtils.openUserProfileFrom((Activity) context, model.getUid(), 0);
                    }
                }
            });
            // Exactly one count is shown: the flower count when flower_num is non-empty, otherwise
            // good_total in the comments slot.
            if (TextUtils.isEmpty(model.getFlower_num())) {
                ((ItemHolder) holder).flowerCount.setVisibility(View.GONE);
                ((ItemHolder) holder).commentsCount.setVisibility(View.VISIBLE);
                ((ItemHolder) holder).commentsCount.setText(TextFormatUtils.formatCountLegacy(model.getGood_total()));
            } else {
                ((ItemHolder) holder).flowerCount.setVisibility(View.VISIBLE);
                ((ItemHolder) holder).commentsCount.setVisibility(View.GONE);
                ((ItemHolder) holder).flowerCount.setText(TextFormatUtils.formatCountLegacy(model.getFlower_num()));
            }
        }
    }

    /**
     * With pos 3, the hot tab gets 14dp in white and the new tab 12dp in white_50; any other pos
     * gives the reverse. For example, at density 2.0, 14dp becomes 28px and 12dp becomes 24px, and
     * the int cast truncates any fraction.
     */
    private void updateTabStyle(ItemHolder holder, int pos) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (pos == 3) {
            int smallSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
            // The size is given in pixels because applyDimension has already converted the dp
            // value.
            holder.hotTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
            holder.hotTab.setTextColor(context.getResources().getColor(R.color.white));

            int bigSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            holder.newTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigSize);
            holder.newTab.setTextColor(context.getResources().getColor(R.color.white_50));
        } else {
            int smallSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
            holder.newTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
            holder.newTab.setTextColor(context.getResources().getColor(R.color.white));

            int bigSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            holder.hotTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigSize);
            holder.hotTab.setTextColor(context.getResources().getColor(R.color.white_50));
        }
    }

    private void loadAvatar(String avatar, ImageView ivAvatar) {
        // The default head is set first, so a recycled view never keeps a previous avatar while
        // loading or when avatar is empty.
        ivAvatar.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatar)) {
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(avatar), ivAvatar,
                    R.drawable.default_round_head, R.drawable.default_round_head);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 1); every other position is type 2.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * Header views and item views share one holder. Which of them are non-null depends on the
         * layout that was inflated.
         */
        private TextView joinNum, desc, hotTab, newTab;

        private DynamicHeightImageView cover;
        private TextView title, commentsCount;
        public TextView flowerCount;
        private CircleImageView avatar;

        public ItemHolder(View itemView) {
            super(itemView);
            joinNum = itemView.findViewById(R.id.tv_join_num);
            desc = itemView.findViewById(R.id.tv_des);
            hotTab = itemView.findViewById(R.id.tv_hot);
            newTab = itemView.findViewById(R.id.tv_new);
            // These ids come from com.ixdatia.fitness.R rather than the app's own R class.
            cover = itemView.findViewById(com.ixdatia.fitness.R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_item_des);
            avatar = itemView.findViewById(com.ixdatia.fitness.R.id.iv_tag);
            commentsCount = itemView.findViewById(com.ixdatia.fitness.R.id.tv_comments_count);
            flowerCount = itemView.findViewById(com.ixdatia.fitness.R.id.tv_flower);
        }
    }

    /**
     * Receives 3 when the hot tab is tapped and 2 when the new tab is tapped.
     */
    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }
}
