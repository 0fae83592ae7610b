/*
 * Shows a bottom-anchored dialog that lists an anchor's paid courses, using data from the
 * activity-scoped AuthorViewModel. onCreate inflates the layout and configures the window. It then
 * links the empty/loading view to viewModel.resultStream, with a reload hook that calls
 * loadCourseList, and attaches a ReactiveAdapter that wraps CourseAdapter over
 * viewModel.courseListView. CourseAdapter inflates one row layout per item and hands each
 * LiveAnchorCourse to CourseVM, which fills in the count, title and time lines. Within this class,
 * only the reload listener calls loadCourseList.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.dance.R
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.live.vm.AuthorViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveAnchorCourse

// 直播 Anchor 课程列表
class CourseListDialog(private val activity: FragmentActivity) : Dialog(activity, R.style.dialog_bottom_in) {

    /**
     * Scoped to the activity, so this dialog and CourseSlideListDialog built on the same activity
     * share one AuthorViewModel instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity)[AuthorViewModel::class.java] }

    class CourseVM(itemView: View) : UnbindableVH<LiveAnchorCourse>(itemView) {
        override fun onBind(value: LiveAnchorCourse) {
            bindCourse(value)
        }

        private fun bindCourse(course: LiveAnchorCourse) {
            // The count is followed by a unit suffix, e.g. num 12 is shown as "12人".
            itemView.findViewById<TextView>(R.id.tv_num).text = course.num.toString() + "人"
            itemView.findViewById<BoldTextView>(R.id.tv_title).text = course.title
            // Each entry of course.list goes on its own line, e.g. ["Mon 20:00", "Wed 20:00"]
            // becomes two lines; an empty list leaves the text blank.
            val list = course.list.joinToString("\n")
            itemView.findViewById<TextView>(R.id.tv_time).text = list
        }
    }

    class CourseAdapter(list: ObservableList<LiveAnchorCourse>) : ReactiveAdapter2<LiveAnchorCourse>(list) {
        /**
         * viewType is used directly as a layout resource id. Because no parent is passed to
         * inflate, the root layout params from the XML are not applied.
         */
        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveAnchorCourse> = CourseVM(
                LayoutInflater.from(parent.context).inflate(viewType, null)
        )

        override fun getLayoutRes(viewType: Int): Int = R.layout.item_live_course_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_live_bottom_list, null))
        // The dialog spans the full width with wrap-content height, adds no background dim, sits
        // at the bottom with a slide animation, and closes when the user taps outside it.
        window?.apply {
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.0f
            }
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            window?.setGravity(Gravity.BOTTOM)
        }

        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setOnReloadDataListener {
            viewModel.loadCourseList()
        }
        // The empty/loading view switches between its states as resultStream emits.
        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).observeAdapterState(viewModel.resultStream)

        findViewById<TextView>(R.id.text).text = "付费课信息"
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // INVISIBLE hides the red label but keeps its space in the shared header layout, unlike
        // GONE.
        findViewById<View>(R.id.v_red_label).visibility = View.INVISIBLE

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = ReactiveAdapter(CourseAdapter(viewModel.courseListView), activity)
    }
}
