/*
 * Reacts to a double tap on a downloaded video row by copying its video URL, with a label in
 * front, to the clipboard and confirming with a short toast.
 */
package com.bokecc.features.download

import android.widget.Toast
import com.bokecc.basic.utils.ClipboardUtil
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadVideoData
import com.bokecc.dance.interfacepack.DoubleClickListener

/**
 * 双击复制下载链接
 */
class CopyLinkCallback(
  private val videoData: DownloadVideoData,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : DoubleClickListener.OnDoubleClickListener {

  override fun onDoubleClick() {
    // In select mode the double tap only reports the row position as a selection and copies
    // nothing.
    if (holder.owner.isSelectMode) { // 管理状态
      holder.owner.listener?.onItemSelect(holder.currentPosition)
      return
    }
    ClipboardUtil.copy("下载地址： " + videoData.videourl)
    ToastUtil.getInstance().showToast4("已复制", Toast.LENGTH_SHORT)
  }
}
