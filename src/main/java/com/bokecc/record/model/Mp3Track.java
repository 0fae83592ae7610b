/*
 * Music entry pairing an Mp3Model with a list position and flags for selection and microphone
 * recording. Both flags can be set here, while only the model and the position can be read back.
 */
package com.bokecc.record.model;

import com.ixdatia.datasdk.model.Mp3Model;

/**
 * 音乐条目
 */
public class Mp3Track {

    Mp3Model mp3Model;

    boolean selected;

    int position;

    boolean recordMic;

    public Mp3Model getMp3Model() {
        return mp3Model;
    }

    public void setMp3Model(Mp3Model mp3Model) {
        this.mp3Model = mp3Model;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRecordMic(boolean recordMic) {
        this.recordMic = recordMic;
    }
}
