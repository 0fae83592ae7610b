/*
 * Pauses or resumes a row's video download when tapped. Outside select mode it looks up the task
 * by video id. State 1 pauses the task and any other state resumes it.
 */
package com.bokecc.features.download

import android.view.View
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.app.AppComponents
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadVideoData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 视频下载点击事件
 */
class VideoDownloadClickListener(
  private val uiData: DownloadUIData,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : View.OnClickListener {

  @SensorsDataInstrumented
  override fun onClick(view: View?) {
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
    ScreenUtils2.disableViewTemporarily(view!!)
    // 如果是管理状态，则进行选中操作
    if (holder.owner.isSelectMode) {
      holder.owner.listener?.onItemSelect(holder.currentPosition)
      return
    }
    // uiData.video must be non-null because it is force-unwrapped. A null video id is looked up as
    // an empty string.
    val task = AppComponents.downloader.findTask(uiData.video!!.data.videoId ?: "")
    // When no task is found the tap does nothing, whatever the state.
    if (task != null) {
      if (uiData.video!!.state == 1) {
        AppComponents.downloader.pauseTask(task)
      } else {
        AppComponents.downloader.resumeTask(task)
      }
    }
  }
}
