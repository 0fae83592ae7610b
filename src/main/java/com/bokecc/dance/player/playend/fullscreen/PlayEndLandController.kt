/*
 * Drives the fullscreen play-end screen. It copies the recommended models that have a vid into
 * observableList with 1-based positions, shows them in a horizontal list, and reports taps and
 * exposures through the inherited tracker. The init block must set clientModule and fromModule
 * before initViews, because setupExposure reads fromModule only once. Tapping an item opens its
 * player and reports the click, and tapping repeat forwards to the listener. postExposure asks the
 * exposure manager to recheck the visible items after a short delay.
 */
package com.bokecc.dance.player.playend.fullscreen

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.R
import com.bokecc.dance.activity.localPlayer.RecommendAdapter2
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.player.playend.PlayEndTracker
import com.bokecc.dance.views.recyclerview.TDRecyclerView
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import kotlinx.android.extensions.LayoutContainer

class PlayEndLandController(
    private val context: Context,
    override val containerView: ViewGroup,
    private val models: List<TDVideoModel>,
    private val fromModule2: String
) : PlayEndTracker(), LayoutContainer {

    private lateinit var adapter: ReactiveAdapter<TDVideoModel>
    private lateinit var playEndDelegate: RecommendAdapter2
    /**
     * Assigned once in setupExposure during init; the private setter lets callers read it but not
     * replace it.
     */
    var exposureTracker: ExposureManager? = null
        private set
    private val logTag = "PlayEndLandController"
    val observableList = MutableObservableList<TDVideoModel>()
    /**
     * Counts only the models that are kept. For example, vids [a, "", c] give a position "1" and c
     * position "2".
     */
    private var positionIndex = 0

    /**
     * Each of these getters calls findViewById on every access; no view is cached.
     */
    private val recycler_view_playend: TDRecyclerView
        get() = containerView.findViewById(R.id.recycler_view_playend)
    private val ll_repeat: LinearLayout
        get() = containerView.findViewById(R.id.ll_repeat)
    private val rl_finish_l: RelativeLayout
        get() = containerView.findViewById(R.id.rl_finish_l)
    private val tv_title: TextView
        get() = containerView.findViewById(R.id.tv_title)

    /**
     * Runs after the PlayEndTracker initializers, so the "fullscreen" clientModule replaces the
     * default.
     */
    init {
        clientModule = "fullscreen"
        models.forEach {
            if (!TextUtils.isEmpty(it.vid)) {
                positionIndex++
                val clone = it.clone()
                clone.position = positionIndex.toString()
                clone.page = "1"
                observableList.add(clone)
            }
        }
        // This must come before initViews, because setupExposure copies fromModule into the
        // exposure params at setup time.
        fromModule = fromModule2
        initViews()
    }

    private fun initViews() {
        setupExposure()
        AppLogger.log(logTag, "observableList.size= ${observableList.size}")
        playEndDelegate = RecommendAdapter2(context, observableList)
        // Requires context to be a BaseActivity, and an Activity in the click handler below; any
        // other Context throws ClassCastException.
        adapter = ReactiveAdapter(playEndDelegate, context as BaseActivity)
        playEndDelegate.controller = object : RecommendAdapter2.OnPositionSelectedListener {
            override fun onPositionSelected(position: Int) {
                // position is the 0-based adapter index, so the first item passes "0" to the
                // intent while its model.position is "1".
                val model = observableList[position]
                val intent = IntentUtils.buildDancePlayIntent(
                    context as Activity, model, false,
                    model.title, "播放结束页", "fullscreen", "1", "$position",
                    null, "M075", "", true
                )
                intent.putExtra("launch_time", System.currentTimeMillis())
                context.startActivity(intent)
                // Runs after startActivity and reports with clientModule "fullscreen" and the
                // fromModule given to the constructor.
                reportClick(model)
            }
        }
        recycler_view_playend.adapter = adapter
        recycler_view_playend.itemAnimator = null
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycler_view_playend.layoutManager = linearLayoutManager
        ll_repeat.setOnClickListener {
            listener?.onRepeat()
        }
        rl_finish_l.setOnClickListener {
            // Consumes clicks on the background
        }
        if (ScreenUtils.hasNavBar(context)) {
            // post defers this until layout, so rl_finish_l has a measured width. The list is
            // shifted by the navigation bar height only when that width equals the full screen
            // width.
            recycler_view_playend.post {
                AppLogger.log(logTag, " rl_finish_l.width ${rl_finish_l.width}")
                AppLogger.log(logTag, "getFullScreenWidth ${ScreenUtils.getFullScreenWidth()}")
                if (rl_finish_l.width == ScreenUtils.getFullScreenWidth()) {
                    val layoutParams = recycler_view_playend.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.leftMargin = ScreenUtils.getNavigationBarHeight(context)
                    recycler_view_playend.layoutParams = layoutParams

                    val layoutParams1 = tv_title.layoutParams as RelativeLayout.LayoutParams
                    // The title margin is increased, whereas the list margin above is replaced
                    // outright.
                    layoutParams1.leftMargin += ScreenUtils.getNavigationBarHeight(context)
                    tv_title.layoutParams = layoutParams1
                }
            }
        }
    }

    /**
     * Sets up one ExposureManager in horizontal mode. The fixed params are added once, and
     * applyParams adds refreshno "1" plus the page and module codes to each map it receives.
     */
    private fun setupExposure() {
        exposureTracker = ExposureManager()
        exposureTracker?.setHorizontalMode(true)
        exposureTracker?.putParam("source", "结束页推荐")
            ?.putParam("client_module", "fullscreen")
            ?.putParam("f_module", fromModule)
        exposureTracker?.setParamsListener(object : ExposureManager.ParamsListener {
            override fun applyParams(map: HashMap<String, Any>) {
                map["refreshno"] = refreshNo.toString()
                map["c_page"] = pageCode
                map["c_module"] = moduleCode
            }
        })
        exposureTracker?.setAttachListenerEnabled(false)
        exposureTracker?.register(recycler_view_playend, object : ExposureAdapter {
            // Exposure items are read from observableList, the same list the adapter displays, so
            // the item indices match.
            override fun getDataList(): MutableList<out ExposureItem> = observableList
            override fun refreshHeader(): Int = 0
        })
    }

    /**
     * Waits 200 ms on the list's message queue, then calls refreshDisplay. It does nothing if
     * exposureTracker is null.
     */
    fun postExposure() {
        recycler_view_playend.postDelayed({
            exposureTracker?.refreshDisplay()
        }, 200)
    }
}
