/*
 * Fills a feed list of TDVideoModel items, choosing one of two layouts per item: an ad card for
 * item_type 7 and a video preview card for all other types. Video holders fill the cover (title,
 * tag badge, duration, hits, tags, image), the author row and the live avatar. Items with
 * item_type 14 that carry a special_topic take their title, hits, tags and cover from that topic,
 * and get a different bottom area. Clicks on cover, card, tags and ad views are passed to listener
 * with the holder's position or the model. Author clicks open a profile with a fixed page code.
 */
package com.bokecc.features.newvideo

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.adapter.VideoTagAdapter
import com.bokecc.dance.ads.view.AdHomeFeedView
import com.bokecc.dance.ads.view.callback.AdVideoCallback
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.player.views.HomeMediaWrapperView
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout
import com.bokecc.live.view.AvatarLiveViewNew
import com.bokecc.tinyvideo.widget.rclayout.RCRatioRelativeLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import kotlinx.android.extensions.LayoutContainer

/**
 * 描述：视频适配器
 *
 */
class VideoListAdapter(
    val activity: Activity?,
    private val videos: ObservableList<TDVideoModel>
) : ReactiveAdapter2<TDVideoModel>(videos) {

    /**
     * onVideoClick carries a model and is used only by ad cards; onPositionClick carries the
     * holder's current position and is used by video cards.
     */
    interface OnVideoItemClickListener {
        fun onVideoClick(model: TDVideoModel)
        fun onPositionClick(position: Int)
    }
    
    var listener: OnVideoItemClickListener? = null

    /**
     * The layout id from getLayoutRes comes back as viewType, so comparing it with the ad layout
     * picks the holder class.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<TDVideoModel> {
        return if (viewType == R.layout.item_fit_list_ad) {
            AdViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        } else {
            VideoViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        }
    }

    override fun getLayoutRes(position: Int): Int {
        val model = videos.get(position)
        // item_type 7 selects the ad layout; every other value, including 14, uses the video
        // preview layout.
        return if (model.item_type == 7) R.layout.item_fit_list_ad else R.layout.item_home_list_video_preview
    }

    private inner class VideoViewHolder(private val view: View) : UnbindableVH<TDVideoModel>(view), 
        LayoutContainer {
        override val containerView: View = view
        
        override fun onBind(data: TDVideoModel) {
            bindVideo(data)
        }
        
        private fun bindVideo(model: TDVideoModel) {
            val videoModel = model
            var title = videoModel.title
            // A non-empty sorttitle shows v_top; an empty one removes it.
            if (!TextUtils.isEmpty(videoModel.sorttitle)) {
                view.findViewById<View>(R.id.v_top).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.v_top).visibility = View.GONE
            }
            // The tag is hidden and the bottom bar shown first, so a reused holder starts from a
            // known state before the branches below change them.
            view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTag().visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.ll_video_bottom).visibility = View.VISIBLE
            // For topic items the topic name replaces the video title, and it is used in the tag
            // logic below.
            if (videoModel.item_type == 14 && videoModel.special_topic != null) {
                title = videoModel.special_topic.name
            }
            if (!TextUtils.isEmpty(title)) {
                var rtag = ""
                var rcolor = ""
                // The badge text is taken from the first non-empty source in this order: rtag,
                // then recom_tag, then the special topic's recom_tag. Its colour always comes from
                // the same source as the text.
                if (!TextUtils.isEmpty(videoModel.rtag)) {
                    rtag = videoModel.rtag
                    rcolor = videoModel.rcolor
                } else if (!TextUtils.isEmpty(videoModel.recom_tag)) {
                    rtag = videoModel.recom_tag
                    rcolor = videoModel.recom_color
                } else if (videoModel.special_topic != null) {
                    if (!TextUtils.isEmpty(videoModel.special_topic.recom_tag)) {
                        rtag = videoModel.special_topic.recom_tag
                        rcolor = videoModel.special_topic.recom_color
                    }
                }
                if (!TextUtils.isEmpty(rtag)) {
                    // The default red is used when rcolor is empty or cannot be parsed; parseColor
                    // throws on an unknown format, and that exception is caught here.
                    var bgColor = Color.parseColor("#F32055")
                    try {
                        if (!TextUtils.isEmpty(rcolor)) bgColor = Color.parseColor(rcolor)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val mDrawable = GradientDrawable().apply {
                        setColor(bgColor)
                        // The badge gets 4dp rounded corners. This line needs a non-null activity.
                        cornerRadius = ScreenUtils2.dpToPx(activity!!, 4f).toFloat()
                    }
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTag()
                        .background = mDrawable
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTag().visibility =
                        View.VISIBLE
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTag().text = rtag
                    // The badge sits over the start of the title, so the title's first line is
                    // pushed right by an amount that grows with the badge text length.
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTitle().text = createIndentedTitle(rtag, title)
                } else {
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTitle().text = title
                }
            } else {
                // An empty title clears any text and badge left from a previous bind.
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTitle().text = ""
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverTag().visibility = View.GONE
            }
            // parseInt throws on a non-numeric duration. The catch stops the rest of this block
            // but lets the remaining binding steps run.
            try {
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverDuration().visibility =
                    View.GONE
                if (!TextUtils.isEmpty(videoModel.duration)) {
                    // duration is in seconds and is turned into milliseconds for the formatter;
                    // for example, "90" becomes 90000.
                    val duration_l = Integer.parseInt(videoModel.duration)
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverDuration().text =
                        DurationFormatter.formatDuration(duration_l * 1000L)
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverDuration().visibility =
                        View.VISIBLE
                }
                // This early hits display is set again further down, after topic hits may have
                // been copied in. The later one wins.
                if (TextFormatUtils.parseIntSafe(videoModel.hits_total) > 0) {
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits().visibility =
                        View.VISIBLE
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits().text =
                        TextFormatUtils.formatCountLegacy(videoModel.hits_total)
                } else {
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits().visibility =
                        View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The card root, the cover and the tag cloud all report the same row position. Each
            // reads currentPosition when clicked.
            view.findViewById<RCRatioRelativeLayout>(R.id.rl_video_root).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val l = this@VideoListAdapter.listener
                    if (l != null) {
                        l.onPositionClick(this@VideoViewHolder.currentPosition)
                    }
                }
            })
            // The avatar and the name both open the author's profile.
            view.findViewById<CircleImageView>(R.id.iv_home_header).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openProfile(model, this@VideoListAdapter.pageCode)
                }
            })
            view.findViewById<TextView>(R.id.tv_home_name).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openProfile(model, this@VideoListAdapter.pageCode)
                }
            })
            // thumbnail is preferred and pic is the fallback. If both are empty, no load is
            // started.
            val pic =
                if (!TextUtils.isEmpty(videoModel.thumbnail)) videoModel.thumbnail else videoModel.pic
            if (!TextUtils.isEmpty(pic)) {
                ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(pic, "!s640")))
                    .centerCrop()
                    .placeholder(R.drawable.defaut_pic)
                    .error(R.drawable.defaut_pic)
                    .dontAnimate()
                    .into(view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverImg())
            }
            //如果热点填充了热门更新热门数据
            if (videoModel.item_type == 14 && videoModel.special_topic != null && !TextUtils.isEmpty(
                    videoModel.special_topic.hits_total
                )
            ) {
                // This changes the model itself, so the topic's hits_total stays on the item for
                // later binds and for setVideoInfo below.
                videoModel.hits_total = videoModel.special_topic.hits_total
            }
            // setVideoInfo is called after the hits copy, so it receives the topic's numbers for
            // topic items.
            view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).setVideoInfo(videoModel)
            if (TextFormatUtils.parseIntSafe(videoModel.hits_total) > 0) {
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits().visibility =
                    View.VISIBLE
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits().text =
                    TextFormatUtils.formatCount("" + videoModel.hits_total)
                // The 5dp right margin is written and a layout is requested only when the value
                // differs, which avoids extra layout passes on rebinds.
                val margin = ScreenUtils2.dpToPx(activity!!, 5f)
                val params =
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view)
                        .getCoverHits().layoutParams as LinearLayout.LayoutParams
                if (params.rightMargin != margin) {
                    params.rightMargin = margin
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits()
                        .requestLayout()
                }
            } else {
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits().visibility =
                    View.GONE
            }
            //如果热点填充了热门更新标签
            if (videoModel.item_type == 14 && videoModel.special_topic != null
                && videoModel.special_topic.tags != null && !videoModel.special_topic.tags.isEmpty()
            ) {
                // The topic's tags are copied onto the model, which again changes the item for all
                // later use.
                videoModel.tags = videoModel.special_topic.tags
            }
            if (videoModel.tags != null && videoModel.tags.size > 0) {
                var params =
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getLlHomeTag().layoutParams as FrameLayout.LayoutParams
                params.leftMargin = CommonUtils.dpToPx(activity, 10f)
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getLlHomeTag()
                    .visibility = View.VISIBLE
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getTagCloudLayout()
                    .visibility = View.VISIBLE
                // The tag cloud is reset before it gets a new adapter, so tags from a reused
                // holder's previous item are not mixed in.
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getTagCloudLayout().reset()
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getTagCloudLayout()
                    .setAdapter(VideoTagAdapter(activity, videoModel.tags))
            } else {
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getLlHomeTag()
                    .visibility = View.GONE
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getTagCloudLayout()
                    .visibility = View.GONE
            }
            view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getTagCloudLayout()
                .setItemClickListener(object : TagCloudLayout.TagClickListener {
                    // The tapped tag's own position is ignored; the row's position is reported,
                    // the same as for a cover click.
                    override fun onItemClick(position: Int) {
                        val l = this@VideoListAdapter.listener
                        if (l != null) {
                            l.onPositionClick(this@VideoViewHolder.currentPosition)
                        }
                    }
                })
            view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view)
                .setOnCoverClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val l = this@VideoListAdapter.listener
                        if (l != null) {
                            l.onPositionClick(this@VideoViewHolder.currentPosition)
                        }
                    }
                })
            // The bottom bar's padding is reset to zero on every bind.
            view.findViewById<LinearLayout>(R.id.ll_video_bottom).setPadding(0, 0, 0, 0)
            // A live author (live_status 1) with a uid gets the animated live avatar. The plain
            // header is made INVISIBLE rather than GONE, so it keeps its space.
            if (videoModel.live_status == 1 && !TextUtils.isEmpty(
                    videoModel.uid
                )
            ) {
                view.findViewById<CircleImageView>(R.id.iv_home_header).visibility = View.INVISIBLE
                view.findViewById<AvatarLiveViewNew>(R.id.view_avatar_live).visibility = View.VISIBLE
                view.findViewById<AvatarLiveViewNew>(R.id.view_avatar_live)
                    .startAnim(videoModel.avatar, videoModel.uid, "0")
            } else {
                view.findViewById<CircleImageView>(R.id.iv_home_header).visibility = View.VISIBLE
                view.findViewById<AvatarLiveViewNew>(R.id.view_avatar_live).visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tv_home_name).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_home_name).text = videoModel.name
            // The avatar is loaded only when the URL is non-empty, with the default round head as
            // both placeholder and error image.
            if (!TextUtils.isEmpty(videoModel.avatar)) {
                GlideUtils.displayUrlSizedCircle(
                    TextFormatUtils.addApiHost(videoModel.avatar),
                    view.findViewById<CircleImageView>(R.id.iv_home_header),
                    R.drawable.default_round_head,
                    R.drawable.default_round_head
                )
            }
            view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverPlay()
                .setImageResource(R.drawable.icon_home_play_normal)
            // rl_item_name is hidden by default and shown again only in the topic branch below.
            view.findViewById<RelativeLayout>(R.id.rl_item_name).visibility = View.GONE
            // Topic cards hide the duration and the bottom bar, show rl_item_name and widen the
            // hits margin to 15dp.
            if (videoModel.item_type == 14) {
                view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverDuration()
                    .visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_video_bottom).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.rl_item_name).visibility = View.VISIBLE
                val params =
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view)
                        .getCoverHits().layoutParams as LinearLayout.LayoutParams
                val margin = ScreenUtils2.dpToPx(activity!!, 15f)
                if (params.rightMargin != margin) {
                    params.rightMargin = margin
                    view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverHits()
                        .requestLayout()
                }
                // The topic picture is loaded into the same cover ImageView as the video thumbnail
                // requested earlier.
                if (videoModel.special_topic != null) {
                    val topic_pic = videoModel.special_topic.pic
                    ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(topic_pic, "!s640")))
                        .centerCrop()
                        .placeholder(R.drawable.defaut_pic)
                        .error(R.drawable.defaut_pic)
                        .dontAnimate()
                        .into(view.findViewById<HomeMediaWrapperView>(R.id.media_wrapper_view).getCoverImg())
                }
            }
        }

        /**
         * 创建缩进标题
         */
        private fun createIndentedTitle(tag: String, title: String): SpannableString {
            val spannableString = SpannableString(title)
            // The indent is 15dp plus 14dp for each tag character. For example, a 2-character tag
            // gives 15 + 28 = 43dp, converted to pixels. The result is null when activity is null,
            // and the !! below then throws.
            val indent = activity?.let {
                ScreenUtils2.dpToPx(it, 15f) + tag.length * ScreenUtils2.dpToPx(it, 14f)
            }
            // The first-line margin is the indent and the rest margin is 0, so only the first line
            // moves aside for the badge; wrapped lines start at the left edge.
            val standard =
                LeadingMarginSpan.Standard(
                    indent!!, 0
                )
            spannableString.setSpan(standard, 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return spannableString
        }
    }

    /**
     * An empty uid does nothing, so items without an author ignore avatar and name taps.
     */
    private fun openProfile(model: TDVideoModel, pageCode: String) {
        if (!TextUtils.isEmpty(model.uid)) {
            IntentUtils.openUserProfile(activity, model.uid, pageCode)
        }
    }

    /**
     * Every profile opened from this adapter receives this same page code.
     */
    private val pageCode: String
        get() {
            return "M070"
        }


    /**
     * The inflated root view is cast to AdHomeFeedView, so the ad layout's root must be that view
     * class or binding throws.
     */
    private inner class AdViewHolder(private val view: View) : UnbindableVH<TDVideoModel>(view), 
        LayoutContainer {
        override val containerView: View = view
        
        override fun onBind(data: TDVideoModel) {
            bindAd(data)
        }
        
        private fun bindAd(model: TDVideoModel) {
            (view as AdHomeFeedView).let {
                it.adType = "23"
                it.setVideoinfo(model)
                // Both the ad click and the ad close callbacks call onVideoClick with the ad's
                // model.
                it.setCloseListener(object : AdVideoCallback {
                    override fun onAdVideoClick(videoinfo: TDVideoModel) {
                        val l = this@VideoListAdapter.listener
                        if (l != null) {
                            l.onVideoClick(videoinfo)
                        }
                    }
                    
                    override fun onAdVideoClose(videoinfo: TDVideoModel) {
                        val l = this@VideoListAdapter.listener
                        if (l != null) {
                            l.onVideoClick(videoinfo)
                        }
                    }
                })
            }
        }
    }
}
