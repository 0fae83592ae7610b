/*
 * Pairs a boxed follow flag, which may be null, with a user id string.
 */
package com.bokecc.dance.models.event;

/**
 * @description 达人详情关注
 */
public class EventDarenFollow {

    public Boolean mFollow;
    public String mUid;

    public EventDarenFollow(Boolean follow, String uid) {
        this.mFollow = follow;
        this.mUid = uid;
    }


}
