/*
 * Shows a bottom sheet listing the user's own open courses, backed by the activity-scoped
 * AuthorViewModel. Each show() asks the view model to load the list. The empty/loading view
 * follows its result stream while the RecyclerView renders openCourseListView through
 * OpenCourseAdapter and CourseVM rows. Deleting a row goes back through the same view model after
 * a confirm dialog, and the header button opens AddOpenCourseDialog.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.live.vm.AuthorViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.OpenCourseModel
import kotlinx.android.synthetic.main.dialog_live_bottom_list.*
import kotlinx.android.synthetic.main.item_live_open_course.view.*

class OpenCourseListDialog(private val activity: FragmentActivity) :
    Dialog(activity, R.style.dialog_bottom_in) {

    // Scoped to the activity rather than the dialog, so every other caller that fetches
    // AuthorViewModel from this activity shares the same list and result stream.
    private val viewModel: AuthorViewModel by lazy {
        ViewModelProviders.of(activity).get(AuthorViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_live_bottom_list, null))
        val window = this.window
        if (window != null) {
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            // The fixed 375dp height is converted to pixels, the width spans the screen, and zero
            // dim leaves the content behind fully visible.
            lp.height = ScreenUtils2.dpToPx(375f).toInt()
            lp.dimAmount = 0f
            window.attributes = lp
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.dialog_bottom_in_amin)
            this.setCanceledOnTouchOutside(true)
            window.setGravity(Gravity.BOTTOM)
        }
        // The retry action runs the same loadOpenCourseList call that show() makes, and the view
        // reflects load states from resultStream.
        elv_empty_loading.setOnReloadDataListener { viewModel.loadOpenCourseList() }
        elv_empty_loading.observeAdapterState(viewModel.resultStream)
        elv_empty_loading.setVisibility(View.VISIBLE)
        text.text = "我的公开课"
        tv_btn.text = "添加"
        tv_btn.setVisibility(View.VISIBLE)
        val layoutParams = recycler_view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.bottomMargin = ScreenUtils2.dpToPx(60f).toInt()
        recycler_view.layoutParams = layoutParams
        iv_close.setOnClickListener { dismiss() }
        tv_btn.setOnClickListener { AddOpenCourseDialog(activity).show() }
        v_red_label.setVisibility(View.INVISIBLE)
        recycler_view.setLayoutManager(LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false))
        // The adapter gets the activity, not the dialog, as its LifecycleOwner; FragmentActivity
        // implements that interface, so the cast always succeeds.
        recycler_view.setAdapter(ReactiveAdapter(OpenCourseAdapter(viewModel.openCourseListView), activity as LifecycleOwner))
    }

    override fun show() {
        super.show()
        // Loading after super.show() means that on the first show, onCreate has already wired the
        // loading view and adapter before results arrive; every later show reloads.
        viewModel.loadOpenCourseList()
    }

    inner class OpenCourseAdapter(list: ObservableList<OpenCourseModel>) : ReactiveAdapter2<OpenCourseModel>(list) {
        override fun onCreateVH(parent: ViewGroup, layoutId: Int): UnbindableVH<OpenCourseModel> {
            return CourseVM(LayoutInflater.from(parent.context).inflate(layoutId,null))
        }

        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_live_open_course
        }
    }

    inner class CourseVM(itemView: View) : UnbindableVH<OpenCourseModel>(itemView) {
        override fun onBind(model: OpenCourseModel) {
            bindModel(model)
        }

        protected fun bindModel(model: OpenCourseModel) {
            itemView.tv_title.text = "课程名称：" + model.title
            // start_time is treated as seconds and multiplied by 1000 for the formatter; for
            // example, 90 becomes 90000 ms, and a null start_time becomes 0.
            itemView.tv_time.text = "课程时间：" + TimeUtils.formatDateTime(
                (model.start_time?.toLong() ?: 0L) * 1000
            )
            // The listener is replaced on every bind, so a recycled row always deletes the model
            // it currently shows.
            itemView.tv_del.setOnClickListener {
                if (!model.id.isNullOrEmpty()) {
                    // Only the confirm button acts, calling deleteOpenCourse with the already
                    // checked id; the cancel listener does nothing.
                    DialogFactory.createGeneral2Dialog(context,
                        DialogInterface.OnClickListener{ _, _ ->
                            viewModel.deleteOpenCourse(model.id!!)
                        },DialogInterface.OnClickListener{ _, _ ->

                        },"", "确定要删除该公开课?", "确定", "取消").show()
                } else {
                    // Null or blank ids never reach the view model; a toast is shown instead.
                    ToastUtil.getInstance().showToast5("课程ID为空")
                }
            }
        }
    }
}
