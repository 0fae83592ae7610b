/*
 * Shows each SpecialModel of an observable list as an album card with its cover and title, and
 * routes taps on the card. The adapter keeps a selection-mode flag and an optional listener, and
 * the inner view holder reads both on every bind and every click. A tap therefore changes
 * behaviour as soon as the flag changes, but the select icon only appears or disappears after a
 * rebind. In selection mode a tap only reports the position. Otherwise it opens the album's url as
 * a message item, or the album by its id, and then logs the click.
 */
package com.bokecc.dance.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.models.ItemTypeInfoModel
import com.bokecc.tinyvideo.widget.DynamicHeightImageView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.SpecialModel
import com.ixdatia.liblog.request.ReportParams
import kotlinx.android.extensions.LayoutContainer

/**
 * 视频专辑 - 列表 Adapter
 *
 */
class VideoAlbumAdapter(list: ObservableList<SpecialModel>) :
        ReactiveAdapter2<SpecialModel>(list) {

    private var selectionMode = false
    private var onSelectListener: OnItemSelectListener? = null

    fun setSelectionMode(enabled: Boolean) {
        this.selectionMode = enabled
    }

    fun getSelectionMode(): Boolean = selectionMode

    fun setOnSelectListener(listener: OnItemSelectListener?) {
        this.onSelectListener = listener
    }

    fun getOnSelectListener(): OnItemSelectListener? = onSelectListener

    /**
     * Every position uses the same layout, so the layout id passed to onCreateVH is always
     * item_video_album.
     */
    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_video_album
    }

    override fun onCreateVH(
            group: ViewGroup,
            layoutId: Int
    ): UnbindableVH<SpecialModel> {
        return AlbumItemViewHolder(
                LayoutInflater.from(group.context).inflate(layoutId, group, false)
        )
    }

    /**
     * 选择回调
     */
    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

    private inner class AlbumItemViewHolder(override val containerView: View) :
            UnbindableVH<SpecialModel>(containerView), LayoutContainer {

        /**
         * Cover height is width times this ratio; a 517 px wide cover is decoded at 517 * 0.5625 =
         * 290 px high after truncation.
         */
        private val coverRatio = 0.5625f

        override fun onBind(model: SpecialModel) {
            // Both branches set the icon's visibility because holders are reused; the icon image
            // is only refreshed while selection mode is on.
            if (getSelectionMode()) {
                containerView.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                setSelectedIcon(containerView.findViewById<ImageView>(R.id.iv_select), model.isSelected)
            } else {
                containerView.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
            }
            containerView.findViewById<DynamicHeightImageView>(R.id.iv_cover).setRatio(coverRatio)
            // The decode size uses the same width and ratio as the image view so the bitmap fits
            // the cell; pic goes through addApiHost before loading.
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(model.pic))
                .resize(getCoverWidth().toInt(), (getCoverWidth() * coverRatio).toInt())
                .placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic)
                .into(containerView.findViewById<DynamicHeightImageView>(R.id.iv_cover))
            containerView.findViewById<TextView>(R.id.tv_title).text = model.name
            // The click lambda captures this bind's model, replacing the one set by any earlier
            // bind of a recycled holder.
            containerView.findViewById<RelativeLayout>(R.id.ll_container).setOnClickListener {
                handleItemClick(model)
            }
        }

        private fun setSelectedIcon(view: ImageView, select: Boolean) {
            view.setImageResource(if (select) R.drawable.ic_watch_select else R.drawable.ic_watch_n)
        }

        /**
         * Half of what is left after taking 15 dp off the screen width. On a 1080 px screen where
         * 15 dp is 45 px, this is (1080 - 45) / 2 = 517.5, which callers truncate with toInt.
         */
        fun getCoverWidth(): Float {
            return (ScreenUtils.getScreenWidth(context) - ScreenUtils2.dpToPx(context, 15f)) / 2.0f
        }

        /**
         * A url takes priority over the id. A non-empty url opens through an ItemTypeInfoModel of
         * MESSAGE type, and otherwise a non-empty id opens the album directly. With neither, or
         * with no activity found from the context, nothing opens and no click is logged.
         */
        private fun handleItemClick(model: SpecialModel?) {
            // 多选模式下只处理选择，不导航
            if (getSelectionMode()) {
                val listener = getOnSelectListener()
                if (listener != null) {
                    // The model's isSelected is not changed here, so the select icon only changes
                    // when the item is rebound.
                    listener.onItemSelected(currentPosition)
                }
                return
            }

            val activity = ActivityUtils.findActivity(context)
            if (model != null && activity != null) {
                val id = model.id
                val msgUrl = model.url
                val name = model.name
                ItemTypeInfoModel().apply {
                    if(!msgUrl.isNullOrEmpty()){
                        activitype = ItemTypeInfoModel.ActivityType.MESSAGE
                        type = "3"
                        this.id = msgUrl
                        this.name = name
                        this.activity = activity
                        itemOnclick()
                        logClick(id, "")
                    } else if(!id.isNullOrEmpty()) {
                        IntentUtils.openVideoAlbum(activity, id, "")
                        logClick(id, "")
                    }
                }
            }
        }

        /**
         * Every click is reported with type "28" and an empty module name, and sourceTag goes in
         * as the extra params; both callers pass an empty string.
         */
        private fun logClick(id: String?, sourceTag: String?) {
            ReportParams.Builder().apply {
                setObjectId(id)
                setType("28")
                setModuleName("")
                setExtraParams(sourceTag)
            }.build().reportClick()
        }
    }

}
