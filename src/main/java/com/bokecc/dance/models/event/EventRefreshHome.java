/*
 * Carries one p_tags string, passed to its only constructor.
 */
package com.bokecc.dance.models.event;

/**
 * @description 首页刷新
 */
public class EventRefreshHome {

    public String p_tags;

    public EventRefreshHome(String p_tags) {
        this.p_tags = p_tags;
    }

}
