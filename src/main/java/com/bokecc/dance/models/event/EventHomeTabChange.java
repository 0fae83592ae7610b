/*
 * Has no fields; the type alone distinguishes this signal.
 */
package com.bokecc.dance.models.event;

/**
 * @description 首页主tab变化
 */
public class EventHomeTabChange {

    public EventHomeTabChange() {
    }

}
