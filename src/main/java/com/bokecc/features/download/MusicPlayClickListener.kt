/*
 * Toggles local playback of a downloaded track from its row, or controls its download when the
 * track is not ready. With state 3 and the file present, a tap on the track already playing stops
 * the animation and pauses it, and any other tap starts it with the row's animation icons. A
 * missing file is re-downloaded. State 1 pauses the download task, and any other state cancels it.
 */
package com.bokecc.features.download

import android.view.View
import android.widget.ImageView
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 音乐播放点击事件
 */
class MusicPlayClickListener(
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
    if (uiData.music!!.state == 3) {
      if (FileUtils2.isPathExisting(music.filePath)) {
        // Both checks are needed because the owner's player is shared: if it is playing another
        // row's file, this tap switches to this track instead of pausing.
        if (holder.owner.playAnimator.isPlaying() &&
          holder.owner.playAnimator.getPlayingPath() == music.filePath
          ) {
          holder.owner.playAnimator.stopAnimation()
          holder.owner.playAnimator.pause(
            DownloadRecDelegate.playMode(holder.owner)
          )
        } else {
          // A queue index is passed only in play mode 1, as the row position minus one, so
          // uiPosition 4 gives 3; any other mode passes -1.
          holder.owner.playAnimator.playWithAnimation(
            holder.itemView.findViewById(R.id.ivstart_motion) as ImageView,
            holder.itemView.findViewById(
              R.id.ivstart_audio
            ) as ImageView, music,
            if (DownloadRecDelegate.playMode(holder.owner) == 1)
              uiData.uiPosition - 1
            else
              -1,
            DownloadRecDelegate.playMode(holder.owner))
          // The mp3id falls back to -1 when null.
          ViewHolder2.playMusic(holder, music.mp3id ?: "-1")
        }
      } else {
        ToastUtil.getInstance().showToastSafe(ViewHolder2.contextOf(holder), "文件已经不存在，正在重新为你下载")
        ViewHolder2.redownload(holder, music.downloadId)
      }
    } else if (uiData.music!!.state == 1) {
      // If no task exists for the download id, the tap returns without doing anything.
      val task = AppComponents.downloader.findTask(music.downloadId ?: "") ?: return
      AppComponents.downloader.pauseTask(task)
    } else {
      ViewHolder2.cancelDownload(holder, music.downloadId)
    }
  }
}
