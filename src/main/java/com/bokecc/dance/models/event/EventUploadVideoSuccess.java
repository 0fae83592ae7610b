/*
 * A fieldless type whose no-argument constructor does no work.
 */
package com.bokecc.dance.models.event;

//上传视频结束事件

public class EventUploadVideoSuccess {

    public EventUploadVideoSuccess() {
    }

}
