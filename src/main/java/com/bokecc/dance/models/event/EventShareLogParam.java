/*
 * Pairs an ExposureData object with a TDVideoModel; both references are stored as given and stay
 * publicly writable.
 */
package com.bokecc.dance.models.event;

import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.liblog.video.ExposureData;

public class EventShareLogParam {

    public ExposureData logNewParam;
    public TDVideoModel videoinfo;

    public EventShareLogParam(ExposureData logNewParam, TDVideoModel videoinfo) {
        this.logNewParam = logNewParam;
        this.videoinfo = videoinfo;
    }

}
