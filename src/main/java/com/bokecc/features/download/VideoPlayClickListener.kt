/*
 * Handles a tap on a downloaded video row. Outside select mode, state 3 with a complete download
 * syncs the row and stops the shared audio player. When fitness is enabled it also refreshes the
 * update time of the video and music tasks. It then opens either the fitness player over the
 * owner's playlist or the local video player, and an incomplete download is re-downloaded instead.
 * State 1 pauses the task and any other state cancels it.
 */
package com.bokecc.features.download

import android.app.Activity
import android.view.View
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.AppComponents
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadVideoData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.datasdk.model.MyDownloadUserBean
import java.io.File

/**
 * 视频播放界面点击事件
 */
class VideoPlayClickListener(
  private val uiData: DownloadUIData,
  private val videoData: DownloadVideoData,
  private val bean: MyDownloadUserBean?,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : View.OnClickListener {

  @SensorsDataInstrumented
  override fun onClick(view: View?) {
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
    ScreenUtils2.disableViewTemporarily(view!!)
    // Any exception, including from the force-unwraps of uiData.video, is printed and swallowed,
    // so a failing tap ends without crashing.
    try {
      // 如果是管理状态，则进行选中操作
      if (holder.owner.isSelectMode) {
        holder.owner.listener?.onItemSelect(holder.currentPosition)
        return
      }
      if (uiData.video!!.state == 3) {
        if (AppComponents.downloader.isDownloadComplete(videoData.videoId ?: "")) {//如果已经下载完成了就播放

          // The row is synced and the shared player stopped before either player is opened.
          ViewHolder2.syncDownload(holder, uiData)
          //停止当前播放
          holder.owner.playAnimator.stopAnimation()
          holder.owner.playAnimator.pause()

          if (DownloadRecDelegate.isFitnessEnabled(holder.owner)) {
            //更新下载任务的时间
            val videoId = videoData.videoId ?: return
            // A null video id has already returned from onClick by this point, so no player is
            // opened for it.
            AppComponents.downloader.findTask(videoId)?.let {
              // The tag gets the current time only if it is a DownloadVideoData; otherwise
              // return@let skips the update.
              val data = (it.tag as? DownloadVideoData)?.apply {
                upDateTime = System.currentTimeMillis()
              }

              // subscribe() starts the update, and the click does not wait for it to finish.
              AppComponents.downloader.updateTaskData(videoId, data ?: return@let).subscribe()
            }

            // The paired music task, when the row has one, gets the same timestamp refresh through
            // its download id.
            uiData.music?.data?.let { musicData ->
              AppComponents.downloader.findTask(musicData.downloadId ?: "")?.let {
                val data = (it.tag as? DownloadMusicData)?.apply {
                  upDateTime = System.currentTimeMillis()
                }

                AppComponents.downloader.updateTaskData(musicData.downloadId ?: "", data ?: return@let).subscribe()
              }
            }
          }

          // The fitness player is used only when fitness playback is enabled, the network is
          // connected and the user has is_fitness 1. Offline, for example, the tap falls through
          // to local playback.
          if (if (DownloadRecDelegate.isFitnessPlayEnabled(holder.owner)) AppComponents.network.isConnected() else false) {
            if (bean != null && bean.is_fitness == 1) {
              // The start index is the row's position in the owner's playlist, found by indexOf,
              // which is -1 when recData is not in it.
              IntentUtils.openFitnessRecDownload(
                ViewHolder2.contextOf(holder) as Activity,
                DownloadRecDelegate.playlist(holder.owner),
                DownloadRecDelegate.playlist(holder.owner).indexOf(recData), "", "", "M022", 1, true, 0, "5", ""
              )
              // Returning here skips local playback, which otherwise receives the folder of
              // videopath and the position plus one, so row 0 is sent as 1.
              return
            }
          }

          // 下载完成，点击视频播放
          IntentUtils.playLocalVideo(
            ViewHolder2.contextOf(holder) as Activity,
            uiData.title,
            File(videoData.videopath ?: "").parent,
            videoData.videoId,
            holder.currentPosition + 1,
            "M022",
            videoData.showrank,
            ViewHolder2.buildPlayExtras(holder, videoData, holder.currentPosition)
          )
        } else {
          // The re-download is keyed by the video id, the same key used for the completeness check
          // above.
          ToastUtil.getInstance().showToastSafe(ViewHolder2.contextOf(holder), "文件已经不存在，正在重新为你下载")
          ViewHolder2.redownload(holder, videoData.videoId ?: "")
        }
      } else if (uiData.video!!.state == 1) {
        // If no task exists for the video id, nothing happens.
        val task = AppComponents.downloader.findTask(videoData.videoId ?: "")
        if (task != null) {
          AppComponents.downloader.pauseTask(task)
        }
      } else {
        ViewHolder2.cancelDownload(holder, videoData.videoId ?: "")
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
