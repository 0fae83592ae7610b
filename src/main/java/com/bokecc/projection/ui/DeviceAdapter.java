/*
 * Renders a list of cast devices, each row showing the device name and a connect button whose
 * label follows the item's selected flag. Tapping the button notifies the optional listener, then
 * marks every item sharing the tapped device's name as selected and all others as not, and redraws
 * the list. getSelectedItem and clearSelection read and reset the same per-item flags, so
 * selection state lives in the DeviceItem objects rather than in the adapter.
 */
package com.bokecc.projection.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 设备选择列表
 */
public class DeviceAdapter extends ArrayAdapter<DeviceItem> {

    private LayoutInflater inflater;

    private Context context;

    private OnDeviceClickListener listener;

    public DeviceAdapter(Context context) {
        super(context, 0);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. The name, click handler, tag and label below are
        // rewritten on every call, so data from an earlier position does not linger.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_device, null);
        }
        final DeviceItem item = getItem(position);
        if (item == null) {
            return convertView;
        }
        LelinkServiceInfo info = item.getServiceInfo();
        TextView ivName = convertView.findViewById(R.id.item_name);
        ivName.setText(info != null ? info.getName() : null);
        TextView tvSelected = convertView.findViewById(com.ixdatia.fitness.R.id.tv_selected);
        // The listener runs before updateSelection, so at that moment the tapped item's selected
        // flag still holds its old value.
        tvSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (listener != null) {
                    listener.onDeviceClick(v);
                }
                updateSelection(item);
            }
        });
        tvSelected.setTag(item);
        if (item.isSelected()) {
            tvSelected.setText("已连接");
        } else {
            tvSelected.setText("连接");
        }
        return convertView;
    }

    private void updateSelection(DeviceItem target) {
        for (int i = 0; i < getCount(); i++) {
            DeviceItem item = getItem(i);
            if (item != null) {
                // Items match by name, so every item with the tapped name is selected. Items with
                // a null or empty name are deselected, and so is every item when the tapped item
                // has no service info.
                if (item.getServiceInfo() != null && !TextUtils.isEmpty(item.getServiceInfo().getName()) && target.getServiceInfo() != null && item.getServiceInfo().getName().equals(target.getServiceInfo().getName())) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected item in list order, or null if none is selected.
     */
    public DeviceItem getSelectedItem() {
        for (int i = 0; i < getCount(); i++) {
            DeviceItem item = getItem(i);
            if (item == null) {
                continue;
            }
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    public void clearSelection(){
        for (int i = 0; i < getCount(); i++) {
            DeviceItem item = getItem(i);
            if (item != null) {
                item.setSelected(false);
            }
        }
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(View v);
    }
}
