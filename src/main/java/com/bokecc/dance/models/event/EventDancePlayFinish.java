/*
 * Holds no data; only its class identifies the message.
 */
package com.bokecc.dance.models.event;

/**
 * @description 视频播放结束
 */
public class EventDancePlayFinish {

    public EventDancePlayFinish() {
    }
}
