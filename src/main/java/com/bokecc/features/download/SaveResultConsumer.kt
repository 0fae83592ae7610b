/*
 * Finishes a successful save. It always hides the saving indicator first. For a non-empty saved
 * path it then shows a toast, marks the label and the row's permission model as saved, and asks
 * the media scanner to index the file.
 */
package com.bokecc.features.download

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadRecUIData
import io.reactivex.functions.Consumer
import java.io.File

/**
 * 保存成功结果消费
 */
class SaveResultConsumer(
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val data: DownloadRecUIData,
  private val view: TextView
) : Consumer<String> {

  override fun accept(t: String) {
    handleSavedPath(t)
  }
  
  fun handleSavedPath(s: String) {
    ViewHolder2.hideSaving(holder)
    // An empty path ends handling right after the indicator is hidden, with no toast and no change
    // to the saved state.
    if (TextUtils.isEmpty(s)) {
      return
    }
    ToastUtil.getInstance().showToast4("保存成功", Toast.LENGTH_SHORT)
    ViewHolder2.setSaveLabel(holder, true, view, "已存至相册")
    data.permissionModel?.isSaved = true
    // The owner keeps a single ScanController: the first save creates it with the path and
    // connects it, and later saves reuse it through scanFile.
    if (holder.owner.scanController == null) {
      holder.owner.scanController = DownloadRecDelegate.ScanController(ViewHolder2.contextOf(holder), null, s)
      holder.owner.scanController!!.connect()
    } else {
      holder.owner.scanController!!.scanFile(s, "video/avc")
    }
    // A scan-file broadcast for the same path is also sent in both cases.
    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    intent.data = Uri.fromFile(File(s))
    ViewHolder2.contextOf(holder).sendBroadcast(intent)
  }
}
