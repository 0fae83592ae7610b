/*
 * Handles a failed save by hiding the row's saving indicator through ViewHolder2.hideSaving,
 * leaving the save label as it was and showing no message.
 */
package com.bokecc.features.download

import android.widget.TextView
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadRecUIData
import io.reactivex.functions.Consumer

/**
 * 保存失败结果消费
 */
class SaveErrorConsumer(
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val data: DownloadRecUIData,
  private val view: TextView
) : Consumer<Throwable> {

  override fun accept(t: Throwable) {
    onSaveError(t)
  }
  
  fun onSaveError(e: Throwable) {
    ViewHolder2.hideSaving(holder)
  }
}
