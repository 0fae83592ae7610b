/*
 * Parcelable payload for one ad APK download: it travels in the service's start intent and is kept
 * as the download task's tag. The nullable report and flags are parcelled behind a 1/0 presence
 * int. notifyId is carried through the parcel, so an unparcelled copy keeps its notification id.
 */
package com.bokecc.basic.download.ad

import android.os.Parcel
import android.os.Parcelable

data class DownloadApkData(
    val url: String?,
    val packageName: String? = "",
    var name: String? = "",
    var notifyId: Int = AdDownloadManager.getCounter(),
    var downloadReport: DownloadReport? = null,
    var isScoreTaskAd: Boolean? = false,
    var isDownloadComplete: Boolean? = false
) : Parcelable {
    /**
     * Three-argument form for callers that set only URL, package and name; notifyId takes a fresh
     * counter value.
     */
    constructor(url: String?, packageName: String?, name: String?) : this(url, packageName, name, AdDownloadManager.getCounter())

    /**
     * Reads in exactly writeToParcel's order, and a 0 presence int yields null, so a false flag is
     * distinct from an absent one: the ints 1,0 read as false, while a lone 0 reads as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        if (parcel.readInt() != 0) DownloadReport.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(packageName)
        parcel.writeString(name)
        parcel.writeInt(notifyId)
        // Each nullable field is written as a presence int and then its value: true writes 1,1,
        // false writes 1,0, and null writes a single 0.
        downloadReport?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        isScoreTaskAd?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        isDownloadComplete?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadApkData> {
        override fun createFromParcel(parcel: Parcel): DownloadApkData {
            return DownloadApkData(parcel)
        }

        override fun newArray(size: Int): Array<DownloadApkData?> {
            return arrayOfNulls(size)
        }
    }
}
