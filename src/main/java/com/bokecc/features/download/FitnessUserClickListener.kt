/*
 * Opens a user's live page from a download row when tapped, after pausing the owner's shared audio
 * player.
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

class FitnessUserClickListener(
  private val bean: MyDownloadUserBean,
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val recData: DownloadRecUIData
) : View.OnClickListener {

  @SensorsDataInstrumented
  override fun onClick(view: View?) {
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
    // Disables the tapped view for 300 ms, so a quick second tap does not open the page twice.
    CommonUtils2.disableForDelay(view!!, 300)
    holder.owner.playAnimator.pause()
    // 打开用户主页
    IntentUtils.openLivePlayChecked(
      holder.itemView.context as Activity,
      bean.uid,
      "我的下载",
      "我的下载",
      6
    )
  }
}
