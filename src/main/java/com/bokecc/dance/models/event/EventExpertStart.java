/*
 * Carries one flag, isShow, which stays true unless reassigned after construction.
 */
package com.bokecc.dance.models.event;

/**
 * @description PS舞团开始状态
 */
public class EventExpertStart {

    public boolean isShow = true;
    public EventExpertStart() {
    }

}
