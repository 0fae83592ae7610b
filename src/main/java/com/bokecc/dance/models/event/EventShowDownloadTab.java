/*
 * Carries one int type, defaulting to zero but always overwritten by the constructor.
 */
package com.bokecc.dance.models.event;

/**
 * 编辑页显示下载专题tab
 */

public class EventShowDownloadTab {
    public int type = 0;

    public EventShowDownloadTab(int type) {
        this.type = type;
    }
}
