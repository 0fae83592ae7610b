/*
 * Holds private list state for local playback: a plain list of download items, an observable list
 * built with false, and a selected position that starts at -1.
 */
package com.bokecc.dance.activity.localPlayer

import androidx.lifecycle.ViewModel
import com.bokecc.features.download.data.DownloadUIData
import com.ixdatia.android.arch.data.MutableObservableList
import java.util.ArrayList

class LocalVideoPlayViewModel : ViewModel(){
    private var localItems:ArrayList<DownloadUIData> = ArrayList()
    private val downloadItems = MutableObservableList<DownloadUIData>(false)
    private var selectedPosition:Int = -1
}
