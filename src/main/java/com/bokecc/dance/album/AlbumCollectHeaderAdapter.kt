/*
 * Shows a header row whose data is a stream of rank values. The view holder subscribes to that
 * stream and rewrites the region and rank text on every emission. Separately, it shows or hides a
 * rank entry button according to a MiscUtils check against the host activity. A click on that
 * entry logs two events and then opens a web page.
 */
package com.bokecc.dance.album

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.VideoRankModel
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_album_collect_header.*

class AlbumCollectHeaderAdapter(data: Observable<VideoRankModel>) : AdapterItem<Observable<VideoRankModel>>(data) {
    override fun getLayoutRes2(): Int = R.layout.fragment_album_collect_header

    override fun createViewHolder(parent: ViewGroup, viewType: Int): UnbindableVH<Observable<VideoRankModel>> {
        // viewType is used as the layout id to inflate, so the id from getLayoutRes2 decides the
        // view.
        return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    class HeaderViewHolder(view: View) : UnbindableVH<Observable<VideoRankModel>>(view), LayoutContainer {

        /**
         * Null when the view's context yields no activity; the rank entry is then left in whatever
         * visibility the layout gives it.
         */
        private val activity: Activity? = ActivityUtils.getActivity(view.context)

        override fun onBind(data: Observable<VideoRankModel>) {
            bindRank(data)
        }

        //榜单排名
        protected fun bindRank(data: Observable<VideoRankModel>) {
            // autoDispose ties the subscription to the holder's lifetime, and each new value
            // replaces the text shown before.
            autoDispose(data.subscribe {
                tv_rank_city.text = it.region
                tv_rank_num.text = it.rank
            })

            activity?.let {
                if (MiscUtils.isBodyBuildTopOn(it)) {
                    header_rank_entry.visibility = View.VISIBLE
                    header_rank_entry.setOnClickListener(RankEntryClickListener(it))
                } else {
                    header_rank_entry.visibility = View.GONE
                }
            }
        }

        override val containerView: View?
            get() = itemView

        /**
         * Holds the activity so the click can count the event and start the web view from it.
         */
        internal class RankEntryClickListener(private val activity: Activity) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both the server log and the stat counter are recorded before the page opens.
                EventLog.reportEventWithSource("e_showdance_bangdan_enter_click", "2")
                StatUtils.countEventWithLabel(activity, "EVENT_XIUWU_BANGDAN", "2")
                IntentUtils.openXiuwuRankWebView(activity, "https://h5.app.example/spa/hotrank/?is_full=1&p_source=1 ", 2)
            }
        }
    }
}
