/*
 * Wraps an UploadFinish value whose vid and mp3id strings are public and start null.
 */
package com.bokecc.dance.models.event;

//上传完成事件

public class EventUploadFinish {

    public UploadFinish mUploadFinish;

    public EventUploadFinish(UploadFinish uploadFinish) {
        this.mUploadFinish = uploadFinish;
    }

    public static class UploadFinish{
        public String vid;
        public String mp3id;
    }


}
