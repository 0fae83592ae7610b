/*
 * Gives the exposure code the current data list and the number of header rows.
 */
package com.ixdatia.liblog.exposure;

import java.util.List;

public interface ExposureAdapter {
    List<? extends ExposureItem> getDataList();
    int refreshHeader();
}
