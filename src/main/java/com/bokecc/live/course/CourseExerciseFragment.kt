/*
 * Lists a live course's exercise labels in a RecyclerView that renders the label items held by the
 * activity-scoped LiveCourseViewModel. A load-more footer asks the view model for the next page.
 * The empty/loading view watches the same eventStream and reloads with loadExercise(false). A
 * direct eventStream subscription drives the refresh spinner and is disposed in onDestroyView.
 * Pull-to-refresh is switched off, but its listener would call loadExercise(true).
 */
package com.bokecc.live.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.fragment.AbsTabFragment
import com.bokecc.dance.views.recyclerview.LinearSpacingItemDecoration
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.datasdk.model.CourseLabelItem
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_live_course_exercise.*

class CourseExerciseFragment: AbsTabFragment() {
    // Shared with the other course tabs through the host activity, so the exercise list state
    // outlives this fragment's view.
    private val activityViewModel by lazy { ViewModelProvider(activity!!).get(LiveCourseViewModel::class.java) }
    private var eventDisposable: Disposable? = null

    override fun getTabTitle(): String {
        return "作业专区"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent means the root's XML layout params are not applied against
        // a container.
        return inflater.inflate(R.layout.fragment_live_course_exercise, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Adds 5 dp spacing between rows in the divider colour.
        rv_list.addItemDecoration(
            LinearSpacingItemDecoration(ScreenUtils2.dpToPx(5f), false, false)
                .apply { setDividerColor(resources.getColor(R.color.c_f5f5f5)) })
        rv_list.adapter = ReactiveAdapter(
            object :
                ReactiveAdapter2<CourseLabelItem>(activityViewModel.getLabelItemsAccess()) {
                override fun getLayoutRes(viewType: Int) = R.layout.item_live_course_exercise
                override fun onCreateVH(parent: ViewGroup, viewType: Int) =
                    CourseExerciseVH(parent, viewType)
            },
            this
        ).apply {
            // The footer at index 0 watches eventStream and calls loadNextExercise when more items
            // are needed.
            addFooter(0, LoadMoreDelegate(activityViewModel.eventStream, rv_list) {
                activityViewModel.loadNextExercise()
            })
        }
        elv_empty_loading.observeAdapterState(activityViewModel.eventStream)
        elv_empty_loading.setOnReloadDataListener {
            activityViewModel.loadExercise(false)
        }
        // Disposes any earlier subscription so that a rebuilt view does not keep two listeners.
        eventDisposable?.dispose()
        eventDisposable = activityViewModel.eventStream.subscribe(Consumer {
            if (srl_container != null) {
                // The spinner shows only while the first page is loading with the loadMore flag
                // set; the null check covers events that arrive after the views are gone.
                srl_container.setRefreshing(it.isFirstPage && it.loadMore && it.isLoading)
            }
        })
        // Refresh is disabled, yet the listener stays attached, so enabling the layout is enough
        // to make it work.
        srl_container.isEnabled = false
        srl_container.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                activityViewModel.loadExercise(true)
            }

            override fun onPullDistance(distance: Int) {
            }

            override fun onPullEnable(enabled: Boolean) {
            }
        })
    }



    override fun onDestroyView() {
        // Disposing before super keeps the callback from touching srl_container after the view is
        // destroyed.
        eventDisposable?.dispose()
        eventDisposable = null
        super.onDestroyView()
    }

    override fun lazyLoad() {

    }

}
