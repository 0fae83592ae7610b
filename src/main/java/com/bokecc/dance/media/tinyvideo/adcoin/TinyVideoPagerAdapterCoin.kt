/*
 * Feeds the coin-ad tiny-video pager from its own copy of the video list, with two view types: 0
 * for videos and 1 for ads. getItemView() inflates a layout and creates the matching holder on
 * first use and stores the holder in the view's tag. Reused views get their holder back from that
 * tag and are bound again. getItemPosition(), getViewType() and recycleView() read the same tag.
 * Callbacks reach video holders only when those holders are created.
 */
package com.bokecc.dance.media.tinyvideo.adcoin

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.media.tinyvideo.MultiTypePagerAdapter
import com.bokecc.dance.media.tinyvideo.PlaySession
import com.bokecc.dance.media.tinyvideo.TinyVideoItemHolder
import com.bokecc.dance.models.TDVideoModel

/**
 * The 2 given to the base adapter matches view types 0 and 1 used below.
 */
class TinyVideoPagerAdapterCoin(activity: Activity, inflater: LayoutInflater, private val adListener: AdVideoViewHolder.AdFallbackListener?) : MultiTypePagerAdapter(activity, inflater, 2) {

    companion object {
        private const val TAG = "FeedPagerAdapter"
    }

    private var playableCheck: (() -> Boolean)? = null
    /**
     * Copied into each VideoViewHolder only when it is created, so setting it later does not reach
     * existing holders.
     */
    var onVideoClick: ((TDVideoModel) -> Unit)? = null
    var onActionCallback: ((PlaySession) -> Unit)? = null
    
    private val videoList = mutableListOf<TDVideoModel>()

    /**
     * Copies the list, so later changes to the caller's list do not show here until this is called
     * again.
     */
    fun setVideoList(list: List<TDVideoModel>) {
        videoList.clear()
        videoList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemView(index: Int, view: View?, container: ViewGroup): View {
        val viewType = getItemViewType(index)
        val isRecycled: View
        val holder: TinyVideoItemHolder
        
        if (view == null) {
            isRecycled = inflateLayout(container, viewType)
            holder = if (viewType == 0) {
                VideoViewHolder(isRecycled).also {
                    it.surfaceListener = onActionCallback
                    it.playableCheck = playableCheck
                    it.playClickListener = onVideoClick
                }
            } else {
                // Throws ClassCastException if the activity is not a BaseActivity. Fallbacks are
                // forwarded to adListener, and nothing happens if it is null.
                AdVideoViewHolder(activity as BaseActivity, isRecycled, adListener = object : AdVideoViewHolder.AdFallbackListener {
                    override fun onFallback(model: TDVideoModel) {
                        adListener?.onFallback(model)
                    }
                })
            }
            isRecycled.tag = holder
        } else {
            // A reused view must carry its holder in the tag, set above when it was created.
            holder = view.tag as TinyVideoItemHolder
            isRecycled = view
        }
        
        // Indexes the list directly, so index must be in range.
        holder.bind(videoList[index], index)
        return isRecycled
    }

    private fun inflateLayout(container: ViewGroup, viewType: Int): View {
        return if (viewType == 0) {
            inflater.inflate(R.layout.view_tiny_video_feed2, container, false)
        } else {
            inflater.inflate(R.layout.fragment_ad_play_tiny_new, container, false)
        }
    }

    // Items of type 7 are shown as ads (view type 1), everything else as normal videos (view type 0)
    override fun getItemViewType(i: Int): Int {
        return if (getVideoModel(i)?.item_type == 7) {
            1
        } else {
            0
        }
    }

    fun getVideoModel(index: Int): TDVideoModel? {
        // Returns null for out-of-range indexes instead of throwing.
        return if (index in 0 until count) videoList[index] else null
    }

    override fun getCount(): Int = videoList.size

    override fun getItemPosition(item: Any): Int {
        // The page's view carries its holder in its tag.
        val viewHolder = (item as View).tag as TinyVideoItemHolder
        
        for (i in 0 until count) {
            val model = videoList[i]
            // Compares by identity, so an equal but different model instance counts as missing.
            // Missing models, or those with viewRefresh 1, return POSITION_NONE, which makes the
            // pager rebuild the page.
            if (model === viewHolder.videoModel) {
                return if (model.viewRefresh == 1) POSITION_NONE else i
            }
        }
        return POSITION_NONE
    }

    override fun getViewType(view: View): Int {
        // Any tag that is not a VideoViewHolder, null included, counts as an ad view.
        return when(view.tag) {
            is VideoViewHolder -> 0
            else -> 1
        }
    }

    override fun recycleView(view: View) {
        val holder = view.tag
        // Only video holders are recycled here.
        if (holder is VideoViewHolder) {
            holder.recycle()
        }
    }

}
