/*
 * Adapts a list of CollectVideoData rows for a RecyclerView, picking one of three row layouts per
 * item: a collected video, a recommended video, or an empty-state placeholder. getLayoutRes picks
 * the layout and onCreateVH builds the matching view holder from it. Collected rows share the
 * fragment-scoped CollectVM with the hosting screen; on each bind they subscribe to its edit-mode
 * stream, first disposing the subscription from the previous bind. A tap on a collected row either
 * toggles its selection, capped at 10, or reports the click and opens playback. A tap on a
 * recommended row sends two analytics events and opens playback for a result.
 */
package com.bokecc.dance.activity.collect

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bokecc.log.ActionLogger
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.views.BoldTextView
import com.bokecc.tinyvideo.widget.DynamicHeightImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.liblog.request.ReportParams
import kotlinx.android.extensions.LayoutContainer
import net.soulwolf.widget.ratiolayout.widget.RatioImageView

/**
 * Rows come from the observable items list passed to ReactiveAdapter2; onCreateVH switches on the
 * same layout ids that getLayoutRes returns.
 */
class CollectDelegate(private val fragment: Fragment, val items: ObservableList<CollectVideoData>) : ReactiveAdapter2<CollectVideoData>(items) {

    /**
     * Scoped to the fragment, so this is the same CollectVM instance the fragment gets from
     * ViewModelProviders.of(fragment), and edit mode and selection state are shared with it.
     */
    private val mHistoryVM: CollectVM by lazy {
        ViewModelProviders.of(fragment).get(CollectVM::class.java)
    }

    /**
     * collectVideo takes precedence: an item with both collectVideo and recVideo set uses
     * item_watch_down, and an item with neither falls through to item_empty_video.
     */
    override fun getLayoutRes(position: Int): Int {
        return if (items[position].collectVideo != null) R.layout.item_watch_down
        else if (items[position].recVideo != null) R.layout.item_download_recommend
        else R.layout.item_empty_video
    }

    /**
     * Any view type other than the two video layouts gets an EmptyVH, so an unexpected layout id
     * still produces a holder.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<CollectVideoData> {
        return when (viewType) {
            R.layout.item_watch_down -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                WatchVH(view)
            }
            R.layout.item_download_recommend -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                VideoVH(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                EmptyVH(view)
            }
        }
    }

    companion object

    private inner class WatchVH(itemView: View) : UnbindableVH<CollectVideoData>(itemView), LayoutContainer {
        /**
         * Disposer for this holder's current edit-mode subscription; it is replaced on every bind
         * so a recycled holder never keeps more than one live subscription.
         */
        private var disposeEditMode: (() -> Unit)? = null

        override val containerView: View?
            get() = itemView

        override fun onBind(item: CollectVideoData) {
            bindItem(item)
        }

        protected fun bindItem(item: CollectVideoData) {
            itemView.findViewById<View>(R.id.v_watch_line).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_watch_time).visibility = View.GONE
            // Ends the subscription from the previous bind before subscribing again; without this,
            // old subscriptions would keep changing this row's views.
            disposeEditMode?.invoke()
            val editModeSub = mHistoryVM.observeEditMode().subscribe { b ->
                if (!b) {
                    itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.VISIBLE
                }
                // adapterPosition is read when the event arrives, so the top divider v_watch
                // follows the row's position at that moment, not at bind time.
                if (adapterPosition == 0) {
                    itemView.findViewById<View>(R.id.v_watch).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.v_watch).visibility = View.GONE
                }
            }
            disposeEditMode = { editModeSub.dispose() }
            // The cover is loaded only when pic is non-empty, with the API host prepended and size
            // 240 by 135 requested.
            if (!TextUtils.isEmpty(item.collectVideo?.pic)) {
                GlideUtils.displayUrlSizedCropRound(
                    TextFormatUtils.addApiHost(item.collectVideo?.pic),
                    itemView.findViewById<RatioImageView>(R.id.ivImageView),
                    R.drawable.defaut_pic,
                    R.drawable.defaut_pic,
                    240,
                    135)
            }
            itemView.findViewById<TextView>(R.id.tvtitle).text = TextFormatUtils.unescapeHtml(item.collectVideo?.title)
            // Only selecttype 1 shows the checked icon; any other value, including a null
            // collectVideo, shows the unchecked one.
            if (item.collectVideo?.selecttype == 1) {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).setImageResource(R.drawable.ic_watch_select)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).setImageResource(R.drawable.ic_watch_n)
            }
            // Sets the initial checkbox visibility from the current editMode value; the
            // subscription above applies later changes.
            if (mHistoryVM.editMode) {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.GONE
            }
            if (adapterPosition == 0) {
                itemView.findViewById<View>(R.id.v_watch).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.v_watch).visibility = View.GONE
            }
            // The watch date and its separator line are shown together, and only when watchdate is
            // non-empty.
            if (!TextUtils.isEmpty(item.collectVideo?.watchdate)) {
                itemView.findViewById<TextView>(R.id.tv_watch_time).text = item.collectVideo?.watchdate
                itemView.findViewById<View>(R.id.v_watch_line).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_watch_time).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.v_watch_line).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_watch_time).visibility = View.GONE
            }
            itemView.findViewById<RelativeLayout>(R.id.rl_item_root).setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                // Example: with 10 rows selected, tapping an unselected row (selecttype 0) only
                // shows the toast, while tapping a selected one toggles it off, leaving 9.
                if (mHistoryVM.editMode) {
                    // At most 10 items can be selected; already selected ones may still be toggled off
                    if (mHistoryVM.countSelected() < 10) {
                        // The selection is toggled by adapter position, so the view model must
                        // index the same list this adapter shows.
                        mHistoryVM.toggleSelection(adapterPosition)
                    } else {
                        if (item.collectVideo?.selecttype == 0) {
                            ToastUtil.getInstance().showToast5("最多只能选10条哦")
                        } else {
                            mHistoryVM.toggleSelection(adapterPosition)
                        }
                    }
                } else {
                    openVideo(item.collectVideo)
                }
            }
        }

        /**
         * Reports the click before starting playback, with module code M021.
         */
        private fun openVideo(video: TDVideoModel?) {
            this.trackClick(video)
            IntentUtils.playVideo(context as Activity, video, "M021")
        }

        /**
         * Reports an exposure-based video event for page P014, module M021, refresh number 1.
         */
        fun trackClick(video: TDVideoModel?) {
            ReportParams.Builder()
                .setPageName("P014")
                .setModuleName("M021")
                .setRefreshNo("1")
                .applyExposure(video)
                .build().reportVideo()
        }
    }

    /**
     * Holder for a recommended video; it shows cover, title, duration and like and comment counts
     * from recVideo.
     */
    inner class VideoVH(itemView: View) : UnbindableVH<CollectVideoData>(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        override fun onBind(item: CollectVideoData) {
            bindItem(item)
        }

        protected fun bindItem(item: CollectVideoData) {
            val recVideo = item.recVideo
            if (!recVideo?.pic.isNullOrEmpty()) {
                ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(recVideo?.pic)).placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic).into(itemView.findViewById<DynamicHeightImageView>(R.id.ivItemCover))
            }
            itemView.findViewById<TextView>(R.id.tvItemDes).text = recVideo?.title
            if (!recVideo?.duration.isNullOrEmpty()) {
                // duration holds whole seconds as text and is converted to milliseconds: "95"
                // becomes 95000 before formatting; String.toInt throws if the text is not a whole
                // number.
                itemView.findViewById<TextView>(R.id.tv_video_duration).text = DurationFormatter.formatDuration(((recVideo?.duration?.toInt() ?: 0) * 1000).toLong())
            }
            itemView.findViewById<TextView>(R.id.tv_love_count).text = TextFormatUtils.formatCount(recVideo?.good_total)
            itemView.findViewById<TextView>(R.id.tv_comments_count).text = TextFormatUtils.formatCount(recVideo?.comment_total)
            itemView.setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                trackClick(recVideo);
                // The activity is resolved from the view's context and opened for a result,
                // passing recVideo's own position.
                val activity = ActivityUtils.getActivity(itemView.context)
                IntentUtils.playVideoForResult(activity, recVideo, "", "", "1", recVideo?.position, "M105")
            }
        }

        /**
         * Sends two reports for one click: a ReportParams video event and an ActionLogger track
         * event, both for page P014, module M105, refresh number 1, item type 1.
         */
        fun trackClick(video: TDVideoModel?) {
            ReportParams.Builder()
                .setPageName("P014")
                .setModuleName("M105")
                .applyExposure(video)
                .setItemType("1")
                .setRefreshNo("1")
                .build().reportVideo()

            val newBuilder = ActionLogger.TrackEventBuilder()
                .setPageName("P014")
                .setModuleName("M105")
                .setRefreshNo("1")
                .setVid(video?.vid)
                .setRecinfo(video?.recinfo)
                .setRtoken(video?.rtoken)
                .setShowRank(video?.showRank)
                .setPosRank(video?.posrank)
                .setPosition(video?.position)
                .setPage(video?.page)
                .setVidType((video?.vid_type ?: 0).toString())
                .setUid(video?.uid)
                .setItemType("1")
            ActionLogger.LogSender.send(newBuilder)
        }
    }

    inner class EmptyVH(itemView: View) : UnbindableVH<CollectVideoData>(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        override fun onBind(item: CollectVideoData) {
            bindItem(item)
        }

        protected fun bindItem(item: CollectVideoData) {
            // indexOf compares by equality, so the heading and description appear only when this
            // empty item, or one equal to it, is first in the list.
            if (items.indexOf(item) == 0) {
                itemView.findViewById<BoldTextView>(R.id.tv_no_data).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_no_des).visibility = View.VISIBLE
            } else {
                itemView.findViewById<BoldTextView>(R.id.tv_no_data).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_no_des).visibility = View.GONE
            }
            itemView.findViewById<BoldTextView>(R.id.tv_no_data).text = "没有视频收藏记录哦"
            itemView.findViewById<TextView>(R.id.tv_no_des).text = "快去收藏喜欢的视频吧"
            // The guess section is visible only when the item reports itself as selected.
            if (item.isSelected()) {
                itemView.findViewById<RelativeLayout>(R.id.rl_guess).visibility = View.VISIBLE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.rl_guess).visibility = View.GONE
            }
        }
    }
}
