/*
 * Shows sub-tags as square grid cells holding a background image and a name. Tapping the image,
 * through a debounced listener, logs an event labelled with the tag name and opens the video list
 * for that tag. Cell size comes from the shared four-column width, so every cell is as wide as it
 * is tall.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.BaseAdapterRV;
import com.bokecc.basic.BaseHolderRV;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.topic.util.GridSizeUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TagList;

public class TagItemAdapter extends BaseAdapterRV<TagList.SubTagsBean> {
    private Activity activity;

    public TagItemAdapter(Context context) {
        super(context);
        // The context must be an Activity, because the click handler passes it to
        // IntentUtils.openSongVideo.
        activity = (Activity) context;
    }

    @Override
    public BaseHolderRV<TagList.SubTagsBean> createItemHolder(Context context, ViewGroup parent, int viewType) {
        return new TagItemHolder(context, parent, TagItemAdapter.this, viewType);
    }

    private class TagItemHolder extends BaseHolderRV<TagList.SubTagsBean> {

        public ImageView imageView;
        public TextView nameView;
        private final String tagName = TagItemHolder.class.getSimpleName();

        public TagItemHolder(Context context, ViewGroup parent, BaseAdapterRV<TagList.SubTagsBean> adapter, int viewType) {
            super(context, parent, adapter, viewType, R.layout.item_tag_item);
        }

        @Override
        public void initViews(View view) {
            imageView = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_image);
            nameView = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_name);
        }

        @Override
        protected void bindData(final TagList.SubTagsBean bean, int position) {
            // Changes the item view's existing layout params in place. Giving width and height the
            // same four-column width keeps the cell square.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // A flat colour is shown first so a recycled cell does not show the previous tag's
            // image while the new one loads.
            imageView.setImageResource(R.color.c_EEEEEE);
            // The image path is prefixed with the API host before loading.
            GlideUtils.displayUrl(TextFormatUtils.addApiHost(bean.background_img), imageView);
            nameView.setText(bean.name);
            layoutParams.width = GridSizeUtil.getFourColumnWidth();
            layoutParams.height = GridSizeUtil.getFourColumnWidth();
            // Set on the image and not on the whole cell, so taps on the name do nothing. The
            // listener is replaced on every bind to capture this row's bean.
            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Runs the debounced base handling after the analytics tracking and before
                    // logging the event and opening the page.
                    super.onClick(v);
                    StatUtils.countEventWithLabel(TagItemHolder.this.context, "EVENT_HOME_CATEGORY_ONCLICK_FOUR_FIVE", bean.name);
                    String type = "cat";
                    // The tag name is passed twice, with "cat" and 3 as fixed arguments.
                    IntentUtils.openSongVideo(activity, "1", bean.name, "", "",
                            bean.name, false, type, 3);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
