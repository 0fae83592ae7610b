/*
 * Holds one user's uid, picture, name and three more integers. Android can pass it between
 * components because it is flattened into a Parcel and then rebuilt from it field by field.
 */
package com.ixdatia.datasdk.model

import android.os.Parcel
import android.os.Parcelable

data class NewVideoUserModel(
    var uid: Int = 0,
    var pic: String? = null,
    var name: String? = null,
    var is_red: Int = 0,
    var level: Int = 0,
    var index: Int = 0
) : Parcelable {

    /**
     * Write order is int, string, string, int, int, int, and createFromParcel must read in this
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uid)
        parcel.writeString(pic)
        parcel.writeString(name)
        parcel.writeInt(is_red)
        parcel.writeInt(level)
        parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewVideoUserModel> {
        /**
         * Reads in the exact order writeToParcel writes. Changing one order without the other
         * moves every later value into the wrong field.
         */
        override fun createFromParcel(parcel: Parcel): NewVideoUserModel {
            return NewVideoUserModel(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<NewVideoUserModel?> {
            return arrayOfNulls(size)
        }
    }
}
