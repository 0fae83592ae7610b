/*
 * Handles the send-file action for a downloaded dance track. Outside select mode, when the row's
 * music state is 3 the downloader is asked whether the file is complete. A complete file is
 * registered with the media scanner, offered to a send-file intent, and its music page is opened.
 * A missing file triggers a toast and a re-download. Any other state only shows a toast saying the
 * track cannot be sent yet.
 */
package com.bokecc.features.download

import android.view.View
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.app.AppComponents
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class MusicDownloadClickListener(
  private val uiData: DownloadUIData,
  private val music: DownloadMusicData,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : View.OnClickListener {

  @SensorsDataInstrumented
  override fun onClick(view: View?) {
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
    ScreenUtils2.disableViewTemporarily(view!!)
    if (holder.owner.isSelectMode) {
      holder.owner.listener?.onMusicSelect(holder.currentPosition)
      return
    }
    // uiData.music is force-unwrapped, so this listener must only be attached to rows that carry
    // music data, or the tap throws.
    if (uiData.music!!.state == 3) {
      // A null downloadId is looked up as an empty string instead of failing on null.
      if (AppComponents.downloader.isDownloadComplete(music.downloadId ?: "")) {
        FileUtils2.scanMediaFile(music.filePath)
        IntentUtils.openSendFile(ViewHolder2.contextOf(holder), music.filePath)
        // A missing mp3id is passed as -1.
        ViewHolder2.openMusicPage(holder, music.mp3id ?: "-1", "")
      } else {
        ToastUtil.getInstance().showToastSafe(ViewHolder2.contextOf(holder), "文件已经不存在，正在重新为你下载")
        ViewHolder2.redownload(holder, music.downloadId)
      }
    } else {
      ToastUtil.getInstance().showToastSafe(ViewHolder2.contextOf(holder), "舞曲还没有下载完成，不能发送到电脑哦")
    }
  }
}
