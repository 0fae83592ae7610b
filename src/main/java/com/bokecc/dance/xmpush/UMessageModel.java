/*
 * Serializable holder for one push message's display content, navigation target and tracking
 * identifiers. Every field is public and mutable, and the class has no constructor logic or
 * validation. The bitmap is transient, so a copy that has gone through Java serialization comes
 * back with bitmap null and must have it reloaded.
 */
package com.bokecc.dance.xmpush;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UMessageModel implements Serializable {
    public String title;
    public String text;
    public String type;
    public String vid;
    public String url;
    /**
     * Holds a Class object as data; Class is itself serializable, so this field survives
     * serialization.
     */
    public Class<?> cls;
    public String job_id;
    public String pushChannel;
    public String umengBody;
    public boolean isnotify;
    public String largeIcon;
    public String uid;
    public String pid;
    public String name;
    public String mp3id;
    public String effect;
    public String tid;
    public String pic;
    public String pic_type;
    /**
     * Excluded from serialization because Bitmap is not Serializable; treat it as a cache that may
     * be null.
     */
    public transient Bitmap bitmap;
    public String push_id;
    public String push_cate;
    public String push_mode;
    public String push_api;
    public String rsource;
    /**
     * A boxed Integer that starts at 0; because it is boxed it can be set to null, so unboxing it
     * needs a null check.
     */
    public Integer practice_flag = 0;

    public String userName;
    public int displayNum;

    @Override
    public String toString() {
        // Lists most fields but leaves out bitmap, rsource and practice_flag, so those never
        // appear in log output built from this string.
        return "UMessageModel{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", vid='" + vid + '\'' +
                ", url='" + url + '\'' +
                ", cls=" + cls +
                ", job_id='" + job_id + '\'' +
                ", pushChannel='" + pushChannel + '\'' +
                ", umengBody='" + umengBody + '\'' +
                ", isnotify=" + isnotify +
                ", largeIcon='" + largeIcon + '\'' +
                ", uid='" + uid + '\'' +
                ", pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                ", mp3id='" + mp3id + '\'' +
                ", effect='" + effect + '\'' +
                ", tid='" + tid + '\'' +
                ", pic='" + pic + '\'' +
                ", pic_type='" + pic_type + '\'' +
                ", userName='" + userName + '\'' +
                ", push_id='" + push_id + '\'' +
                ", push_cate='" + push_cate + '\'' +
                ", push_mode='" + push_mode + '\'' +
                ", push_api='" + push_api + '\'' +
                ", displayNum=" + displayNum +
                '}';
    }
}
