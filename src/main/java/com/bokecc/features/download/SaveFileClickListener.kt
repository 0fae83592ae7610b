/*
 * Handles a tap on the save-file button. Outside select mode it calls ViewHolder2.setSaveAction
 * with the row's save and send labels and 1 as the last argument, then reports a save click event.
 */
package com.bokecc.features.download

import android.view.View
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadRecUIData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 保存文件点击事件
 */
class SaveFileClickListener(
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
    ViewHolder2.setSaveAction(
      holder, holder.itemView.findViewById(R.id.tv_save_album) as TextView,
      holder.itemView.findViewById(R.id.tvsend_file) as TextView,
      recData,
      1
    )
    // The event is sent only after setSaveAction returns, and never in select mode because of the
    // early return above.
    EventLog.reportEvent2("e_download_page_save_click")
  }
}
