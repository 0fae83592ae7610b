/*
 * Wraps one WXSubscribeMessage, set in the constructor and read through getmWxSubscribeMessage.
 * The field is private with no setter, so the reference cannot change once the object is built.
 */
package com.bokecc.dance.models.event;

import com.bokecc.dance.models.WXSubscribeMessage;

/**
 * 微信连续消息订阅
 */
public class EventWxSubscribe {

    private WXSubscribeMessage mWxSubscribeMessage;

    public EventWxSubscribe(WXSubscribeMessage wxSubscribeMessage) {
        this.mWxSubscribeMessage = wxSubscribeMessage;
    }

    public WXSubscribeMessage getmWxSubscribeMessage() {
        return mWxSubscribeMessage;
    }


}
