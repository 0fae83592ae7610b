package com.bokecc.features.download

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.features.download.data.DownloadUIData
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList

/**
 * The Mine tab's row of downloads: cover and title of each video (or music) download; a tap opens
 * the download list with the given source.
 */
class MineDownloadDelegate(items: ObservableList<DownloadUIData>, private val source: String) : ReactiveAdapter2<DownloadUIData>(items) {

    override fun getLayoutRes(itemType: Int): Int = R.layout.item_mine_download

    override fun onCreateVH(parent: ViewGroup, layoutId: Int): UnbindableVH<DownloadUIData> = VH(parent, layoutId)

    inner class VH(parent: ViewGroup, layoutId: Int) : UnbindableVH<DownloadUIData>(parent, layoutId) {
        private val cover: ImageView = itemView.findViewById<ImageView>(R.id.iv_cover)!!
        private val title: TextView = itemView.findViewById<TextView>(R.id.tv_title)!!

        override fun onBind(item: DownloadUIData) {
            title.text = item.video?.getTitle() ?: item.music?.getTitle() ?: ""
            val pic = item.video?.data?.pic ?: item.music?.data?.thumbnail
            ImageLoader.loadUrlFromContext(itemView.context, pic).withDefaults().into(cover)
            itemView.setOnClickListener {
                (itemView.context as? Activity)?.let { IntentUtils.openMyDownload(it, source) }
            }
        }
    }
}
