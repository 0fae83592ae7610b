/*
 * Holds nothing; an instance is told apart only by its class.
 */
package com.bokecc.dance.models.event;

/**
 * @description 跳转登录成功后去我的收藏标识
 */
public class EventToMyCollect {

    public EventToMyCollect() {
    }

}
