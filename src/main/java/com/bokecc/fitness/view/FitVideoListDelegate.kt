/*
 * Lists fitness videos as two kinds of rows. Rows whose item_type is 7 are ads; all others are
 * video cards. getLayoutRes picks a layout for each position, and onCreateVH maps that layout back
 * to a holder type, so the two must stay in step. Video cards fill in the cover, duration,
 * participant count, tags and title, and report clicks by position. Ad rows configure an
 * AdHomeFeedView and report both close and click by model through the same listener.
 */
package com.bokecc.fitness.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.LeadingMarginSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.ads.view.AdHomeFeedView
import com.bokecc.dance.ads.view.callback.AdVideoCallback
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout
import com.bokecc.fitness.adapter.HomeTagAdapter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_fitness_list.view.*

class FitVideoListDelegate(val context: Context,
                           private val list: ObservableList<TDVideoModel>)
    : ReactiveAdapter2<TDVideoModel>(list) {
    var listener: OnVideoClickListener? = null

    override fun onCreateVH(parent: ViewGroup, layoutRes: Int): UnbindableVH<TDVideoModel> {
        // AdViewHolder casts its root to AdHomeFeedView, so the ad layout's root must be that
        // view.
        if (layoutRes == R.layout.item_fit_list_ad) {
            return AdViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
        } else {
            return VideoViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
        }
    }

    override fun getLayoutRes(position: Int): Int {
        // This reads the same list the base adapter holds, so position indexes straight into the
        // models being shown.
        return if (list[position].item_type == 7) {
            R.layout.item_fit_list_ad
        } else {
            R.layout.item_fitness_list
        }
    }

    private inner class VideoViewHolder(private val rootView: View) : UnbindableVH<TDVideoModel>(rootView), LayoutContainer {

        override val containerView: View?
            get() = rootView

        override fun onBind(t: TDVideoModel) {
            bindData(t)
        }

        /**
         * Indents only the title's first line by 15dp plus 14dp per character of tag; later lines
         * get no margin. For example, the five-character label used below gives 15 + 5 × 14 =
         * 85dp. Only the tag's length is used, not its text.
         */
        private fun buildTitleSpan(tag: String, title: String): SpannableString {

            val titleSpan = SpannableString(title)

            titleSpan.setSpan(
                LeadingMarginSpan.Standard(context?.let {
                    ScreenUtils2.dpToPx(it, 15f) + ScreenUtils2.dpToPx(
                        it,
                        14f
                    ) * tag.length
                } ?: 0, 0), 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            return titleSpan
        }

        protected fun bindData(model: TDVideoModel) {

            if (!TextUtils.isEmpty(model.pic)) {
                // The pic URL is rewritten with the "!s640" suffix and given the API host before
                // loading. The default picture serves as both the placeholder and the error image.
                ImageLoader.loadUrlFromContext(
                    context,
                    TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(model.pic, "!s640"))
                )
                    .centerCrop()
                    .placeholder(R.drawable.defaut_pic)
                    .error(R.drawable.defaut_pic)
                    .dontAnimate()
                    .into(rootView.iv_cover)
            }
            // A single try covers duration, hits and tags. A duration that is not numeric is
            // skipped (the duration text is left as it is), and the hits and tags updates still run.
            try {
                if (!TextUtils.isEmpty(model.duration)) {
                    val time = model.duration.toIntOrNull()
                    // duration holds seconds; for example, "90" becomes 90000 ms before it is
                    // formatted.
                    if (time != null) rootView.tv_cover_duration.text =
                        DurationFormatter.formatDuration(time * 1000L)
                }

                // Rows with zero or unparseable hits hide the count. Otherwise the formatted count
                // is shown with the "人参与" suffix.
                if (TextFormatUtils.parseIntSafe(model.hits_total) > 0) {
                    rootView.tv_cover_hits.visibility = View.VISIBLE
                    rootView.tv_cover_hits.text =
                        TextFormatUtils.formatCountLegacy(model.hits_total) + "人参与"
                } else {
                    rootView.tv_cover_hits.visibility = View.GONE
                }

                // When tags exist, the tag row gets a 10dp left margin and both tag containers are
                // shown. A fresh HomeTagAdapter is built on every bind.
                if (model.tags != null && model.tags.size > 0) {
                    (rootView.ll_home_tag.layoutParams as FrameLayout.LayoutParams).leftMargin = CommonUtils.dpToPx(context, 10f)

                    rootView.ll_home_tag.visibility = View.VISIBLE
                    rootView.tag_home_layout.visibility = View.VISIBLE
                    // Clearing first removes the tags of the model this recycled row showed
                    // before.
                    rootView.tag_home_layout.clearTags()
                    val tagAdapter = HomeTagAdapter(
                        context,
                        model.tags
                    )
                    rootView.tag_home_layout.setAdapter(tagAdapter)
                } else {
                    rootView.ll_home_tag.visibility = View.GONE
                    rootView.tag_home_layout.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Only dance_game == 1 shows the title icon and indents the title; any other value
            // hides the icon and sets the plain title.
            if (model.dance_game == 1) {
                (findCachedView(R.id.iv_title_icon) as ImageView).setVisibility(View.VISIBLE)
                rootView.tv_cover_title.text = buildTitleSpan("跳舞机游戏", model.title)
            } else {
                (findCachedView(R.id.iv_title_icon) as ImageView).setVisibility(View.GONE)
                rootView.tv_cover_title.text = model.title
            }
            rootView.fl_cover.setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                // Clicks from a row whose position is negative or past the list's end, such as one
                // already removed, are dropped.
                if (currentPosition < 0 || currentPosition >= list.size) return@setOnClickListener
                listener?.onItemClick(
                    currentPosition
                )
            }

        }

        private var viewCache: SparseArray<View>? = null
        /**
         * Looks up a view in the row once and keeps it in a per-holder SparseArray. A lookup with
         * no container returns null and caches nothing.
         */
        private fun findCachedView(id: Int): View? {
            if (viewCache == null) {
                viewCache = SparseArray()
            }
            var view = viewCache!![id]
            if (view == null) {
                containerView?.let {
                    view = it.findViewById(id)
                    viewCache!!.put(id, view)
                } ?: return null
            }
            return view
        }

    }

    private inner class AdViewHolder(private val adView: View) :
        UnbindableVH<TDVideoModel>(adView), LayoutContainer {
        override val containerView: View?
            get() = adView

        override fun onBind(t: TDVideoModel) {
            bindData(t)
        }

        /**
         * Each bind assigns the ad type, the model and a new callback to the same AdHomeFeedView.
         */
        protected fun bindData(t: TDVideoModel) {
            (adView as AdHomeFeedView).run {
                adType = "23"
                videoinfo = t
                // Closing and clicking an ad both call onVideoClick with the ad's model, so the
                // listener alone decides how to handle each.
                closeListener = object : AdVideoCallback {
                    override fun onAdVideoClose(model: TDVideoModel) {
                        listener?.onVideoClick(model)
                    }

                    override fun onAdVideoClick(model: TDVideoModel) {
                        listener?.onVideoClick(model)
                    }
                }
            }
        }
    }

    // onItemClick carries a video card's adapter position; onVideoClick carries the model of an ad
    // row.
    interface OnVideoClickListener {
        fun onItemClick(position: Int)

        fun onVideoClick(t: TDVideoModel)
    }
}
