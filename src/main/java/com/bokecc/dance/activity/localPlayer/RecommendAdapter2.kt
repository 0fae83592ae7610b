/*
 * Binds recommended videos from an observable list into item_playend_recommend rows and reports
 * which row was tapped. onCreateVH inflates viewType directly as a layout resource id, so the view
 * type must be a layout id such as the one getLayoutRes returns. Each RecommendViewHolder fills
 * the cover, title, play count and duration on bind. A tap first stores the holder's position in
 * selectedPosition and then forwards it to controller, so the field is already updated when the
 * listener runs.
 */
package com.bokecc.dance.activity.localPlayer

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import kotlinx.android.extensions.LayoutContainer

/**
 * 推荐内容适配器
 */
class RecommendAdapter2( val context: Context, datas: ObservableList<TDVideoModel>) :
    ReactiveAdapter2<TDVideoModel>(datas) {

    /**
     * Implemented by the owner to learn the adapter position of a tapped row; it is called after
     * selectedPosition has been set.
     */
    interface OnPositionSelectedListener {
        fun onPositionSelected(position: Int)
    }

    var controller: OnPositionSelectedListener? = null
    /**
     * Starts at -1 and is written only by a tap; binding never reads it, so rows are not styled by
     * selection here.
     */
    var selectedPosition = -1

    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<TDVideoModel> {
        return RecommendViewHolder(
            LayoutInflater.from(parent.context).inflate(
                viewType,
                parent, false
            )
        )
    }

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_playend_recommend
    }

    private inner class RecommendViewHolder(override val containerView: View) :
        UnbindableVH<TDVideoModel>(containerView), LayoutContainer {

        override fun onBind(alias: TDVideoModel) {
            bindModel(alias)
        }

        protected fun bindModel(model: TDVideoModel) {
            ImageLoader.loadUrlFromContext(
                context,
                TextFormatUtils.addApiHost(model.pic)
            )
                .into(containerView.findViewById<DynamicHeightRoundImageView>(com.bokecc.dance.R.id.ivImageView))
            containerView.findViewById<TextView>(R.id.tv_playend_title_l).setText(model.title)
            // The play count is shown only when hits_total parses to a positive number; otherwise it is cleared.
            if (TextFormatUtils.parseIntSafe(model.hits_total) > 0) {
                containerView.findViewById<TextView>(R.id.tv_play_count)
                    .setText(TextFormatUtils.formatCountLegacy(model.hits_total))
            } else {
                containerView.findViewById<TextView>(R.id.tv_play_count).setText("")
            }
            if (!TextUtils.isEmpty(model.duration)) {
                // duration holds whole seconds as digits and is turned into milliseconds before
                // formatting, so "90" becomes 90000 ms; when duration is empty the TextView keeps
                // whatever text it already had.
                val secondTotal = Integer.parseInt(model.duration)
                containerView.findViewById<TextView>(R.id.tv_duration)
                    .setText(DurationFormatter.formatDuration((secondTotal * 1000).toLong()))
            }

            // A new listener replaces the old one on every bind, so a recycled row reports its
            // current position rather than the one it had before.
            containerView.findViewById<LinearLayout>(R.id.ll_playend_recommend)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        notifyItemClicked()
                    }
                })

        }

        private fun notifyItemClicked() {
            selectedPosition = currentPosition
            controller?.onPositionSelected(currentPosition)
        }
    }
}
