/*
 * Holds five optional lists of tracking URLs for the stages of an ad download and parcels them so
 * they can ride inside DownloadApkData. Each list is written as a presence flag, then its size and
 * its strings, in fixed field order, and the parcel constructor reads the same sequence back.
 * AdDownloadService reads the download-begin, download-end and install-begin lists.
 */
package com.bokecc.basic.download.ad

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class DownloadReport (
    var downloadBeginUrls: ArrayList<String>? = null,
    var downloadEndUrls: ArrayList<String>? = null,
    var installBeginUrls: ArrayList<String>? = null,
    var installEndUrls: ArrayList<String>? = null,
    var openAppUrls: ArrayList<String>? = null
) : Parcelable {
    // Setters under the names Java callers use.
    fun setBeginDownloadUrl(urls: ArrayList<String>?) { downloadBeginUrls = urls }
    fun setEndDownloadUrl(urls: ArrayList<String>?) { downloadEndUrls = urls }
    fun setBeginInstallUrl(urls: ArrayList<String>?) { installBeginUrls = urls }
    /**
     * Fills installEndUrls; reportInstall reads installBeginUrls, which is set by
     * setBeginInstallUrl.
     */
    fun setInstallUrl(urls: ArrayList<String>?) { installEndUrls = urls }
    fun setOpenAppUrl(urls: ArrayList<String>?) { openAppUrls = urls }

    /**
     * Reads each list in field order as flag, then size, then that many strings: the ints 1,2
     * followed by "a","b" give ["a","b"], the ints 1,0 give an empty list, and a lone 0 gives
     * null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt().let { size ->
            ArrayList<String>(size).apply{
                for(i in 0 until size){
                    add(parcel.readString())
                }
            }
        } else null,
        if (parcel.readInt() != 0) parcel.readInt().let { size ->
            ArrayList<String>(size).apply{
                for(i in 0 until size){
                    add(parcel.readString())
                }
            }
        } else null,
        if (parcel.readInt() != 0) parcel.readInt().let { size ->
            ArrayList<String>(size).apply{
                for(i in 0 until size){
                    add(parcel.readString())
                }
            }
        } else null,
        if (parcel.readInt() != 0) parcel.readInt().let { size ->
            ArrayList<String>(size).apply{
                for(i in 0 until size){
                    add(parcel.readString())
                }
            }
        } else null,
        if (parcel.readInt() != 0) parcel.readInt().let { size ->
            ArrayList<String>(size).apply{
                for(i in 0 until size){
                    add(parcel.readString())
                }
            }
        } else null) {
    }

    /**
     * The write order must match the parcel constructor, because a change to field order or format
     * on only one side makes every later list read from the wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        downloadBeginUrls?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { url -> parcel.writeString(url) }
        } ?: parcel.writeInt(0)

        downloadEndUrls?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { url -> parcel.writeString(url) }
        } ?: parcel.writeInt(0)

        installBeginUrls?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { url -> parcel.writeString(url) }
        } ?: parcel.writeInt(0)

        installEndUrls?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { url -> parcel.writeString(url) }
        } ?: parcel.writeInt(0)

        openAppUrls?.let{
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { url -> parcel.writeString(url) }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator used by Parcel, and by DownloadApkData when it rebuilds a report that is present.
     */
    companion object CREATOR : Parcelable.Creator<DownloadReport> {
        override fun createFromParcel(parcel: Parcel): DownloadReport {
            return DownloadReport(parcel)
        }

        override fun newArray(size: Int): Array<DownloadReport?> {
            return arrayOfNulls(size)
        }
    }
}
