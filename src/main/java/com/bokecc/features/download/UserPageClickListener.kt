/*
 * Opens the profile of the row's user from the download page, passing the user id and 15 to
 * IntentUtils.openUserProfileFrom.
 */
package com.bokecc.features.download

import android.app.Activity
import android.view.View
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.features.download.data.DownloadRecUIData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.datasdk.model.MyDownloadUserBean

/**
 * 用户主页点击事件
 */
class UserPageClickListener(
  private val bean: MyDownloadUserBean,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : View.OnClickListener {

  @SensorsDataInstrumented
  override fun onClick(view: View?) {
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
    // Disables the tapped view for 300 ms against double taps.
    com.bokecc.basic.utils.CommonUtils2.disableForDelay(view!!, 300)
    // There is no select-mode check, so the tap opens the profile even while rows are being
    // managed.
    IntentUtils.openUserProfileFrom(
      holder.itemView.context as Activity,
      bean.uid,
      15
    )
  }
}
