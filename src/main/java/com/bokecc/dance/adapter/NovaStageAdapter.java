/*
 * Feed adapter for TDVideoModel items that reuses BaseFeedAdapter's item binding and adds
 * stage-specific display on top. It forces the avatar on and makes the row container transparent.
 * It shows the flower count only when there is one, hides the comment count and shows the play
 * count. Tapping the tag image opens the uploader's profile. Header holders are only
 * ButterKnife-bound, with nothing to fill, and refreshHeader always reports 1. getDataList hands
 * items to exposure logging.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;

import java.util.List;

public class NovaStageAdapter<T> extends BaseFeedAdapter<TDVideoModel> implements ExposureAdapter {

    public NovaStageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View root) {
        return new NovaStageHolder(root);
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, final int position, int inChannelPos) {
        // Set before the super call so the base binding already sees the avatar flag when it lays
        // out the row.
        setShowAvatar(true);
        super.bindItemHolder(holder, position, inChannelPos);
        // Assumes the base adapter passes only ItemHolder instances to this method.
        final ItemHolder h = (ItemHolder) holder;

        final TDVideoModel model = items.get(position);
        if (h.containerLayout != null) {
            h.containerLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // An empty value or "0" hides the flower text. A value such as "12" is shown through
        // formatCountLegacy.
        if (TextUtils.isEmpty(model.getFlower_num()) || "0".equals(model.getFlower_num())) {
            h.flowerText.setVisibility(View.GONE);
        } else {
            h.flowerText.setVisibility(View.VISIBLE);
            h.flowerText.setText(TextFormatUtils.formatCountLegacy(model.getFlower_num()));
        }

        // The comment count is always hidden here, and the play count is always shown from
        // getHits_total.
        h.commentsCountText.setVisibility(View.GONE);
        h.playCountText.setVisibility(View.VISIBLE);
        h.playCountText.setText(TextFormatUtils.formatCountLegacy(model.getHits_total()));

        h.tagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (!TextUtils.isEmpty(model.getUid())) {
                    // Casts context to Activity, so the adapter must be built with an Activity for
                    // this click to work. Nothing happens when the uid is empty.
                    IntentUtils.openUserProfile((Activity) context, model.getUid(), getLogPageId());
                }
            }
        });

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int position) {
        NovaStageHolder holder = (NovaStageAdapter.NovaStageHolder) h;
        // Only view type 0 is passed on to bindHeaderHolder.
        if (getItemViewType(position) == 0) {
            bindHeaderHolder(holder);
        }
    }

    @Override
    public List<? extends ExposureItem> getDataList() {
        return items;
    }

    class NovaStageHolder extends RecyclerView.ViewHolder {
        public NovaStageHolder(View item) {
            super(item);
            ButterKnife.bind(this, item);
        }
    }


    private void bindHeaderHolder(final NovaStageHolder holder) {
    }

    @Override
    protected int getItemLayoutId() {
        // Gives the base class the header layout resource to inflate.
        return R.layout.layout_header_novastage;
    }

    @Override
    public int refreshHeader() {
        return 1;
    }
}
