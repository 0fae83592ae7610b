/*
 * Feed adapter for video rows that runs the base feed binding first and then adjusts the counters
 * and the avatar tap on each row. bindItemHolder lets BaseFeedAdapter bind the holder. It then
 * sets the flower, comment and play counters and attaches a profile-opening click to tagImage. The
 * same items list is exposed to exposure tracking through getDataList, and refreshHeader reports
 * the header count alongside it.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;

import java.util.List;

public class ChoicenessAdapter<T> extends BaseFeedAdapter<TDVideoModel> implements ExposureAdapter {

    public ChoicenessAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder viewHolder, final int position, int type) {
        // Set before the base bind runs, so the superclass binding works with the avatar turned
        // on.
        setShowAvatar(true);
        super.bindItemHolder(viewHolder, position, type);
        final ItemHolder holder = (ItemHolder) viewHolder;
        final TDVideoModel video = items.get(position);

        // Reset on every bind because holders are recycled across rows.
        if (holder.containerLayout != null) holder.containerLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // The flower counter shows only for a non-empty value other than the literal "0". For
        // example, "" or "0" hides it, while "1200" is shown after formatCountLegacy formats it.
        if (!TextUtils.isEmpty(video.getFlower_num()) && !"0".equals(video.getFlower_num())){
            holder.flowerText.setVisibility(View.VISIBLE);
            holder.flowerText.setText(TextFormatUtils.formatCountLegacy(video.getFlower_num()));
        }else{
            holder.flowerText.setVisibility(View.GONE);
        }
        // Whatever the base bind set, the comment count is always hidden here and the play count
        // is always shown.
        holder.commentsCountText.setVisibility(View.GONE);
        holder.playCountText.setVisibility(View.VISIBLE);
        holder.playCountText.setText(TextFormatUtils.formatCountLegacy(video.getHits_total()));
        holder.tagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                //点击去到个人主页
                if (!TextUtils.isEmpty(video.getUid()) && logProvider != null && logProvider.onGet()!= null) IntentUtils.openUserProfileFrom((Activity) context, video.getUid(), logProvider.onGet().sourceType);
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        // Only view type 0 reaches bindHeader, which binds nothing, so header rows keep their
        // inflated layout.
        int viewType = getItemViewType(i);
        if (viewType == 0) {
            bindHeader(holder);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private void bindHeader(HeaderViewHolder holder) {

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_header_choiceness;
    }

    @Override
    public List<? extends ExposureItem> getDataList() {
        // Returns the items field itself rather than a copy, so exposure tracking sees the same
        // entries the rows are bound from.
        return items;
    }

    @Override
    public int refreshHeader() {
        return getHeaderCount();
    }
}
