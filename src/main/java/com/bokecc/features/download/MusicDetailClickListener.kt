/*
 * Handles a tap on a row's music detail entry: in select mode it reports the row as a music
 * selection through the owner's listener, and otherwise it passes the row's music data to
 * ViewHolder2.handleMusicDetail.
 */
package com.bokecc.features.download

import android.view.View
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 舞曲详情页点击事件
 */
class MusicDetailClickListener(
  private val uiData: DownloadUIData,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : View.OnClickListener {

  @SensorsDataInstrumented
  override fun onClick(view: View?) {
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
    ScreenUtils2.disableViewTemporarily(view!!)
    // Selection here goes through onMusicSelect, not onItemSelect, so managing mode picks the
    // row's music rather than its video.
    if (holder.owner.isSelectMode) {
      holder.owner.listener?.onMusicSelect(holder.currentPosition)
      return
    }
    ViewHolder2.handleMusicDetail(holder, uiData.music)
  }
}
