package com.bokecc.dance.models.event;

/**
 * @description 播放页收藏状态刷新
 */
public class EventPlayCollectChange {
    public int status = 0; //0：刷新   1：成功   -1：失败
    /**
     * status defaults to 0, but the constructor always sets it from the argument.
     */
    public EventPlayCollectChange(int status) {
        this.status = status;
    }

}
