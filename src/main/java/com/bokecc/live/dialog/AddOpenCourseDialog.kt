/*
 * Dialog for creating an open course: the user picks a start time in a time picker, enters a
 * title, and submits both to AuthorViewModel. The picked time comes back on RxBus. While the
 * dialog is started, it listens for the view model's add-request results. It toasts each result,
 * and on a multi-action result it reloads the course list and closes.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.models.rxbusevent.SelectTimePickerE
import com.bokecc.live.errorMessage
import com.bokecc.live.vm.AuthorViewModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.dialog_live_add_open_course.*

class AddOpenCourseDialog(val activity: FragmentActivity) :
    Dialog(activity, R.style.NewDialog) {
    private val viewModel by lazy { ViewModelProviders.of(activity).get(AuthorViewModel::class.java) }
    // Start time in milliseconds as carried by SelectTimePickerE; 0 means no time has been picked
    // yet, and that blocks submission.
    private var startTime = 0L
    private var resultDisposable: Disposable? = null

    init {
        // Back press and outside taps are ignored, so only the close icon or a multi-action result
        // closes the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_add_open_course)
        window?.let {
            it.attributes.apply {
                height = WindowManager.LayoutParams.WRAP_CONTENT
                width = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0.55f
            }
            it.setGravity(Gravity.CENTER)
            // Reassigning the edited attributes is what makes the window apply the new size and
            // dim values.
            it.attributes = it.attributes
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        iv_close.setOnClickListener { dismiss() }
        tv_add.setOnClickListener {
            // Time is checked before title, so when both are missing only the time prompt is
            // toasted.
            if (startTime == 0L) {
                ToastUtil.getInstance().showToast5("请输入开课时间")
                return@setOnClickListener
            }
            if (et_title.text.toString().isEmpty()) {
                ToastUtil.getInstance().showToast5("请输入课程标题")
                return@setOnClickListener
            }
            // Milliseconds become whole seconds by integer division, e.g. 90,500 becomes 90.
            viewModel.createOpenCourse(et_title.text.toString(), startTime / 1000)
        }
        tv_time.setOnClickListener {
            InputMethodUtils.hideKeyboard(activity, et_title)
            IntentUtils.openTimePicker(activity)
        }

        // This subscription is bound to the activity's lifecycle, not the dialog's, so it keeps
        // updating the label and startTime until the activity ends.
        RxBus.getDefault().toFlowable(SelectTimePickerE::class.java).`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe {
                tv_time.text = TimeUtils.formatDateTime(it.dateTime)
                startTime = it.dateTime
            }
    }

    override fun onStart() {
        super.onStart()
        // Any earlier subscription is dropped first, so repeated starts keep exactly one result
        // listener.
        resultDisposable?.dispose()
        // ResultPredicate drops single-action states, so only the remaining states are toasted
        // here.
        resultDisposable = viewModel.openCourseAddRequest.observe().filter(ResultPredicate).subscribe {
            ToastUtil.getInstance().showToast5(it.errorMessage())
            if (it.isMultiAction()) {
                viewModel.loadOpenCourseList()
                dismiss()
            }
        }
    }

    override fun onStop() {
        // Results that arrive while the dialog is stopped are not observed.
        resultDisposable?.dispose()
        resultDisposable = null
        super.onStop()
    }
}
