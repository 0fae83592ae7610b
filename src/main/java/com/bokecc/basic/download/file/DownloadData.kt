/*
 * Carries a nullable name and path through a Parcel. writeToParcel writes name and then path, and
 * CREATOR reads them back in that same order, so the two methods must always change together.
 */
package com.bokecc.basic.download.file

import android.os.Parcel
import android.os.Parcelable

class DownloadData(val name: String?, val path: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(path)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DownloadData> {
            override fun createFromParcel(source: Parcel): DownloadData {
                val name = source.readString()
                val path = source.readString()
                return DownloadData(name, path)
            }

            override fun newArray(size: Int): Array<out DownloadData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
