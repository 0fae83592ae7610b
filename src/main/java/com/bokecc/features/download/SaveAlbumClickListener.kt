/*
 * Handles a tap on the save-to-album button. Outside select mode it calls
 * ViewHolder2.setSaveAction with the row's save and send labels and 0 as the last argument, where
 * SaveFileClickListener passes 1.
 */
package com.bokecc.features.download

import android.view.View
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadRecUIData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 保存到相册事件
 */
class SaveAlbumClickListener(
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
    // Both labels are looked up on every tap and cast to TextView, so the layout must hold
    // tv_save_album and tvsend_file as TextViews.
    ViewHolder2.setSaveAction(
      holder, holder.itemView.findViewById(R.id.tv_save_album) as TextView,
      holder.itemView.findViewById(R.id.tvsend_file) as TextView,
      recData,
      0
    )
  }
}
