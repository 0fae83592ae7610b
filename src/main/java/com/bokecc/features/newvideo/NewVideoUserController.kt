/*
 * Shows a horizontal list of users held by a shared view model inside a given container view, and
 * reacts to that model's load results. Construction registers the controller as a lifecycle
 * observer, wraps the model's user list in an adapter, wires click and scroll handlers and
 * subscribes StateObserver to the model's results; data loads at once only when loadOnCreate is
 * true. StateObserver updates the recycler view's visibility and loading flags for each result and
 * may schedule the guide view to appear after a delay. Every recycler lookup goes through
 * findCachedView.
 */
package com.bokecc.features.newvideo

import android.util.SparseArray
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.dance.R
import com.bokecc.dance.activity.MainActivity
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.space.fragment.SpaceSearchFragment
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.bokecc.dance.views.recyclerview.TDRecyclerView
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.NewVideoUserModel
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer

class NewVideoUserController(
    private val activity: BaseActivity,
    override val containerView: View?,
    val loadOnCreate: Boolean
) : LifecycleObserver, LayoutContainer {

    var listener: OnItemSelectedListener? = null
    /**
     * The shared NewVdieoUserVM.instance; its users list is the one the adapter renders and the
     * click handler indexes by position.
     */
    private lateinit var videoModel: NewVdieoUserVM //数据
    private lateinit var adapter: ReactiveAdapter<NewVideoUserModel>
    private lateinit var delegate: UserListAdapter
    /**
     * Looked up in the activity, not the container, so it may be null; it is hidden on click, on
     * rightward scroll and on pause.
     */
    private var guideView: View? = null
    /**
     * Set on ON_PAUSE so that ON_RESUME redraws the list only after a real pause.
     */
    private var paused = false
    /**
     * 是否允许显示完成上报
     */
    var guideEnabled = true
    private val tag = "NewVideoUserController"

    fun setOnItemSelectedListenr(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    /**
     * init must run before loadData, because loadData uses the recycler view that init configures.
     */
    init {
        init()
        if (loadOnCreate) {
            loadData()
        }
    }


    private fun init() {
        // Registering here is what makes the onPause and onResume handlers below run.
        activity.lifecycle.addObserver(this)
        guideView = activity.findViewById(R.id.tv_newvideo_guide)
        videoModel = NewVdieoUserVM.instance
        // Both the third argument and focusEnabled are the inverse of loadOnCreate.
        delegate = UserListAdapter(activity, videoModel.users, loadOnCreate.not())
        delegate.focusEnabled = loadOnCreate.not()
        adapter = ReactiveAdapter(delegate, activity)
        delegate.listener = object : UserListAdapter.OnUserClickListener {
            override fun onUserClick(position: Int) {
                // The click clears is_red and stores the position on the user before handing it
                // on; the list is redrawn only when loadOnCreate is false. Saving the guide
                // preference stops later successful loads from scheduling the guide again.
                val user = videoModel.users[position]
                user.is_red = 0
                user.index = position
                listener?.onItemSelected(user)
                if (loadOnCreate.not())
                    adapter.notifyDataSetChanged()
                guideView?.visibility = View.GONE
                AppPrefs.setNewVideoGuide(activity, true)
                EventLog.reportEvent2("e_idol_frame_button_click")
            }
        }

        // The !! throws if containerView is null or has no recycler_view.
        findCachedView<TDRecyclerView>(R.id.recycler_view)!!.adapter = adapter

        // Removing the item animator means notifyDataSetChanged redraws without change animations.
        findCachedView<TDRecyclerView>(R.id.recycler_view)!!.itemAnimator = null
        LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
            findCachedView<TDRecyclerView>(R.id.recycler_view)!!.layoutManager = this
        }
        findCachedView<TDRecyclerView>(R.id.recycler_view)!!.addOnScrollListener(object : OnRcvScrollListener() {

            // Reaching the end only logs; no further page is requested here.
            override fun onBottom() {
                super.onBottom()
                findCachedView<TDRecyclerView>(R.id.recycler_view)!!.let {
                    val isLoading = it.isLoading
                    if (isLoading.not() && it.hasMore()) {
                        AppLogger.debug(SpaceSearchFragment.TAG, "开始加载更多page:${it.page}")
                    }
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Positive dx means the horizontal list moved forward, which hides the guide.
                if (dx > 0) {
                    guideView?.visibility = View.GONE
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

        })
        // autoDispose ties the subscription to the activity's lifecycle.
        videoModel.observeResults().`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe(StateObserver(this))
    }


    /**
     * 滚动到第position个item
     */
    fun scrollTo(position: Int) {
        findCachedView<TDRecyclerView>(R.id.recycler_view)!!.scrollToPosition(position)
        // Only records the selection on the delegate; no redraw is requested here.
        this.delegate.selectedPosition = position
    }

    fun loadData() {
        // Cleared by whichever StateObserver branch matches the result. If no branch matches, the
        // flag stays true.
        findCachedView<TDRecyclerView>(R.id.recycler_view)!!.isLoading = true
        videoModel.loadNewVideoUsers(activity)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        paused = true
        guideView?.visibility = View.GONE
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        if (paused) {
            adapter.notifyDataSetChanged()
            paused = false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {

    }


    /**
     * Created lazily. A null result is stored too, but it reads back as absent, so a missing view
     * is searched for again on each call.
     */
    private var viewCache: SparseArray<View?>? = null
    private fun <T: View> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var view = viewCache!!.get(id)
        if (view == null) {
            if (containerView == null) {
                return null
            }
            view = containerView.findViewById<T>(id)
            viewCache!!.put(id, view)
        }
        // Unchecked cast: the caller's type argument must match the view found for that id.
        return view as T?
    }

    interface OnItemSelectedListener {
        fun onItemSelected(user: NewVideoUserModel)
    }

    private class StateObserver(private val controller: NewVideoUserController) : Consumer<Any> {
        /**
         * A result that is not a LoadResult throws ClassCastException here.
         */
        override fun accept(t: Any) = handleState(t as LoadResult)

        private fun handleState(c: LoadResult) {
            // Only the first matching branch runs, in the order empty, no more, success, error.
            when {
                c.isEmpty -> {
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.visibility = View.GONE
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.isLoading = false
                }
                c.isNoMore -> {
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.setHasMore(false)
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.isLoading = false
                }
                c.isSuccess -> {
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.visibility = View.VISIBLE
                    // Every successful result resets the list to its first item.
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.scrollToPosition(0)
                    AppLogger.debug(
                        controller.tag,
                        "加载更多完成当前page:${controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.page}"
                    )
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.isLoading = false
                    //关注指引与新视频指引图片重叠，延迟显示
                    if (AppPrefs.isNewVideoGuide(controller.activity).not() && MainActivity.mShowFollowGuide.not()) {
                        controller.guideView?.apply { controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.postDelayed(
                            FollowGuideRunnable(this, this@StateObserver), 500
                        ) }
                    }
                    if (controller.guideEnabled) {
                        EventLog.reportEvent2("e_idol_frame_display")
                    }
                }
                c.isError -> {
                    c.data?.let {
                        // The toast shows the text of the error's data, if there is any.
                        ToastUtil.getInstance().showToast5(it.toString())
                    }
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.visibility = View.GONE
                    controller.findCachedView<TDRecyclerView>(R.id.recycler_view)!!.isLoading = false
                }
            }
        }

        class FollowGuideRunnable(
            private val guide: View,
            private val observer: StateObserver
        ) : Runnable {
            override fun run() {
                // The runnable fires 500 ms after posting, so it does nothing if the activity is
                // already finishing.
                if (observer.controller.activity.isFinishing) return
                val fl_guide = observer.controller.activity.findViewById<View>(R.id.rl_recommend_follow)
                // This cast assumes the guide sits in a RelativeLayout. For example, the top
                // margin becomes 315 dp when the follow view is visible and 90 dp otherwise.
                val layoutParams = guide.layoutParams as RelativeLayout.LayoutParams
                if (fl_guide != null && fl_guide.visibility == View.VISIBLE)
                    layoutParams.topMargin = ScreenUtils2.dpToPx(315f)
                else
                    layoutParams.topMargin = ScreenUtils2.dpToPx(90f)
                guide.layoutParams = layoutParams
                guide.visibility = View.VISIBLE
                //显示图片指引的时候，将视频关注指引改为隐藏，避免引导重叠
                MainActivity.mShowFollowGuide = true
            }
        }
    }

}
