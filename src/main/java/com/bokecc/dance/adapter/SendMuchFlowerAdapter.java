/*
 * Shows flower-gift options as single-choice items with a name and a count. Tapping an item marks
 * it as the only checked config among the adapter's items, matching by name. It then rebinds every
 * item and passes the tapped config to the registered listener. A checked item gets a colored
 * border and a cover view that shows for 200 ms. Unchecked items get a white border and no cover.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.BaseAdapterRV;
import com.bokecc.basic.BaseHolderRV;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.SendFlowerConfig;

public class SendMuchFlowerAdapter extends BaseAdapterRV<SendFlowerConfig.FlowerConfig> {
    /**
     * Optional listener; if none is set, clicks still update the selection but nothing else is
     * told.
     */
    private OnFlowerSelectListener listener;

    public SendMuchFlowerAdapter(Context context) {
        super(context);
    }

    public void setOnFlowerSelectListener(SendMuchFlowerAdapter.OnFlowerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseHolderRV createItemHolder(Context context, ViewGroup parent, int viewType) {
        // Every view type gets the same FlowerHolder with the item_send_much_flower layout.
        return new SendMuchFlowerAdapter.FlowerHolder(context, parent, this, viewType, R.layout.item_send_much_flower);
    }

    public interface OnFlowerSelectListener{
        void onFlowerSelect(SendFlowerConfig.FlowerConfig config);
    }

    class FlowerHolder extends BaseHolderRV<SendFlowerConfig.FlowerConfig>{
        TextView nameText;
        TextView countText;
        View borderView;
        View coverView;

        public FlowerHolder(Context context, ViewGroup parent, BaseAdapterRV adapter, int viewType, int layoutId) {
            super(context, parent, adapter, viewType, layoutId);
        }

        @Override
        public void initViews(View itemView) {
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            countText = (TextView) itemView.findViewById(R.id.tv_item_count);
            borderView = itemView.findViewById(R.id.rl_item_border);
            coverView = itemView.findViewById(R.id.v_cover);
        }

        @Override
        protected void bindData(final SendFlowerConfig.FlowerConfig item, int pos) {
            nameText.setText(item.getName());
            countText.setText(item.getNum());
            // The click handler keeps the item from this bind, so it selects the config that was
            // on screen when the item was tapped.
            borderView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Selection changes before the rebind and before the callback, so the listener
                    // sees the items already updated.
                    selectFlower(item);
                    SendMuchFlowerAdapter.this.notifyDataSetChanged();
                    if (listener != null)
                        listener.onFlowerSelect(item);
                }
            });
            // The checked state lives on the config objects, not the holder, so it survives
            // recycling and scrolling.
            if (item.isChecked()){
                borderView.setBackgroundColor(context.getResources().getColor(R.color.c_ff9800));
                coverView.setVisibility(View.VISIBLE);
                // The cover flashes for 200 ms; every bind of a checked item repeats this,
                // including the rebind that follows each tap.
                coverView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coverView.setVisibility(View.GONE);
                    }
                }, 200);
            } else {
                borderView.setBackgroundColor(context.getResources().getColor(R.color.white));
                coverView.setVisibility(View.GONE);
            }
        }

        private void selectFlower(SendFlowerConfig.FlowerConfig item){
            // Clears every config and checks the ones whose name equals the tapped item's, so
            // configs that share a name all become checked.
            for (SendFlowerConfig.FlowerConfig config : items){
                config.setChecked(false);
                if (config.getName().equals(item.getName())){
                    config.setChecked(true);
                }
            }
        }
    }
}
