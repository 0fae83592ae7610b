/*
 * Lists photo templates as thumbnail rows and tracks one current template through each model's
 * current flag. Binding loads the thumbnail and shows the marker only on the current model. A
 * thumbnail click passes the holder's stored position to selectItem, which rewrites every flag and
 * rebinds all rows, and then tells the listener. Callers can also call selectItem directly to move
 * the marker without notifying the listener.
 */
package com.bokecc.photovideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.PhotoTemplateModel;

import java.util.List;

public class PhotoTemplateAdapter extends RecyclerView.Adapter {

    String TAG = "PhotoTemplateAdapter";

    private Context context;
    private List<PhotoTemplateModel> models;
    private int selectedPosition = 0;

    private OnTemplateSelectListener listener;

    public PhotoTemplateAdapter(Context context, List<PhotoTemplateModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_template, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The click handler reads this stored position, and it stays right because every selection
        // change rebinds all rows.
        viewHolder.position = position;
        PhotoTemplateModel model = models.get(position);

        // The template with id "0" gets no thumbnail loaded
        if (!TextUtils.isEmpty(model.getThumbnail()) && !model.getId().equals("0")) {
            ImageLoader.load(null, TextFormatUtils.addApiHost(model.getThumbnail())).thumbnail(0.3F).centerCrop()
                    .into(viewHolder.mImgFilter);
        } else {
            viewHolder.mImgFilter.setImageDrawable(null);
        }
        // INVISIBLE rather than GONE keeps the marker's space in the row while it is hidden.
        if (model.isCurrent()) {
            viewHolder.mIvCurrent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvCurrent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    /**
     * Non-static so its click handler can reach the adapter's listener and selectItem.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;

        @BindView(R.id.img_filter)
        public DynamicHeightRoundImageView mImgFilter;

        @BindView(com.ixdatia.fitness.R.id.iv_current)
        public ImageView mIvCurrent;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only the thumbnail takes clicks; the marker has no listener.
            mImgFilter.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            selectedPosition = position;
            selectItem(position);
            if (listener != null) {
                // Runs after the flags are rebuilt, so the listener sees the new current model.
                listener.onTemplateSelected(position);
            }
        }
    }

    /**
     * Sets the flag true at the given index and false everywhere else, e.g. index 2 of four models
     * leaves only models[2] current; an index outside the list clears every flag.
     */
    private void updateCurrentSelection(int selectedPosition) {
        for (int i = 0; i < models.size(); i++) {
            if (i == selectedPosition) {
                models.get(selectedPosition).setCurrent(true);
            } else {
                models.get(i).setCurrent(false);
            }
        }
    }

    public void selectItem(int position) {
        updateCurrentSelection(position);
        // Every row is rebound because the previously current row must hide its marker too.
        notifyDataSetChanged();
    }

    public void setListener(OnTemplateSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTemplateSelectListener {
        void onTemplateSelected(int position);
    }
}
