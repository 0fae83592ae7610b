/*
 * No fields; the constructor takes no arguments and does nothing.
 */
package com.bokecc.dance.models.event;

/**
 * 分享成功事件
 */
public class EventShareSuccess {

    public EventShareSuccess() {
    }

}
