package com.bokecc.dance.models.event;

/**
 * @description: 点击分享按钮事件
 */
public class EventClickShare {

    public String type;//点击分享的类型 TYPE_HORIZONTAL  横屏  TYPE_VERTICAL  竖屏
    /**
     * vid defaults to 0, but the constructor always overwrites it.
     */
    public long vid = 0;//当前分享的vid

    public EventClickShare(String type, long vid) {
        this.type = type;
        this.vid = vid;
    }

}
