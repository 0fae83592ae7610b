/*
 * Shows a live course's details from the LiveCourseViewModel that the host activity shares with
 * this fragment. Once course info exists, it binds the title, avatar, level icon, QR code, intro
 * HTML and share-reward hint. A courseInfoAction stream re-binds the view after a multi action, or
 * opens the QR dialog after a deferred one. Sharing opens a LiveShareDialog and logs which target
 * was picked. A later EventShareSuccess from EventBus asks the view model for a flower reward and
 * shows a FlowerDialog on success or a toast on error.
 */
package com.bokecc.live.course

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.basic.utils.AutoDisposeUtils.autoDisposeOnDestroy
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.fragment.AbsTabFragment
import com.bokecc.dance.models.event.EventShareSuccess
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.LevelIconBinder
import com.bokecc.live.dialog.FlowerDialog
import com.bokecc.live.dialog.LiveShareDialog
import com.bokecc.live.errorMessage
import com.ixdatia.datasdk.model.LiveCourseInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_live_course_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class CourseDetailFragment : AbsTabFragment() {
    /**
     * Scoped to the host activity, so sibling tab fragments read the same courseInfo; activity!!
     * throws if this is first read while detached.
     */
    private val viewModel by lazy { ViewModelProvider(activity!!).get(LiveCourseViewModel::class.java) }
    /**
     * Kept so that a second share success can dispose the previous reward subscription before it
     * subscribes again.
     */
    private var shareFlowerDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_course_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fl_qr_code.setOnClickListener {
            CommonUtils2.disableForDelay(it, 500)
            LiveCourseQrCodeDialog(context as FragmentActivity).show()
        }
        ll_share.setOnClickListener {
            // Precondition: courseInfo must already be loaded when share is tapped; otherwise !!
            // throws NullPointerException.
            val info = viewModel.courseInfo!!
            val dialog = LiveShareDialog(context)
            // The image falls back to the avatar when share_pic is null.
            dialog.setUrl(info.share_detail)
                ?.setImageUrl(info.share_pic ?: info.avatar)
                ?.setSummary(info.share_url)
                ?.setTitle(info.share_title)
                ?.setSource("5")
            dialog.show()
            dialog.setupViews()
            // The callback receives the view id of the chosen target; only the two WeChat ids are
            // logged and any other id is ignored.
            dialog.setShareCallback(Consumer<Int?> { target ->
                when (target) {
                    R.id.tvShareWeixin ->
                        EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_wx_click"))
                    R.id.tvShareWeixinQuan ->
                        EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_py_click"))
                }
            })
            // Hides the reward hint as soon as the share dialog opens, even if the five-second
            // timer from bindCourseInfo has not fired.
            tv_share_flower.visibility = View.GONE
            EventLog.sendEvent(viewModel.buildEventParams("e_pay_live_detail_ad_share_click"))
        }
        viewModel.courseInfoAction.observe()
            .`as`(autoDispose())
            .subscribe(Consumer {
                // Simulating a click runs the QR click handler again, including its 500 ms tap
                // guard.
                if (it.isDeferredAction) {
                    if (it.result == true) {
                        fl_qr_code.performClick()
                    }
                } else if (it.isMultiAction) {
                    // The welfare dialog gets the action's data, but the view is always re-bound
                    // from viewModel.courseInfo, whether the result is true or not.
                    if (it.result == true) {
                        showWelfareDialog(it.data!!)
                    }
                    bindCourseInfo(viewModel.courseInfo!!)
                }
            })
        // If info is not ready yet, binding waits for courseInfoAction; EventBus registration
        // happens only on this path.
        if (viewModel.courseInfo != null) {
            // The check prevents a second registration when the view is rebuilt, because
            // unregistering happens in onDestroy and not in onDestroyView.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            bindCourseInfo(viewModel.courseInfo!!)
            if ((activity as? LiveCourseActivity)?.getFromBuySuccess() == true) {
                showWelfareDialog(viewModel.courseInfo!!)
            }
        }
    }

    private fun showWelfareDialog(info: LiveCourseInfo) {
        // For example, my_welfare_gold 20 shows WelfareGetDialog with 20; a value of 0 or less
        // opens the QR code dialog instead.
        if (info.my_welfare_gold > 0) {
            WelfareGetDialog(activity!!, info.my_welfare_gold).show()
        } else {
            fl_qr_code.performClick()
        }
    }

    private fun bindCourseInfo(info: LiveCourseInfo) {
        tv_course_title.setText(info.title)
        ImageLoader.loadRoundHead(context, info.avatar).into(civ_avatar)
        fl_avatar.setOnClickListener {
            CommonUtils2.disableForDelay(it, 500)
            IntentUtils.openUserProfile(activity, info.suid, "")
        }
        // For example, share_flower 3 shows the hint with 3 for five seconds; the timer is bound
        // to the lifecycle through autoDispose.
        if (info.share_flower > 0) {
            tv_share_flower.visibility = View.VISIBLE
            tv_share_flower.setText("奖励${info.share_flower}朵鲜花")
            Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDispose())
                .subscribe(Consumer {
                    tv_share_flower.visibility = View.GONE
                })
        } else {
            tv_share_flower.visibility = View.GONE
        }
        // JavaScript is enabled, and info.intro goes into the page body unescaped.
        wv_intro.settings.javaScriptEnabled = true
        wv_intro.settings.defaultTextEncodingName = "utf-8"
        // Wraps the intro HTML in a page with the shared stylesheet
        wv_intro.loadDataWithBaseURL(
            null, """<!DOCTYPE html><html>
	<head>
		<meta http-equiv="content-type" content="text/html;charset=utf-8">
<link rel="stylesheet" href="https://aimg.assets.example/cdn/assets/reset.css">
    <style>
        img {
            vertical-align: bottom;
            max-width: 100%;
        }
    </style>    </head>
    <body>
${info.intro}    </body>
</html>
""", "text/html", "UTF-8", null
        )
        // Level 0 is shown with the level-1 icon.
        if (info.daren_level == 0) {
            LevelIconBinder.setLevelIcon(1, iv_user_level)
        } else {
            LevelIconBinder.setLevelIcon(info.daren_level, iv_user_level)
        }
        // The QR code area is shown only when is_buy equals 1.
        if (info.is_buy == 1) {
            fl_qr_code.visibility = View.VISIBLE
        } else {
            fl_qr_code.visibility = View.GONE
        }
        // wx_code_pic goes through addApiHost before loading, so a relative path gets the API host
        // prefix.
        ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(info.wx_code_pic))
            .into(iv_qr_code)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareSuccess(success: EventShareSuccess?) {
        // Runs only when the course offers flowers and the event is non-null; it subscribes before
        // sendShareFlower so the result cannot be missed.
        if ((viewModel.courseInfo?.share_flower ?: 0) > 0 && success != null) {
            shareFlowerDisposable?.dispose()
            shareFlowerDisposable = viewModel.getFlowerShareActionAccess().observe()
                .filter { !it.isSingleAction }
                .`as`(autoDisposeOnDestroy())
                .subscribe(Consumer {
                    if (it.isMultiAction) {
                        FlowerDialog(
                            activity as Activity, "分享课程",
                            "获得${viewModel.courseInfo!!.share_flower}朵鲜花"
                        ).show()
                    } else if (it.isDeferredAction) {
                        ToastUtil.getInstance().showToast4(it.errorMessage().toString(), Toast.LENGTH_SHORT)
                    }
                })
            viewModel.sendShareFlower(viewModel.courseInfo!!.course_id)
        }
    }

    override fun getTabTitle(): String {
        return "课程详情"
    }

    override fun lazyLoad() {

    }

}
