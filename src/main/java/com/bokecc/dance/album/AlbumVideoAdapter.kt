/*
 * Renders a list of videos as two kinds of row. Items whose item_type is 10004 become section
 * titles; all other items become video cards. getLayoutRes returns a layout id for each position,
 * and onCreateVH gets that id back as viewType, which it uses both to inflate the row and to
 * choose the holder class. A video card writes pageTag into the model, loads a cover sized from
 * the screen width, and on tap opens either the tiny-video page or the regular player, passing
 * pageFrom along.
 */
package com.bokecc.dance.album

import android.app.Activity
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.SearchLog
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_video_album.view.*
import kotlinx.android.synthetic.main.item_video_album_title.view.*

class AlbumVideoAdapter(list: ObservableList<TDVideoModel>, private val pageFrom: String, private val pageTag: String) : ReactiveAdapter2<TDVideoModel>(list) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<TDVideoModel> {
        // viewType is the layout id from getLayoutRes, so a match here means the row is a title
        // row.
        if (viewType == R.layout.item_video_album_title) {
            return TitleViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        }
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), pageFrom, pageTag)
    }

    override fun getLayoutRes(position: Int): Int {
        // Only 10004 gets the title layout; every other item_type, including 3, gets the video
        // card.
        if (getData(position).item_type == 10004) {
            return R.layout.item_video_album_title
        }
        return R.layout.item_video_album
    }

    private class VideoViewHolder(view: View, private val pageFrom: String, private val pageTag: String) : UnbindableVH<TDVideoModel>(view), LayoutContainer {
        /**
         * Height over width, so a cover 360 px wide is 202 px tall.
         */
        private val coverRatio = 9f / 16

        override fun onBind(data: TDVideoModel) {
            bindVideo(data)
        }

        protected fun bindVideo(data: TDVideoModel) {
            // This changes the bound model itself, so the tag stays on it and goes with it when
            // the video is opened.
            data.oid = pageTag
            itemView.iv_cover.ratio = coverRatio
            // Resized to the cover width and width times 9/16. For example, a 1080 px screen with
            // 15dp at density 3 (45 px) gives (1080 - 45) / 2 = 517.5, so 517 x 291.
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(data.pic))
                    .resize((getCoverWidth()).toInt(), (getCoverWidth() * coverRatio).toInt())
                    .placeholder(R.drawable.defaut_pic)
                    .error(R.drawable.defaut_pic)
                    .into(itemView.iv_cover)
            itemView.tv_title.text = data.title
            itemView.ll_container.setOnClickListener { openVideo(data) }
        }

        /**
         * Half of the screen width that remains after 15dp is taken off.
         */
        fun getCoverWidth(): Float {
            val screenWidth = ScreenUtils.getScreenWidth(context)
            return (screenWidth - ScreenUtils2.dpToPx(context, 15f)) / 2f
        }

        private fun openVideo(data: TDVideoModel) {
            // Type 3 opens the tiny-video page with a computed height; any other type goes to
            // playVideo, which casts context to Activity, so the holder's context must be an
            // Activity there.
            if (data.item_type == 3) {
                // If either side is zero, 720x960 is written back into the model before dividing,
                // so a zero width can never be the divisor.
                if (data.height == 0 || data.width == 0) {
                    data.width = 720
                    data.height = 960
                }
                // Screen width scaled by the video's aspect ratio: a 1080 px screen with 720x960
                // gives 1080 / 720 * 960 = 1440.
                val videoHeight = (ScreenUtils.getScreenWidth(context).toFloat() * 1f / data.width * data.height)
                IntentUtils.openTinyVideo(context, data, "", "", data.page, data.position, videoHeight, null, pageFrom)
            } else {
                IntentUtils.playVideo(context as Activity, data, "", "", data.page, data.position, null as SearchLog?, pageFrom)
            }
        }

        override val containerView: View?
            get() = itemView
    }

    private class TitleViewHolder(view: View) : UnbindableVH<TDVideoModel>(view), LayoutContainer {
        override fun onBind(data: TDVideoModel) {
            bindTitle(data)
        }

        //标题
        protected fun bindTitle(data: TDVideoModel) {
            // Despite its name, this value is used as the left and right padding; the top padding
            // is 10dp.
            val topPosition = ScreenUtils2.dpToPx(context, 7.5f)
            val verticalPaddings = ScreenUtils2.dpToPx(context, 10f)
            if (TextUtils.isEmpty(data.title)) {//没有标题, 处理左右和顶部padding, 底部不处理
                // A text size of 0 shrinks the row to just its padding, which leaves a spacer with
                // no bottom padding.
                itemView.tv_item_title.textSize = 0f
                itemView.tv_item_title.setPadding(topPosition, verticalPaddings, topPosition, 0)
            } else {
                itemView.tv_item_title.setPadding(topPosition, verticalPaddings, topPosition, verticalPaddings)
                itemView.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                itemView.tv_item_title.text = data.title
            }
        }

        override val containerView: View?
            get() = itemView
    }
}
