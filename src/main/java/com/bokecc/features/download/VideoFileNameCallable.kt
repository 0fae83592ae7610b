/*
 * Wraps the album copy of one downloaded video in a Callable, so the copy only runs when call is
 * invoked and the saved path becomes its result.
 */
package com.bokecc.features.download

import com.bokecc.basic.utils.FileUtils2
import com.bokecc.features.download.data.DownloadVideoData
import java.util.concurrent.Callable

class VideoFileNameCallable(private val videoData: DownloadVideoData) : Callable<String> {

  override fun call(): String {
    return getVideoFileName()
  }

  /**
   * 把视频存到相册，返回保存后的路径.
   */
  fun getVideoFileName(): String {
    return FileUtils2.copyToCameraAlbum(videoData.videopath)
  }
}
