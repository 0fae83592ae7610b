package com.bokecc.dance.media.tinyvideo

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.dance.R
import com.bokecc.dance.media.tinyvideo.adcoin.AdVideoViewHolder
import com.bokecc.dance.models.TDVideoModel

/**
 * The swipe pager of short videos: video pages (type 0, TinyVideoViewHolder) and ad pages
 * (type 1, items of item_type 7). Each page's holder sits in its view's tag.
 */
class TinyVideoPagerAdapter(
    activity: Activity,
    inflater: LayoutInflater,
    private val adListener: AdVideoViewHolder.AdFallbackListener?
) : MultiTypePagerAdapter(activity, inflater, 2) {

    private val videoList = mutableListOf<TDVideoModel>()
    private var onPlayRequest: ((PlaySession) -> Unit)? = null
    private var onVideoRefresh: ((TDVideoModel) -> Unit)? = null
    private var fromModule = ""
    private var source = ""
    private var clientModule = ""
    private var albumId = ""

    fun setData(list: List<TDVideoModel>) {
        videoList.clear()
        videoList.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(index: Int): TDVideoModel? = videoList.getOrNull(index)

    /** Puts a (re)loaded model in place of the one at index and rebuilds its page. */
    fun updateItem(index: Int, model: TDVideoModel) {
        if (index in videoList.indices) {
            videoList[index] = model
            notifyDataSetChanged()
        }
    }

    /** A page asks to play (session position 1) or stop (2) on its surface. */
    fun setOnPlayRequest(listener: (PlaySession) -> Unit) {
        onPlayRequest = listener
    }

    /** A page asks to reload its video. */
    fun setOnVideoRefresh(listener: (TDVideoModel) -> Unit) {
        onVideoRefresh = listener
    }

    fun setParams(fromModule: String?, source: String?, clientModule: String?, albumId: String?) {
        this.fromModule = fromModule ?: ""
        this.source = source ?: ""
        this.clientModule = clientModule ?: ""
        this.albumId = albumId ?: ""
    }

    override fun getItemView(index: Int, convertView: View?, container: ViewGroup): View {
        val viewType = getItemViewType(index)
        val view = convertView ?: if (viewType == 0) {
            inflater.inflate(R.layout.item_tiny_video, container, false).also {
                it.tag = TinyVideoViewHolder(it).apply {
                    surfaceListener = { session -> onPlayRequest?.invoke(session) }
                    tinyVideoListener = { model -> onVideoRefresh?.invoke(model) }
                }
            }
        } else {
            inflater.inflate(R.layout.fragment_ad_play_tiny_new, container, false).also {
                it.tag = AdVideoViewHolder(activity, it, adListener)
            }
        }
        val holder = view.tag as TinyVideoItemHolder
        if (holder is TinyVideoViewHolder) {
            holder.logParam = fromModule
            holder.fromPage = clientModule
            holder.fromSource = source
            holder.searchKeyword = albumId
        }
        holder.bind(videoList[index], index)
        return view
    }

    override fun getItemViewType(index: Int): Int = if (getItem(index)?.item_type == 7) 1 else 0

    override fun getViewType(view: View): Int = if (view.tag is TinyVideoViewHolder) 0 else 1

    override fun recycleView(view: View) {
        (view.tag as? TinyVideoViewHolder)?.recycle()
    }

    override fun getCount(): Int = videoList.size

    /** A page whose model is gone, or marked viewRefresh 1, is rebuilt. */
    override fun getItemPosition(item: Any): Int {
        val holder = (item as View).tag as TinyVideoItemHolder
        for (i in 0 until count) {
            val model = videoList[i]
            if (model === holder.videoModel) {
                return if (model.viewRefresh == 1) POSITION_NONE else i
            }
        }
        return POSITION_NONE
    }
}
