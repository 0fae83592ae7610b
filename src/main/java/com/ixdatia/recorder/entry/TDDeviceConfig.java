/*
 * Holds a brand name and a two-level map of TDAVConfig entries. The getter and setter pass the map
 * reference through without copying, so changes made through either side are shared.
 */
package com.ixdatia.recorder.entry;

import java.util.Map;

public class TDDeviceConfig {
    private String brand;
    private Map<String, Map<String, TDAVConfig>> deviceConfig;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Map<String, Map<String, TDAVConfig>> getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(Map<String, Map<String, TDAVConfig>> deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

}
