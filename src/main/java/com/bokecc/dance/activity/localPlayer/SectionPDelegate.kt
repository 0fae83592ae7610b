/*
 * Renders each VideoSectionModel as a text chip and tracks which position is highlighted. Each
 * bind styles the chip by comparing the holder's currentPosition with selectedPosition, then
 * attaches a click handler. The click toggles the selection and passes the position to the
 * external listener. Toggling does not refresh any rows itself, so a changed highlight shows only
 * after the owner rebinds the list.
 */
package com.bokecc.dance.activity.localPlayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.dance.R
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.VideoSectionModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_video_section.view.*

class SectionPDelegate(val context: Context?, list: ObservableList<VideoSectionModel>) : ReactiveAdapter2<VideoSectionModel>(list) {
    var listener: OnSectionSelectedListener? = null // 外部监听选中事件
    // -1 means no chip is highlighted; any other value is compared against currentPosition on
    // every bind.
    var selectedPosition = -1 // 记录选中的位置

    override fun onCreateVH(group: ViewGroup, i: Int): UnbindableVH<VideoSectionModel> {
        // The view type i is inflated directly as a layout resource, so it must be a layout id
        // such as the one getLayoutRes returns.
        return SectionViewHolder(LayoutInflater.from(group.context).inflate(i, group, false))
    }

    override fun getLayoutRes(i: Int): Int {
        return R.layout.item_video_section
    }

    private inner class SectionViewHolder(override val containerView: View) : UnbindableVH<VideoSectionModel>(containerView), LayoutContainer {
        override fun onBind(o: VideoSectionModel) {
            bindSection(o)
        }

        val itemView: View
            get() = containerView

        protected fun bindSection(model: VideoSectionModel) {
            itemView.tv_section.text = model.describe

            // 根据选中状态更新样式
            if (selectedPosition == currentPosition) {
                // Both branches set background and text colour, so a recycled view never keeps the
                // style of its previous position.
                itemView.tv_section.background = context?.resources?.getDrawable(R.drawable.shape_ccff4444_r4)
                context?.resources?.getColor(R.color.white)?.let { itemView.tv_section.setTextColor(it) }
            } else {
                itemView.tv_section.background = context?.resources?.getDrawable(R.drawable.shape_bfffffff_r4)
                context?.resources?.getColor(R.color.c_222222)?.let { itemView.tv_section.setTextColor(it) }
            }

            // The handler is attached again on every bind so it always acts for this holder's
            // current position.
            itemView.tv_section.setOnClickListener {
                toggleSelection()
                MiscUtils.disableViewTemporarily(itemView.tv_section, 800)
            }
        }

        private fun toggleSelection() {
            // Clicks whose currentPosition lies outside 0 until itemCount are ignored.
            if (currentPosition >= 0 && currentPosition < itemCount) {
                // Tapping the highlighted chip clears it, and tapping another moves it: selected
                // 2, tap 2 gives -1, tap 3 gives 3. The listener gets the tapped position either
                // way, so it must work out select or deselect itself.
                selectedPosition = if (selectedPosition == currentPosition) -1 else currentPosition
                // 通知外部监听选中事件
                listener?.onSectionSelected(currentPosition)
            }
        }
    }

    interface OnSectionSelectedListener {
        fun onSectionSelected(position: Int)
    }
}
