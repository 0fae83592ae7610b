/*
 * Reacts to thumbnail loading for a download row: on success the ImageView's background is set to
 * the c_000000 color resource.
 */
package com.bokecc.features.download

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bokecc.dance.R
import com.bokecc.features.download.DownloadRecDelegate.ViewHolder2
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.basic.utils.image.ImageRequestBuilder

/**
 * 图片加载回调
 */
class ImageLoadCallback(
  private val holder: DownloadRecDelegate.ViewHolder2,
  private val data: DownloadRecUIData
) : ImageRequestBuilder.ImageLoadCallback2 {

  override fun onLoadSuccess(drawable: Drawable?) {
    holder.itemView.findViewById<ImageView>(R.id.ivImageView).setBackgroundColor(
      ViewHolder2.contextOf(holder).resources.getColor(R.color.c_000000)
    )
  }

  /**
   * A failed load is ignored, so the ImageView keeps whatever background it already had.
   */
  override fun onLoadFailed() {
  }
}
