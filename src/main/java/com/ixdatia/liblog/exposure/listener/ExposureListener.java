/*
 * Callback that receives an integer hash code with a list of exposure items.
 */
package com.ixdatia.liblog.exposure.listener;

import com.ixdatia.liblog.exposure.ExposureItem;

import java.util.List;

public interface ExposureListener {
    void onExposed(int hashcode, List<ExposureItem> exposureItems);
}
