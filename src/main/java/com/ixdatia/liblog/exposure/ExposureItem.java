/*
 * Describes one feed entry for exposure reports: its page and recommendation fields, position and
 * rank strings, ids and types, and nested entries from getVideos. The show rank is the only field
 * with a setter.
 */
package com.ixdatia.liblog.exposure;

import java.util.List;

public interface ExposureItem {
    String getPage();
    String getRToken();
    String getRuuid();
    String getRmodelid();
    String getRsource();
    String getRecinfo();
    String getRecsid();
    String getStrategyid();
    String getPosition();
    String getFrank();
    String getShowRank();
    String getPosRank();
    void setShowRank(String showRank);
    String getVidGroup();
    String getVid();
    String getUid();
    int getVid_type();
    int getItem_type();
    String getTemplate();
    List<? extends ExposureItem> getVideos();
}
