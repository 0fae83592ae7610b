/*
 * Pager adapter over a list of TDVideoModel that builds two kinds of page: a video page (type 0)
 * and an ad page (type 1) for items whose item_type is 7. getItemView inflates the layout for the
 * page's type on first use, creates the matching holder, keeps it in the view tag and binds the
 * model at that position. Reused views get their holder back from the tag. The callbacks and
 * source fields are copied into each VideoViewHolder only when it is created, so they should be
 * set before pages are built. getItemPosition matches pages to models by identity so the pager
 * knows which pages to keep.
 */
package com.bokecc.dance.media.video

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.R
import com.bokecc.dance.ads.manager.TTAdNativeProvider
import com.bokecc.dance.media.tinyvideo.MultiTypePagerAdapter
import com.bokecc.dance.media.tinyvideo.PlaySession
import com.bokecc.dance.media.tinyvideo.TinyVideoItemHolder
import com.bokecc.dance.media.tinyvideo.adcoin.AdVideoViewHolder
import com.bokecc.dance.models.TDVideoModel
import com.bytedance.sdk.openadsdk.TTAdNative

class VideoPagerAdapter(activity: Activity,
                        inflater: LayoutInflater,
                        private val adListener: AdVideoViewHolder.AdFallbackListener?)
    : MultiTypePagerAdapter(activity, inflater, 2) {
    private var shouldShowAdCallback: (() -> Boolean)? = null
    private var modelCallback: ((TDVideoModel) -> Unit)? = null
    private var actionCallback: ((PlaySession) -> Unit)? = null
    /**
     * Backing list for getCount, getModel and binding. It is filled only by setVideoList and
     * replaceModel.
     */
    private val videoList = mutableListOf<TDVideoModel>()


    private val adNative: TTAdNative = TTAdNativeProvider.getInstance().createAdNativeOrFallback(activity)

    /**
     * These four values are handed to each newly created VideoViewHolder in getItemView. Holders
     * built earlier keep the values they got.
     */
    private var source: String? = ""

    private var clientModule: String? = ""

    private var fModule: String? = ""

    private var pageId: String? = ""

    /**
     * The listener reaches only video holders created after this call.
     */
    fun setModelCallback(listener: ((TDVideoModel) -> Unit)?) {
        modelCallback = listener
    }

    fun setActionCallback(callback: ((PlaySession) -> Unit)?) {
        actionCallback = callback
    }

    fun setSourceInfo(source: String?,
                      clientModule: String?,
                      fModule: String?,
                      pageId: String?
    ) {
        this.source = source
        this.clientModule = clientModule
        this.fModule = fModule
        this.pageId = pageId
    }

    /**
     * On an empty list the model is appended whatever i is. Otherwise the entry at i is swapped in
     * place, so the size stays the same: with 3 items and i=1, index 1 is removed and the model is
     * inserted at 1.
     */
    fun replaceModel(i: Int, model: TDVideoModel) {
        if (videoList.isEmpty()) {
            videoList.add(model)
        } else {
            videoList.removeAt(i)
            videoList.add(i, model)
        }
        model.viewRefresh = -1
        notifyDataSetChanged()
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show up here until this is called again.
     */
    fun setVideoList(list: List<TDVideoModel>) {
        videoList.clear()
        videoList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemView(i: Int, convertView: View?, parent: ViewGroup): View {
        val viewType = getItemViewType(i)
        var view = convertView
        var holder: TinyVideoItemHolder
        if (view == null) {
            view = inflateItemView(parent, viewType)
            // Video pages get a VideoViewHolder set up with the adapter's callbacks and source
            // fields. Any other type gets an ad holder.
            holder = if (viewType == 0) {
                val viewHolder = VideoViewHolder(view).apply {
                    setSearchHost(actionCallback)
                    setShouldShowAd(shouldShowAdCallback)
                    setVideoId(source)
                    setAuthor(clientModule)
                    setTag(fModule)
                    setSource(pageId)
                    setModelListener(this@VideoPagerAdapter.modelCallback)
                }
                viewHolder
            } else AdVideoViewHolder(this.activity, view, object : AdVideoViewHolder.AdFallbackListener {

                override fun onFallback(model: TDVideoModel) {
                    AppLogger.debug("onFailed,移除当前视图")
                    adListener?.onFallback(model)
                }
            },slotId = "33"  ,autoPlay = true)

            // The holder lives in the view tag; getItemPosition, getViewType and recycleView
            // read it back from there.
            view.tag = holder
        } else {
            // Reuse path. It depends on the tag set when the view was first created.
            holder = view.tag as TinyVideoItemHolder
        }
        // Binding runs on every call, so a reused view always shows the model at i.
        holder.bind(videoList[i], i)
        return view
    }

    private fun inflateItemView(parent: ViewGroup, viewType: Int): View {
        return if (viewType == 0) {
            inflater.inflate(R.layout.view_new_video_feed, parent, false)
        } else {
            inflater.inflate(R.layout.fragment_ad_play_tiny_new, parent, false)
        }
    }

    /**
     * An out-of-range position has no model, so it counts as type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getModel(position)
        return if (item != null && item.item_type == 7) {
            1
        } else 0
    }

    /**
     * Returns null outside 0..count-1, for example i=-1 or i=count.
     */
    fun getModel(i: Int): TDVideoModel? {
        if (i >= 0 && i < count) {
            return videoList[i]
        }
        return null
    }

    override fun getCount(): Int {
        return videoList.size
    }

    /**
     * Models are matched with === rather than equals. Example: after setVideoList with new
     * objects, no old page finds its model, so every one returns POSITION_NONE and gets rebuilt. A
     * matched model with viewRefresh 1 is also rebuilt.
     */
    override fun getItemPosition(any: Any): Int {
        val holder = (any as View).tag as TinyVideoItemHolder
        for (i in 0 until count) {
            val model = videoList[i]
            if (model === holder.videoModel) {
                return if (model.viewRefresh == 1) {
                    POSITION_NONE
                } else i
            }
        }
        return POSITION_NONE
    }

    /**
     * Decided by the holder class in the tag, so any tag that is not a VideoViewHolder counts as
     * an ad page.
     */
    override fun getViewType(view: View): Int {
        return if (view.tag is VideoViewHolder) 0 else 1
    }

    /**
     * Only video holders are recycled. Ad pages are left as they are.
     */
    override fun recycleView(view: View) {
        if (view.tag !is VideoViewHolder) return
        (view.tag as VideoViewHolder).recycle()
    }

    companion object {
        private const val TAG = "VideoPagerAdapter"
    }
}
