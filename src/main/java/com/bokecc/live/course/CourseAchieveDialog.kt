/*
 * Shows the achievement earned on the live course page, reading all course data from the
 * LiveCourseViewModel it shares with the host activity. On creation it fills in the image, title
 * and button, claims the achievement on the server, and starts observing the view model's
 * flower-reminder action. The button either goes on to calendar permission, or closes the dialog.
 * With permission it writes a calendar event for each qualifying lesson, requests the reminder
 * flowers and records the course. Within this class, closing always goes through
 * dismissWithAnimation, which shrinks the dialog toward the from view and dismisses it only when
 * that animation ends.
 */
package com.bokecc.live.course

import android.animation.Animator
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.tdwidget.TDLinearLayout
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.controller.CalendarHelper
import com.bokecc.live.errorMessage
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdatia.datasdk.app.ApiClient
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 获得成就Dialog
 * @param activity 父宿主
 * @param from 动画起点View
 */
class CourseAchieveDialog(
    private val activity: FragmentActivity, private val from: View
) : Dialog(activity, R.style.TransparentDialog) {

    /**
     * Resolved on first use from the activity's ViewModelProvider, so it is the instance the
     * activity holds and courseInfo reflects what the page has loaded.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity).get(LiveCourseViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_archieve)
        // Makes the window full-screen and transparent with a 0.55 dim. The lambda ends in an
        // assignment and so yields Unit, which means the elvis return fires only when there is no
        // window, and then all setup is skipped.
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            val lp = attributes
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.dimAmount = 0.55f
            setGravity(Gravity.CENTER)
            attributes = lp
        } ?: return
        // All binding, the claim request and the listeners sit inside this block. With no
        // courseInfo or no achieve, the layout stays unbound, has no click handlers and the dialog
        // stays cancelable.
        viewModel.courseInfo?.achieve?.run {
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(this.pic))
                .into(findViewById<ImageView>(R.id.iv_image))
            findViewById<BoldTextView>(R.id.tv_title).text = title
            // The label is chosen once here, while the click handler re-checks isReminderEnabled
            // at click time, so both rest on the same three conditions.
            findViewById<TDTextView>(R.id.tv_ok).text = if (isReminderEnabled()) {
                "打开上课提醒 奖${viewModel.courseInfo!!.reminder_flower}朵鲜花"
            } else {
                "我知道了"
            }
            findViewById<TDTextView>(R.id.tv_ok).setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                if (isReminderEnabled()) {
                    this@CourseAchieveDialog.requestCalendarAndRemind()
                } else {
                    this@CourseAchieveDialog.dismissWithAnimation()
                }
            }
            // Back and outside taps cannot close it; only the root tap and the button's outcomes
            // lead to dismissWithAnimation.
            setCancelable(false)
            this@CourseAchieveDialog.setCanceledOnTouchOutside(false)
            // Claims the achievement with the course id and the achieve id. The work runs on the
            // io scheduler and both outcomes go to the stateless consumer objects, so a failure
            // never reaches RxJava's default error handler.
            ApiClient.getInstance().liveApi.achieveReceive(viewModel.courseInfo!!.course_id, id)
                .subscribeOn(Schedulers.io())
                .subscribe(AchieveReceiveConsumer, AchieveReceiveErrorConsumer)
            this@CourseAchieveDialog.observeReminderAction()
            findViewById<RelativeLayout>(R.id.ll_root).setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                this@CourseAchieveDialog.dismissWithAnimation()
            }
            // Making the content clickable keeps taps on it from reaching ll_root's close handler.
            findViewById<TDLinearLayout>(R.id.ll_content).setOnClickListener(NoOpClickListener)
        }
    }

    /**
     * Subscription to the reminder action stream. It stays null when onCreate skipped setup, so
     * onStart then never subscribes.
     */
    private var actionDisposable: Disposable? = null

    /**
     * Skips states where isSingleAction is true. A multi-action state shows the success toast with
     * reminder_flower, a deferred-action state shows its errorMessage, and any other state shows
     * nothing.
     */
    private fun observeReminderAction() {
        actionDisposable = viewModel.getFlowerReminderActionAccess().observe()
            .filter(NotLoadingFilter)
            .subscribe { result ->
                if (result.isMultiAction) {
                    ToastUtil.getInstance().showLongToast("已开启上课提醒, 恭喜你获得${viewModel.courseInfo!!.reminder_flower}朵鲜花")
                } else if (result.isDeferredAction) {
                    ToastUtil.getInstance().showToast5(result.errorMessage().toString())
                }
            }
    }

    /**
     * On the first start actionDisposable is still live from onCreate, so no second subscription
     * is made; after onStop has disposed it, a fresh one replaces it.
     */
    override fun onStart() {
        super.onStart()
        if (actionDisposable?.isDisposed == true) {
            observeReminderAction()
        }
    }

    override fun onStop() {
        super.onStop()
        actionDisposable?.dispose()
    }

    /**
     * True only when the course id is non-empty, finished is exactly 0 and the id is not yet in
     * the calendar prefs. A null courseInfo fails the first check.
     */
    private fun isReminderEnabled(): Boolean {
        val courseId = viewModel.courseInfo?.course_id
        if (courseId.isNullOrEmpty()) {
            return false
        }
        if (viewModel.courseInfo?.finished != 0) {
            return false
        }
        // addReminderEvents stores the course id, so later dialogs for that course fall back to
        // the plain close button.
        if (AppPrefs.getLiveCourseCalendar(activity).contains(courseId)) {
            return false
        }
        return true
    }

    /**
     * When calendar permission is already held it writes the events at once. Otherwise it
     * subscribes to permission results before issuing the request, so this listener handles the
     * grant or denial.
     */
    private fun requestCalendarAndRemind() {
        if (!AppComponents.permission.hasCalendarPermissions()) {
            // Declared before assignment so the subscriber lambda can dispose its own
            // subscription. A result that is neither granted nor denied leaves it subscribed until
            // the activity's auto-dispose ends it.
            var disposable: Disposable? = null
            disposable = AppComponents.permission.observeResults()
                .filter(CalendarPermissionFilter)
                .`as`(AutoDisposeUtils.autoDispose(activity))
                .subscribe { result ->
                    when {
                        result.isGranted() -> {
                            this@CourseAchieveDialog.addReminderEvents()
                            AutoDisposeUtils.dispose(disposable)
                        }
                        // On denial the user is pointed to system settings and the dialog closes
                        // without adding events or recording the course.
                        result.isDenied() -> {
                            ToastUtil.getInstance().showLongToast("请在手机设置中，允许星舞访问您的日历权限。")
                            this@CourseAchieveDialog.dismissWithAnimation()
                            AutoDisposeUtils.dispose(disposable)
                        }
                    }
                }
            AppComponents.permission.requestPermissions(
                activity,
                *PermissionComponent.calendarPermissions
            )
        } else {
            this@CourseAchieveDialog.addReminderEvents()
        }
    }

    private fun addReminderEvents() {
        val course = viewModel.courseInfo
        // Only lessons whose type is 2 get events. With none, nothing is written, no flowers are
        // requested, the course is not recorded and the dialog stays open.
        val plans = course?.course_list?.filter { it.type == 2 }
        if (plans.isNullOrEmpty()) {
            return
        }

        // Looked up once and reused for every event.
        val calendarId = CalendarHelper.queryCalendarId(activity)
        plans.forEach {
            // Each event ends 7,200,000 ms, that is two hours, after its start: a lesson starting
            // at 10:00 gets an event ending at 12:00.
            val startMillis = TimeUtils.parseDateTimeMillis(it.start_time)
            // course cannot be null here, because plans were taken from it.
            CalendarHelper.addEventWithReminder(
                activity, calendarId,
                "星舞直播课@你", "",
                startMillis, startMillis + 7200000L,
                course!!.reminder_minute,
                "【上课提醒】你的直播课即将开始啦，按时上课就有糖币奖励哦，快打开星舞App上课吧~"
            )
        }
        // Requests the flower reward and starts the close animation, then records the course id
        // that isReminderEnabled checks.
        viewModel.sendReminderFlower(course!!.course_id)
        dismissWithAnimation()
        AppPrefs.addLiveCourseCalendar(activity, course.course_id)
    }

    /**
     * Shrinks ll_root to zero scale around its pivot while moving it so the pivot lands on the
     * from view's left edge at its vertical centre, then dismisses the dialog when the 2000 ms
     * animation ends.
     */
    private fun dismissWithAnimation() {
        // Clearing the root background first leaves only the shrinking content visible during the
        // flight.
        findViewById<RelativeLayout>(R.id.ll_root).setBackgroundResource(R.color.transparent)
        val location = IntArray(2)
        this.from.getLocationInWindow(location)
        val tx = location[0]
        val ty = location[1]
        val hHelf = this.from.height / 2
        findViewById<TDLinearLayout>(R.id.ll_content).getLocationInWindow(location)
        val bx = location[0]
        val by = location[1]
        // Pivot is the content's left x and the root's vertical middle. E.g. from top 1000, from
        // height 80 and root height 1800 give translationY = 1000 - 900 + 40 = 140.
        findViewById<RelativeLayout>(R.id.ll_root).pivotX = bx.toFloat()
        findViewById<RelativeLayout>(R.id.ll_root).pivotY = findViewById<RelativeLayout>(R.id.ll_root).height / 2f
        // translationX moves the pivot column onto the from view: a from view at x 300 and content
        // at x 60 give 240.
        findViewById<RelativeLayout>(R.id.ll_root).animate()
            .translationX((tx - bx).toFloat())
            .translationY(ty - findViewById<RelativeLayout>(R.id.ll_root).height / 2f + this@CourseAchieveDialog.from.height / 2)
            .scaleX(0f)
            .scaleY(0f)
            .setDuration(2000)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                // Because dismissal happens only here, the dialog stays up for the full 2000 ms.
                override fun onAnimationEnd(animation: Animator) {
                    this@CourseAchieveDialog.dismiss()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }
            }).start()
    }
}
