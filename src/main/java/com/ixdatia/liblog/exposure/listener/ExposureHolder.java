/*
 * Pairs a list of integer ids with an ExposureListener. The list starts empty, and setIds swaps in
 * the caller's list reference without copying it.
 */
package com.ixdatia.liblog.exposure.listener;

import java.util.ArrayList;
import java.util.List;

public class ExposureHolder {
    private List<Integer> ids = new ArrayList<>();
    private ExposureListener listener;

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public ExposureListener getListener() {
        return listener;
    }

    public void setListener(ExposureListener listener) {
        this.listener = listener;
    }
}
