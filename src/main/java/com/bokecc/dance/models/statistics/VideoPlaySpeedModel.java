/*
 * Carries play statistics for one video as 34 public string fields and makes them Parcelable so
 * the record can pass between Android components. writeToParcel writes the fields in one fixed
 * sequence, and the Parcel constructor reads them back in that same sequence. CREATOR is what
 * Android's Parcel machinery calls to rebuild instances. Parcel strings are positional, so the two
 * lists must stay aligned: adding, removing or reordering a field in only one of them shifts every
 * later value into the wrong field.
 */
package com.bokecc.dance.models.statistics;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPlaySpeedModel implements Parcelable {
    public String vid;//视频id
    public String rate;//码率
    public String action;//状态
    public String online;//是否在线
    public String percent;//当前百分比
    public String isdownload;//是否已下载
    public String videotype;//视频类型
    public String old_ac;
    public String new_ac;
    public String isnew;//是否是新版本
    public String buffertime;
    public String cdn_source;//	源
    public String ishigh;
    public String playtime;//播放时长
    public String playid;//播放id
    public String source;//	来源
    public String client_module;//	所属模块
    public String lite;
    public String rsource;//统计用的推荐source
    public String ruuid;//推荐时的uuid
    public String rank;//排序
    public String rmodelid;//推荐模型id
    public String strategyid;//策略id
    public String recsid;
    public String traceid;
    public String type;//视频类型
    public String key;
    public String page;
    public String position;
    public String c_page;
    public String c_module;
    public String f_module;
    public String vtype;
    public String vuid;

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 34 fields as strings; a null field is written as null and read back as null. This
     * sequence is the wire format and must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeString(this.rate);
        dest.writeString(this.action);
        dest.writeString(this.online);
        dest.writeString(this.percent);
        dest.writeString(this.isdownload);
        dest.writeString(this.videotype);
        dest.writeString(this.old_ac);
        dest.writeString(this.new_ac);
        dest.writeString(this.isnew);
        dest.writeString(this.buffertime);
        dest.writeString(this.cdn_source);
        dest.writeString(this.ishigh);
        dest.writeString(this.playtime);
        dest.writeString(this.playid);
        dest.writeString(this.source);
        dest.writeString(this.client_module);
        dest.writeString(this.lite);
        dest.writeString(this.rsource);
        dest.writeString(this.ruuid);
        dest.writeString(this.rank);
        dest.writeString(this.rmodelid);
        dest.writeString(this.strategyid);
        dest.writeString(this.recsid);
        dest.writeString(this.traceid);
        dest.writeString(this.type);
        dest.writeString(this.key);
        dest.writeString(this.page);
        dest.writeString(this.position);
        dest.writeString(this.c_page);
        dest.writeString(this.c_module);
        dest.writeString(this.f_module);
        dest.writeString(this.vtype);
        dest.writeString(this.vuid);
    }

    /**
     * Leaves every field null; callers fill in only the values they have.
     */
    public VideoPlaySpeedModel() {
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel wrote them: the first readString
     * returns vid and the last returns vuid. A field inserted in the middle of only one list
     * misassigns every field after it.
     */
    protected VideoPlaySpeedModel(Parcel in) {
        this.vid = in.readString();
        this.rate = in.readString();
        this.action = in.readString();
        this.online = in.readString();
        this.percent = in.readString();
        this.isdownload = in.readString();
        this.videotype = in.readString();
        this.old_ac = in.readString();
        this.new_ac = in.readString();
        this.isnew = in.readString();
        this.buffertime = in.readString();
        this.cdn_source = in.readString();
        this.ishigh = in.readString();
        this.playtime = in.readString();
        this.playid = in.readString();
        this.source = in.readString();
        this.client_module = in.readString();
        this.lite = in.readString();
        this.rsource = in.readString();
        this.ruuid = in.readString();
        this.rank = in.readString();
        this.rmodelid = in.readString();
        this.strategyid = in.readString();
        this.recsid = in.readString();
        this.traceid = in.readString();
        this.type = in.readString();
        this.key = in.readString();
        this.page = in.readString();
        this.position = in.readString();
        this.c_page = in.readString();
        this.c_module = in.readString();
        this.f_module = in.readString();
        this.vtype = in.readString();
        this.vuid = in.readString();
    }

    /**
     * Static Creator that Android's Parcel machinery uses to rebuild VideoPlaySpeedModel objects.
     */
    public static final Creator<VideoPlaySpeedModel> CREATOR = new Creator<VideoPlaySpeedModel>() {
        @Override
        public VideoPlaySpeedModel createFromParcel(Parcel source) {
            return new VideoPlaySpeedModel(source);
        }

        @Override
        public VideoPlaySpeedModel[] newArray(int size) {
            // Allocates an array of nulls for Parcel to fill when it unmarshals typed arrays.
            return new VideoPlaySpeedModel[size];
        }
    };
}
