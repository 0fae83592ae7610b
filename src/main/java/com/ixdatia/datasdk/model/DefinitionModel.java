/*
 * Holds a video's standard and high definition play URL lists plus the paid and cost ints. It can
 * be passed both as a Parcelable and as a Serializable.
 */
package com.ixdatia.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 定义模型    DefinitionModel  [视频参数请求]
 */

public class DefinitionModel implements Parcelable,Serializable{
    public List<PlayUrl> sd;//标清url列表
    public List<PlayUrl> hd;//高清url列表

    public int paid;// 是否付费视频之前的第一个字段，不需要了。
    public int cost;// 付费才显示，啥时候付费都显示这个字段，为0表示免费,

    /**
     * This no-arg constructor leaves both lists null and both ints 0. It is used alongside the
     * parcel constructor below.
     */
    public DefinitionModel() {
    }

    /**
     * The read order must match writeToParcel exactly: sd, hd, paid, then cost. Swapping any step
     * on either side shifts every later value. A null list written by writeTypedList reads back as
     * null.
     */
    protected DefinitionModel(Parcel in) {
        sd = in.createTypedArrayList(PlayUrl.CREATOR);
        hd = in.createTypedArrayList(PlayUrl.CREATOR);
        paid = in.readInt();
        cost = in.readInt();
    }

    /**
     * Android finds the unparceling factory through this public static field named CREATOR, so the
     * name and modifiers must stay as they are.
     */
    public static final Creator<DefinitionModel> CREATOR = new Creator<DefinitionModel>() {
        @Override
        public DefinitionModel createFromParcel(Parcel in) {
            return new DefinitionModel(in);
        }

        @Override
        public DefinitionModel[] newArray(int size) {
            return new DefinitionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(sd);
        parcel.writeTypedList(hd);
        parcel.writeInt(paid);
        parcel.writeInt(cost);
    }
}
