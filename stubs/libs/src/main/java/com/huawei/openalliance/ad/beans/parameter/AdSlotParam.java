// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.beans.parameter;

import java.util.List;

public class AdSlotParam {
    private List<String> adIds;
    private int deviceType;
    private int orientation;
    private boolean test;

    public List<String> getAdIds() { return adIds; }

    public static class Builder {
        private final AdSlotParam param = new AdSlotParam();

        public Builder setAdIds(List<String> adIds) { param.adIds = adIds; return this; }
        public Builder setDeviceType(int deviceType) { param.deviceType = deviceType; return this; }
        public Builder setOrientation(int orientation) { param.orientation = orientation; return this; }
        public Builder setTest(boolean test) { param.test = test; return this; }
        public AdSlotParam build() { return param; }
    }
}
