/*
 * Controls a header container that shows play-time info. Construction builds a
 * VideoPlayTimeController around the header_play_time view. For a logged-in user it shows the
 * header and loads time info; otherwise it hides the header, and in both cases it hides
 * ll_sub_header. show and hide later toggle the container and the play-time view together. show
 * and startPlayTimer reload the time info, and views are found through a per-instance cache.
 */
package com.bokecc.fitness.view

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.dance.R
import com.bokecc.fitness.VideoPlayTimeController
import com.ixdatia.datasdk.model.FdVideoModel
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer

class FitnessHeaderView(info: Observable<FdVideoModel>, container: ViewGroup) : LayoutContainer {

    override val containerView: View?
        get() = container

    private val context = container.context
    val container: ViewGroup = container
    private var playTimeHelper: VideoPlayTimeController? = null
    private var viewCache: SparseArray<View>? = null

    /**
     * The init block runs after the property initializers above it, so context and container are
     * already set when setup runs. Moving it higher would run setup before they are assigned.
     */
    init {
        setup()
    }

    private fun setup() {
        // The helper gets the play-time view from inside the container; the !! throws if the
        // layout lacks it.
        playTimeHelper = VideoPlayTimeController(context, findCachedView(R.id.header_play_time)!!)
        if (AccountUtils.isLoggedIn()) {
            container.visibility = View.VISIBLE
            findCachedView(R.id.header_play_time)!!.visibility = View.VISIBLE
            playTimeHelper?.loadTimeInfo()
        } else {
            container.visibility = View.GONE
            findCachedView(R.id.header_play_time)!!.visibility = View.GONE
        }
        (findCachedView(R.id.ll_sub_header) as LinearLayout).visibility = View.GONE
    }

    /**
     * This only reloads time info. It does not change visibility, so a hidden header stays hidden.
     */
    fun startPlayTimer() {
        playTimeHelper?.loadTimeInfo()
    }

    fun show() {
        container.visibility = View.VISIBLE
        findCachedView(R.id.header_play_time)!!.visibility = View.VISIBLE
        playTimeHelper?.loadTimeInfo()
    }

    fun hide() {
        container.visibility = View.GONE
        findCachedView(R.id.header_play_time)!!.visibility = View.GONE
    }

    /**
     * A view that is missing from the container returns null and is not cached, so each later call
     * for it searches again.
     */
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var itemView = viewCache?.get(resId)
        if (itemView == null) {
            itemView = containerView?.findViewById(resId) ?: return null
            viewCache?.put(resId, itemView)
        }
        return itemView
    }
}
