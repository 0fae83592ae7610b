/*
 * Receives downloader progress events for a row and routes each one to the matching ring. Events
 * for the row's video id set the video progress ring, events for its music download id set the
 * audio ring, and all other events are ignored.
 */
package com.bokecc.features.download

import com.bokecc.dance.R
import com.bokecc.dance.views.TDDonutProgress
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.ixdatia.android.downloader.DownProgressEvent
import io.reactivex.functions.Consumer

/**
 * 下载进度回调
 */
class ProgressConsumer(
  private val uiData: DownloadUIData,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : Consumer<DownProgressEvent> {

  override fun accept(t: DownProgressEvent) {
    updateProgress(t)
  }

  /**
   * 更新下载进度
   */
  fun updateProgress(event: DownProgressEvent) {
    // The video id is checked first, so an event whose id matches both only updates the video
    // ring.
    if (event.task.uniqueId == uiData.video?.data?.videoId) {
      holder.itemView.findViewById<TDDonutProgress>(R.id.progressbar).progress = event.progress
    } else if (event.task.uniqueId == uiData.music?.data?.downloadId) {
      holder.itemView.findViewById<TDDonutProgress>(R.id.progressbar_audio).progress = event.progress
    }
  }
}
