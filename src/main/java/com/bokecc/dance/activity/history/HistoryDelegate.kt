/*
 * Renders a list of HistoryVideoData as three kinds of rows, and picks the row kind from which
 * field of each item is set. getLayoutRes returns a layout resource as the view type, and
 * onCreateVH maps that same resource back to a holder class, so the two `when` blocks must stay in
 * step. On each bind, a history row subscribes to the edit-mode stream of HistoryVM to show or
 * hide its select icon. When clicked, it either toggles selection in the view model or reports the
 * click and opens the player. A recommended row reports to two trackers and then opens the player
 * for a result.
 */
package com.bokecc.dance.activity.history

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.log.ActionLogger
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.views.BoldTextView
import com.bokecc.tinyvideo.widget.DynamicHeightImageView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.liblog.request.ReportParams
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer
import net.soulwolf.widget.ratiolayout.widget.RatioImageView

/**
 * The adapter keeps the same list it passes to ReactiveAdapter2, so the inner holders can look up
 * items by index.
 */
class HistoryDelegate(val items: ObservableList<HistoryVideoData>) : ReactiveAdapter2<HistoryVideoData>(items) {

    /**
     * viewType is a layout resource id from getLayoutRes, so it is inflated directly; any id other
     * than the two row layouts falls back to EmptyVH, which looks up the views of the empty
     * layout.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<HistoryVideoData> {
        return when (viewType) {
            R.layout.item_watch_down ->
                HistoryItemVH(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
            R.layout.item_download_recommend ->
                VideoVH(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
            else -> EmptyVH(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        }
    }

    /**
     * Order sets precedence: an item with both historyVideo and recVideo set shows as a history
     * row, and one with neither set becomes the empty row.
     */
    override fun getLayoutRes(pos: Int): Int {
        return when {
            items[pos].historyVideo != null -> {
                R.layout.item_watch_down
            }
            items[pos].recVideo != null -> {
                R.layout.item_download_recommend
            }
            else -> {
                R.layout.item_empty_video
            }
        }
    }
    inner class EmptyVH(override val containerView: View): UnbindableVH<HistoryVideoData>(containerView), LayoutContainer{

        override fun onBind(item: HistoryVideoData) {
            // indexOf returns the first matching element, so only the empty item at the top of the
            // list shows the two texts; an empty row further down hides them.
            if(items.indexOf(item) == 0){
                containerView.findViewById<BoldTextView>(R.id.tv_no_data).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_no_des).visibility = View.VISIBLE
            }else{
                containerView.findViewById<BoldTextView>(R.id.tv_no_data).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_no_des).visibility = View.GONE
            }
            containerView.findViewById<BoldTextView>(R.id.tv_no_data).text = "没有播放记录"
            containerView.findViewById<TextView>(R.id.tv_no_des).text = "快去观看吧"
            // The selected flag of the item alone decides whether the rl_guess block shows,
            // whatever the item's position.
            if(item.selected){
                containerView.findViewById<RelativeLayout>(R.id.rl_guess).visibility = View.VISIBLE
            }else{
                containerView.findViewById<RelativeLayout>(R.id.rl_guess).visibility = View.GONE
            }
        }
    }

    inner class HistoryItemVH(val rootView: View) : UnbindableVH<HistoryVideoData>(rootView), LayoutContainer {
        override val containerView: View
            get() = rootView

        /**
         * Lazy, so the ViewModelProviders lookup happens only when historyVM is first read during
         * a bind or a click.
         */
        private val historyVMLazy: Lazy<HistoryVM>

        /**
         * Keeps the current subscription so that a rebind of this recycled holder can drop it
         * before it subscribes again; otherwise older subscriptions would go on updating this row.
         */
        private var editModeDisposable: Disposable? = null

        init {
            // The host activity is resolved here; the view model is only created on first use.
            val activity = context as FragmentActivity
            historyVMLazy = lazy { ViewModelProviders.of(activity).get(HistoryVM::class.java) }
        }

        override fun onBind(item: HistoryVideoData) {
            // Reset first so a recycled row does not keep the watch date of a previous item; they
            // are shown again below only when watchdate is not empty.
            itemView.findViewById<View>(R.id.v_watch_line).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_watch_time).visibility = View.GONE
            // The previous subscription is disposed and a new one is made on every bind. Each
            // edit-mode emission shows or hides the select icon for this row.
            editModeDisposable?.dispose()
            editModeDisposable = historyVM.observeEditMode().subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    updateSelect(t)
                }

                fun updateSelect(b: Boolean) {
                    if (!b) {
                        itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.GONE
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.VISIBLE
                    }
                    // The top row hides the v_watch view on every emission, as the watchdate
                    // branch below also does.
                    if(getAdapterPosition() == 0){
                        itemView.findViewById<View>(R.id.v_watch).visibility = View.GONE
                    }
                }
            })
            // Loads the cover only when pic is not empty, requesting a 240 by 135 rounded crop
            // with the default picture as placeholder and error image.
            if (!TextUtils.isEmpty(item.historyVideo?.pic)) {
                GlideUtils.displayUrlSizedCropRound(TextFormatUtils.addApiHost(item.historyVideo?.pic),
                        itemView.findViewById<RatioImageView>(R.id.ivImageView), R.drawable.defaut_pic,
                        R.drawable.defaut_pic, 240, 135)

            }
            itemView.findViewById<TextView>(R.id.tvtitle).setText(TextFormatUtils.unescapeHtml(item.historyVideo?.title))

            // A selecttype of 1 picks the checked icon; any other value, or a null historyVideo,
            // picks the unchecked one.
            if (item.historyVideo?.selecttype == 1) {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).setImageResource(R.drawable.ic_watch_select)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).setImageResource(R.drawable.ic_watch_n)
            }
            // Visibility is set here from isLoading() and by the subscription above from each
            // emission, so whichever runs later decides what shows.
            if (historyVM.isLoading()) {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_watch_select).visibility = View.GONE
            }
            if (!TextUtils.isEmpty(item.historyVideo?.watchdate)) {
                itemView.findViewById<TextView>(R.id.tv_watch_time).setText(item.historyVideo?.watchdate)
                itemView.findViewById<View>(R.id.v_watch).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.v_watch_line).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_watch_time).visibility = View.VISIBLE
                if(getAdapterPosition() == 0){
                    itemView.findViewById<View>(R.id.v_watch).visibility = View.GONE
                }
            } else {
                itemView.findViewById<View>(R.id.v_watch).visibility = View.GONE
                itemView.findViewById<View>(R.id.v_watch_line).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_watch_time).visibility = View.GONE
            }
            // isLoading() is checked when the click happens, not at bind time: true toggles the
            // selection at the holder's current adapter position, and false opens the player.
            itemView.findViewById<RelativeLayout>(R.id.rl_item_root).setOnClickListener {
                if (historyVM.isLoading()) {
                    historyVM.toggleSelect(getAdapterPosition())
                } else {
                    openPlayer(item.historyVideo)
                }
            }
        }

        /**
         * The report is sent before the player is started.
         */
        private fun openPlayer(model: TDVideoModel?) {
            logClick(model)
            IntentUtils.playVideo(context as Activity, model, "M005")
        }

        private val historyVM: HistoryVM
            get() = historyVMLazy.value

        /**
         * Reports the video for page P005 and module M005 with refresh number 1; applyExposure
         * fills in the fields from the model.
         */
        fun logClick(model: TDVideoModel?) {
            ReportParams.Builder()
                    .setPageName("P005").setModuleName("M005")
                    .setRefreshNo("1")
                    .applyExposure(model)
                    .build().reportVideo()
        }
    }


    inner class VideoVH(val rootView: View) : UnbindableVH<HistoryVideoData>(rootView), LayoutContainer {
        override val containerView: View
            get() = rootView

        override fun onBind(item: HistoryVideoData) {
            // b may be null; every use goes through safe calls, so null values are passed on to
            // setText, formatCount and the click handlers.
            val b = item.recVideo
            if (!TextUtils.isEmpty(b?.pic)) {
                ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(b?.pic))
                        .placeholder(R.drawable.defaut_pic)
                        .error(R.drawable.defaut_pic)
                        .into(containerView.findViewById<DynamicHeightImageView>(R.id.ivItemCover))
            }
            containerView.findViewById<TextView>(R.id.tvItemDes).setText(b?.title)
            if (!TextUtils.isEmpty(b?.duration)) {
                // duration holds seconds as text and formatDuration takes milliseconds, so "95"
                // becomes 95000; a string that is not a whole number makes toInt throw
                // NumberFormatException.
                val duration = b?.let { it.duration?.toInt()
                } ?: 0
                containerView.findViewById<TextView>(R.id.tv_video_duration).setText(DurationFormatter.formatDuration((duration * 1000).toLong()))
            }
            containerView.findViewById<TextView>(R.id.tv_love_count).text = TextFormatUtils.formatCount(b?.good_total)
            containerView.findViewById<TextView>(R.id.tv_comments_count).text = TextFormatUtils.formatCount(b?.comment_total)

            // Reports the click first, then starts the player for a result from the activity found
            // through the view's context, passing the item's position and module M106.
            rootView.setOnClickListener {
                logVideoClick(b)
                IntentUtils.playVideoForResult(ActivityUtils.getActivity(rootView.context),
                        b, "", "","1", b?.position, "M106")
            }
        }

        /**
         * Sends one click to two trackers: a ReportParams video report with item type 1, and an
         * ActionLogger event carrying rank, position, page and request token; vid_type falls back
         * to 0 when the model or the field is null.
         */
        fun logVideoClick(model: TDVideoModel?) {
            ReportParams.Builder()
                    .setPageName("P005").setModuleName("M106")
                    .applyExposure(model)
                    .setItemType("1").setRefreshNo("1").build()
                    .reportVideo()
            ActionLogger.log(ActionLogger.TrackEventBuilder()
                    .setPage("P005")
                    .setModule("M106")
                    .setType("1")
                    .setVid(model?.vid)
                    .setRecInfo(model?.recinfo)
                    .setRequestToken(model?.rtoken)
                    .setShowRank(model?.showRank)
                    .setPosRank(model?.posrank)
                    .setPosition(model?.position)
                    .setPageNum(model?.page)
                    .setVidType((model?.vid_type ?: 0).toString())
                    .setUid(model?.uid)
                    .setFrom("1")
            )
        }
    }
}
