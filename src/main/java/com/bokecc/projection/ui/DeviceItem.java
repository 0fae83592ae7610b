/*
 * Pairs a discovered cast service with a selected flag that DeviceAdapter sets on tap and reads to
 * label the row and report the chosen device.
 */
package com.bokecc.projection.ui;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class DeviceItem {

    private LelinkServiceInfo serviceInfo;

    private boolean selected;

    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(LelinkServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
