/*
 * Shows a list of string items, one ImageHolder each, created and bound through BaseAdapterRV.
 * After the base bind, a click listener on the holder's imageView reports the tapped position to
 * the OnImageClickListener, if one is set.
 */
package com.bokecc.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.BaseAdapterRV;
import com.bokecc.basic.BaseHolderRV;
import com.bokecc.topic.holder.ImageHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 话题浏览图片适配器
 */

public class TopicImageAdapter extends BaseAdapterRV<String> {

    private OnImageClickListener listener;

    public TopicImageAdapter(Context context) {
        super(context);

    }

    @Override
    public BaseHolderRV<String> createItemHolder(Context context, ViewGroup parent, int viewType) {
        return new ImageHolder(context, parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base bind runs first; with no listener the method returns without touching the
        // image's click handler.
        super.onBindViewHolder(holder, position);
        if (listener == null) {
            return;
        }

        ImageHolder imageHolder = (ImageHolder) holder;
        imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The position passed on is the one captured at bind time.
                listener.onImageClick(v, position);
            }
        });
    }

    /**
     * Applies only to rows bound after this call; rows already bound keep whatever handler they
     * had.
     */
    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

}
