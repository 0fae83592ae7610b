/*
 * Binds an observable list of video tags to a list view, with one styled text label per tag.
 * getLayoutRes gives the same layout for every view type. onCreateVH inflates its itemType
 * argument as that layout. Each holder sets a fixed fill and white text on the label, then shows
 * the tag's text.
 */
package com.bokecc.dance.media.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.dance.R
import com.bokecc.dance.views.tdwidget.TDTextView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.VideoTagsModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_video_tag.view.tv_video_tag

class TagAdapter2(list: ObservableList<VideoTagsModel>) :
    ReactiveAdapter2<VideoTagsModel>(list) {

    /**
     * itemType is inflated as a layout resource id, so the base adapter has to pass in the value
     * from getLayoutRes.
     */
    override fun onCreateVH(group: ViewGroup, itemType: Int): UnbindableVH<VideoTagsModel> {
        return TagViewHolder(
            LayoutInflater.from(group.context).inflate(itemType, group, false)
        )
    }

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_video_tag
    }

    private class TagViewHolder(itemView: View) : UnbindableVH<VideoTagsModel>(itemView),
        LayoutContainer {
        override fun onBind(item: VideoTagsModel) {
            bindTag(item!!)
        }

        protected fun bindTag(item: VideoTagsModel) {
            item?.let { _item ->
                itemView.tv_video_tag.shapeMaker
                    .setSolidColor(Color.parseColor("#99FF8623")).build()
                itemView.tv_video_tag.setTextColor(Color.parseColor("#FFFFFF"))
                itemView.tv_video_tag.text = _item.text
            }
        }

        /**
         * Returning itemView lets the synthetic tv_video_tag lookup resolve within this row.
         */
        override val containerView: View?
            get() = itemView
    }
}
