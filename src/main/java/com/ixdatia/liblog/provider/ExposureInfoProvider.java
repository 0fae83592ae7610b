package com.ixdatia.liblog.provider;

import com.ixdatia.liblog.video.ExposureData;

/**
 * A page or list that tells the exposure log where its items are shown.
 */
public interface ExposureInfoProvider {
    ExposureData onGet();
}
