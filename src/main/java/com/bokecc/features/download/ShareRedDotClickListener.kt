/*
 * Handles a tap on a row's share button and clears its red dot. Outside select mode it shares the
 * video in the default share mode. It then sets showRedDot to false on the row data, hides the dot
 * view, and reports the action with the video id.
 */
package com.bokecc.features.download

import android.view.View
import android.widget.ImageView
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.player.PlayerShareHelper
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadVideoData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 红点分享按钮点击事件
 */
class ShareRedDotClickListener(
  private val videoData: DownloadVideoData,
  private val uiData: DownloadUIData,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : View.OnClickListener {

  @SensorsDataInstrumented
  override fun onClick(view: View?) {
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
    ScreenUtils2.disableViewTemporarily(view!!)
    if (holder.owner.isSelectMode) { // 管理状态
      holder.owner.listener?.onItemSelect(holder.currentPosition)
      return
    }
    ViewHolder2.shareVideo(holder, videoData, PlayerShareHelper.getModeDefault())
    // The flag on uiData and the dot view are both changed, so the stored state matches what is
    // shown.
    uiData.showRedDot = false
    holder.itemView.findViewById<ImageView>(R.id.iv_red_point).visibility = View.GONE
    // The report runs after sharing starts, so it is only sent for taps made outside select mode.
    ViewHolder2.reportDownloadAction(holder, "", videoData.videoId)
  }
}
