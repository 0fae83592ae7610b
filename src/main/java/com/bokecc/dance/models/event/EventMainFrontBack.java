/*
 * Empty payload: the constructor takes nothing and no fields exist.
 */
package com.bokecc.dance.models.event;

/**
 * @description 前后台切换
 */
public class EventMainFrontBack {

    public EventMainFrontBack() {
    }

}
