/*
 * Binds search-result videos from an observable list into rows of one layout for a reactive
 * adapter. onCreateVH inflates that layout into a VideoViewHolder. On each bind it fills the
 * counts, the title with highlighted matches, a cover sized to roughly half the screen width, the
 * tags, and the click listeners. Taps on the cover or title open the tiny-video player when
 * item_type is 3 and the regular player otherwise. Taps on the avatar open the uploader's profile.
 */
package com.bokecc.dance.space

import android.app.Activity
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.adapter.SearchTagAdapter
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout
import com.bokecc.tinyvideo.widget.DynamicHeightImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import kotlinx.android.extensions.LayoutContainer

class SearchResultAdapter(list: ObservableList<TDVideoModel>) :
        ReactiveAdapter2<TDVideoModel>(list) {

    companion object {
        /**
         * Cover height as a fraction of cover width. It lives in the companion, so it is shared by
         * every adapter instance and feeds both setRatio and the image request size.
         */
        private var itemRatio = 9f / 16f
    }

    /**
     * Inflating with a null root means the layout's root parameters are not resolved against the
     * parent.
     */
    override fun onCreateVH(parent: ViewGroup, layoutId: Int): UnbindableVH<TDVideoModel> {
        // layoutId comes from getLayoutRes.
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, null))
    }

    /**
     * Rewrites server <em> markers as red font tags and renders them through Html.fromHtml. For
     * example, "a <em>b</em>" shows b in red. Empty or null text leaves the view as it was, so the
     * plain title set just before stays.
     */
    private fun setHighlightText(text: String?, view: TextView?) {
        if (!TextUtils.isEmpty(text)) {
            view?.setText(
                    Html.fromHtml(text?.replace("<em>", "<font color='#F00F00'>", false)?.replace("</em>", "</font>", false)))
        }
    }

    /**
     * Returns the same layout for every itemType, so all rows share one holder type.
     */
    override fun getLayoutRes(itemType: Int): Int {
        return R.layout.item_search_result_single
    }

    private inner class VideoViewHolder(item: View) : UnbindableVH<TDVideoModel>(item), LayoutContainer {
        override fun onBind(t: TDVideoModel) {
            bindVideo(t)
        }

        override val containerView: View?
            get() = itemView

        /**
         * Views are looked up again on every bind, and rows are recycled. Each optional view
         * therefore gets its visibility set on both branches, so a row never keeps state from a
         * previous item.
         */
        protected fun bindVideo(model: TDVideoModel) {
            itemView.findViewById<TextView>(R.id.tv_play_count).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_comments_count).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_comments_count).text = TextFormatUtils.formatCount(model.good_total)
            // Flowers are shown only when flower_num is non-empty and not the literal "0".
            if (!TextUtils.isEmpty(model.flower_num) && "0" != model.flower_num) {
                itemView.findViewById<TextView>(R.id.tv_flower).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_flower).text = TextFormatUtils.formatCount(model.flower_num)
            } else itemView.findViewById<TextView>(R.id.tv_flower).visibility = View.GONE
            // The threshold is in pixels: screens 1080 px wide or wider get 16dp titles, and
            // narrower screens get 14dp.
            if (ScreenUtils.getScreenWidth(context) >= 1080) {
                itemView.findViewById<BoldTextView>(R.id.tvItemDes).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            } else {
                itemView.findViewById<BoldTextView>(R.id.tvItemDes).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
            // The plain title is set first, and the next call replaces it whenever highlight is
            // non-empty.
            itemView.findViewById<BoldTextView>(R.id.tvItemDes).text = model.title
            setHighlightText(model.highlight, itemView.findViewById<BoldTextView?>(R.id.tvItemDes))
            //封面重新适配大小
            itemView.findViewById<DynamicHeightImageView>(R.id.ivItemCover).setRatio(itemRatio)
            // The request size is coverRatio by coverRatio*itemRatio, truncated to Int. For
            // example, a width of 522 gives a height of 522*0.5625 = 293.
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(model.pic))
                    .size(coverRatio.toInt(), (coverRatio * itemRatio).toInt())
                    .placeholder(R.drawable.defaut_pic)
                    .error(R.drawable.defaut_pic)
                    .into(itemView.findViewById<DynamicHeightImageView>(R.id.ivItemCover))
            //头像设置
            if ("0" != model.uid && model.uid != null) {
                itemView.findViewById<CircleImageView>(R.id.iv_tag).setVisibility(View.VISIBLE)
                loadAvatar(model.avatar, itemView.findViewById<CircleImageView>(R.id.iv_tag))
            }
            // Limits the title to two lines with an end ellipsis, whichever text was set above.
            itemView.findViewById<BoldTextView>(R.id.tvItemDes).setLines(2)
            itemView.findViewById<BoldTextView>(R.id.tvItemDes).setEllipsize(TextUtils.TruncateAt.END)
            // A null tag list counts as zero tags.
            val tagSize = if (model.tags != null) model.tags.size else 0
            // A new SearchTagAdapter is built per bind. reset() runs before setAdapter so a
            // recycled row drops the previous item's tags. With no tags the cloud is INVISIBLE,
            // not GONE, so it keeps its space.
            if (tagSize > 0) {
                itemView.findViewById<TagCloudLayout>(R.id.tc_video_tags).setVisibility(View.VISIBLE)
                val tagAdapter = SearchTagAdapter(context, model.tags)
                itemView.findViewById<TagCloudLayout>(R.id.tc_video_tags).reset()
                itemView.findViewById<TagCloudLayout>(R.id.tc_video_tags).setAdapter(tagAdapter)
            } else itemView.findViewById<TagCloudLayout>(R.id.tc_video_tags).setVisibility(View.INVISIBLE)
            //视频点击
            itemView.findViewById<DynamicHeightImageView>(R.id.ivItemCover).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    // Reports the click to Sensors analytics before opening the player.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    playVideo(model)
                }
            })
            itemView.findViewById<BoldTextView>(R.id.tvItemDes).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    playVideo(model)
                }
            })
            //头像点击
            itemView.findViewById<CircleImageView>(R.id.iv_tag).setVisibility(View.GONE)
            itemView.findViewById<CircleImageView>(R.id.iv_tag).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    // Opens the profile only for a non-empty uid, and needs the holder's context
                    // to be an Activity for the cast.
                    if (!TextUtils.isEmpty(model.uid))
                        IntentUtils.openUserProfileFrom(
                                context as Activity,
                                model.uid,
                                0
                        )
                }
            })
        }

        /**
         * item_type 3 opens the tiny-video screen and any other value uses the regular player. A
         * zero width or height is overwritten on the model with 720x960 before use, which also
         * keeps the division below off zero.
         */
        private fun playVideo(model: TDVideoModel) {
            if (model.item_type == 3) {
                if (model.height == 0 || model.width == 0) {
                    model.width = 720
                    model.height = 960
                }
                // The height argument scales the video to screen width. For example, a 1080 px
                // screen with 720x960 gives 1080/720*960 = 1440.
                IntentUtils.openTinyVideo(
                        context,
                        model,
                        "空间页搜索",
                        "空间页",
                        model.page,
                        model.position,
                        ScreenUtils.getScreenWidth(context) * 1f / model.width * model.height,
                        null,
                        null
                )
            } else {
                // The regular player takes no scaled height, and its context must be an Activity.
                IntentUtils.playVideo(
                        context as Activity,
                        model,
                        "空间页搜索",
                        "空间页",
                        model.page,
                        model.position,
                        null,
                        null
                )
            }
        }

        /**
         * Sets the default round head first, so an empty url or a pending load never shows a
         * recycled row's old avatar. Non-empty urls are prefixed through addApiHost and cropped to
         * a circle.
         */
        private fun loadAvatar(url: String?, avatarView: ImageView?) {
            avatarView?.setImageResource(R.drawable.default_round_head)
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(url))
                        .circleCrop()
                        .placeholder(R.drawable.default_round_head)
                        .error(R.drawable.default_round_head)
                        .into(avatarView)
            }
        }

        //计算封面尺寸
        private val coverRatio: Float
            get() {
                // Screen width minus 12dp, halved. For example, 1080 px at 3x density gives (1080
                // - 36) / 2 = 522 px.
                return (ScreenUtils.getScreenWidth(context) - ScreenUtils2.dpToPx(context, 12f)) / 2f
            }
    }
}
