/*
 * Describes one playable source of a video: a quality label, a quality code, a play address, and
 * addresses for progressive download and clipped playback. It can travel between Android
 * components as a Parcelable and can also be stored through Java serialization. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.ixdatia.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PlayUrl implements  Parcelable, Serializable{
    private static final long serialVersionUID = -1L;
    public String cdn_source;  // 清晰度名字 标清
    public String define;   // 标示属性 sd
    public String url;      // 播放地址  rtmp 或者 http
    public String download; // 边下边播的url  http格式
    public String clip; // 边下边播的剪辑视频

    /**
     * Reads the five strings in the same order writeToParcel writes them. Reordering or adding a
     * field on only one side would shift every later value.
     */
    protected PlayUrl(Parcel in) {
        cdn_source = in.readString();
        define = in.readString();
        url = in.readString();
        download = in.readString();
        clip = in.readString();
    }

    public PlayUrl() {
    }

    public static final Creator<PlayUrl> CREATOR = new Creator<PlayUrl>() {
        @Override
        public PlayUrl createFromParcel(Parcel in) {
            return new PlayUrl(in);
        }

        @Override
        public PlayUrl[] newArray(int size) {
            return new PlayUrl[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cdn_source);
        dest.writeString(define);
        dest.writeString(url);
        dest.writeString(download);
        dest.writeString(clip);
    }
}
