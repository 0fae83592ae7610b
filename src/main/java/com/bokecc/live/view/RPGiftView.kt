/*
 * Shows a live-room red-packet banner that works through a queue of packets. For each packet it
 * shows the sender, the gift and the coin total, runs a progress countdown until grabbing opens,
 * and moves to the next packet when the grab window ends. setWithRespData filters and queues the
 * packets, and setCurrentRP shows one of them and schedules the next through mainHandler. Grab
 * results come back through the view model's grabStore stream, subscribed in init. destroy stops
 * the shared countdown and handler callbacks and shuts down the scheduler.
 */
package com.bokecc.live.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.CircleImageView
import com.bokecc.live.dialog.LiveFollowDialog
import com.bokecc.live.dialog.LiveLoadingDialog
import com.bokecc.live.dialog.RedPacketGiftDialog
import com.bokecc.live.errorCode
import com.bokecc.live.errorMessage
import com.bokecc.live.vm.GiftViewModel
import com.ixdatia.datasdk.model.LiveRedPackageResp
import com.ixdatia.datasdk.model.RedPackageDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.schedulers.SingleScheduler
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.view_grub_rp_gift.view.*

class RPGiftView @JvmOverloads constructor(contxt: Context, attrs: AttributeSet? = null, defStyle: Int = 0): FrameLayout(contxt, attrs, defStyle) {

    // When false, a click shows an explanatory dialog instead of grabbing the packet.
    var enableGrab = true

    // The context must be a FragmentActivity or this cast throws; the view model is shared with
    // the rest of that activity.
    private val viewModel by lazy { ViewModelProviders.of(context as FragmentActivity).get(GiftViewModel::class.java) }
    private var countDownDisposable: Disposable? = null
    private var currData: LiveRedPackageResp? = null
    private var currRP: RedPackageDetail? = null
    // Holds only the packets waiting after currRP, so the count shown to the user is size + 1.
    private val currRPQueue = LinkedList<RedPackageDetail>()
    private val mainHandler = Handler()
    // Posted with removeTime, so it runs when the current packet's grab window closes, then shows
    // the next packet or hides the banner.
    private val nextRedPackageRunnable = Runnable {
        if (!currRPQueue.isEmpty()) {
            setCurrentRP(currRPQueue.pollFirst(), viewModel.getServerTimeMs2())
        } else {
            ViewAnimUtils.fadeOut(this)
        }
    }
    private val singleScheduler = SingleScheduler()
    private val loadingDialog = LiveLoadingDialog(context)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_grub_rp_gift, this)
        findViewById<CircleImageView>(R.id.civ_avatar).setOnClickListener {
            if (currRP != null) {
                val dialog = LiveFollowDialog(context, currRP?.uid, null, false, false, "")
                dialog.show()
            }
        }
        // A multi action is a successful grab, which shows the result and marks the packet as
        // grabbed. A deferred action is a failure, and a single action means a request is in
        // flight.
        viewModel.grabStore.observe().subscribe { stateData ->
            if (stateData.isMultiAction()) {
                val activity = context as FragmentActivity
                val giftDialog = RedPacketGiftDialog(activity)
                giftDialog.gift = stateData.data!!
                giftDialog.show()
                currRP?.isGrabed = true
                loadingDialog.dismiss()
            } else if (stateData.isDeferredAction()) {
                // Error 101 carries Pair(gl_id, retry) and is retried after 500 ms. A result with
                // retry 3 triggers attempt 4, and a result with retry 4 or more only shows the
                // error.
                if (stateData.errorCode() == 101) {
                    val pair = stateData.result as? Pair<*, *>
                            ?: throw RuntimeException("Error metadata")
                    val gl_id = pair.first as? Long ?: throw RuntimeException("Error metadata")
                    val retry = pair.second as? Int ?: throw RuntimeException("Error metadata")
                    if (retry >= 4) {
                        ToastUtil.getInstance().showToast5(stateData.errorMessage())
                        loadingDialog.dismiss()
                    } else {
                        viewModel.grabRedPackage(gl_id, 500, retry + 1)
                    }
                } else {
                    ToastUtil.getInstance().showToast5(stateData.errorMessage())
                    loadingDialog.dismiss()
                }
            } else if (stateData.isSingleAction()) {
                loadingDialog.show()
                loadingDialog.setMessageText("正在抢红包...")
            }
        }
    }


    // Times on a packet are in seconds, while currData.time is in milliseconds. A packet with
    // rob_end_time 1000 is kept only while time is below 1,000,000.
    fun setWithRespData(currData: LiveRedPackageResp) {
        this.currData = currData
        currRPQueue.clear()
        currRPQueue.addAll(currData.list?.filter {
            it.rob_end_time * 1000 > currData.time
        } ?: emptyList<RedPackageDetail>())
        if (currRPQueue.isEmpty()) {
            visibility = View.GONE
        } else {
            val currRP = currRPQueue.pollFirst()
            ViewAnimUtils.fadeIn(this)
            setCurrentRP(currRP, viewModel.getServerTimeMs2())
        }
    }

    private fun setCurrentRP(currRP: RedPackageDetail, serverTimeMs2: Long) {
        // Cancel the previous packet's countdown and pending advance or retry so that only one
        // packet's timers run at a time.
        AutoDisposeUtils.dispose(countDownDisposable)
        mainHandler.removeCallbacksAndMessages(null)
        this.currRP = currRP
        tv_user_name.text = currRP.name
        tv_gift_name.text = "送的" + currRP.g_name
        ImageLoader.loadUrlFromContext(context, currRP.avatar)
                .error(R.drawable.default_round_head)
                .placeholder(R.drawable.default_round_head)
                .into(civ_avatar)
        tv_rp_coin.text = currRP.total_gold.toString()

        // A negative value means the packet is not due yet. For example, show_time 100 s and
        // server time 99,500 ms give -500, so the packet is retried 500 ms later with a fresh
        // server time.
        var elapsedTime = (serverTimeMs2 - currRP.show_time * 1000)
        if (elapsedTime < 0) {
            mainHandler.postDelayed(Runnable { setCurrentRP(currRP, viewModel.getServerTimeMs2()) }, -elapsedTime)
            return
        } else if (elapsedTime > 0) {
            // do nothing
        } else {
            elapsedTime = 0L
        }

        // totalTime is the whole wait from show to grab start, startCountDown is what remains of
        // it, and removeTime is the time left until the grab window ends; all are in ms.
        val totalTime = (currRP.rob_start_time - currRP.show_time) * 1000
        val startCountDown = currRP.rob_start_time * 1000 - serverTimeMs2
        val removeTime = currRP.rob_end_time * 1000 - serverTimeMs2

        // Because && binds tighter than ||, the packet is shown if it is still before grab start
        // with a non-negative wait, or if its grab window has not ended.
        if (startCountDown >= 0 && totalTime >= 0 || removeTime >= 0) {

            if (startCountDown <= 0) {
                pb_rp_progress.visibility = View.VISIBLE
                tv_count_down.visibility = View.GONE
                iv_grab_red_packet.visibility = View.VISIBLE
                pb_rp_progress.progress = 1000
                mainHandler.postDelayed(nextRedPackageRunnable, removeTime)
            } else {
                // Ticks every 100 ms until grabbing opens, updating the countdown and progress
                countDownDisposable = io.reactivex.Flowable.intervalRange(0L, startCountDown / 100, 0L, 100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(singleScheduler)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Progress is measured from show_time. With totalTime 10,000 and
                            // elapsedTime 7,450, tick 0 gives 0.745, a countdown text of 2 (10 ×
                            // 0.255 truncated) and a bar value of 746.
                            val currTime = (elapsedTime + it * 100).toDouble()
                            val currProgress = currTime / totalTime.toDouble()
                            tv_count_down.text = (totalTime / 1000 * (1 - currProgress.coerceAtMost(1.0))).toInt().toString()
                            pb_rp_progress.progress = (1000 * currProgress + 1).toInt()
                        }, {}, {
                            // Completion means the wait is over, so the grab button replaces the
                            // countdown.
                            pb_rp_progress.progress = 1000
                            tv_count_down.visibility = View.GONE
                            iv_grab_red_packet.visibility = View.VISIBLE
                        })
                tv_count_down.visibility = View.VISIBLE
                iv_grab_red_packet.visibility = View.GONE
                pb_rp_progress.visibility = View.VISIBLE
                mainHandler.postDelayed(nextRedPackageRunnable, removeTime)
            }

            // The listener is replaced for each packet and reads this.currRP at click time, so it
            // always acts on the packet on display.
            setOnClickListener {
                iv_grab_red_packet.clearAnimation()
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in_out))
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLoginWithFlag(context, false)
                    return@setOnClickListener
                }

                if (enableGrab) {
                    if (iv_grab_red_packet.visibility == View.VISIBLE) {
                        // A packet already grabbed only reopens its result dialog by gl_id.
                        // Otherwise a grab is requested, and its outcome arrives through the
                        // grabStore subscription.
                        if (this.currRP == null || this.currRP?.isGrabed == true) {
                            this.currRP?.apply {
                                val activity = context as FragmentActivity
                                val giftDialog = RedPacketGiftDialog(activity)
                                giftDialog.giftId = gl_id
                                giftDialog.show()
                            }
                        } else {
                            this.currRP?.apply {
                                viewModel.grabRedPackage(gl_id)
                                EventLog.reportEventWithValue("e_live_page_chuanyunjian_get_click", viewModel.liveId)
                            }
                        }
                    } else {
                        // The grab button is hidden while the countdown runs, so grabbing is
                        // refused until it finishes.
                        ToastUtil.getInstance().showToast5("倒计时结束后可抢红包")
                    }
                } else {
                    // Uses g_name from the packet that was shown when this listener was set.
                    DialogFactory.createGeneral2Dialog(context, null, null, "红包提示", "只有观众才能抢哦~\n" +
                            currRP.g_name + "送出后，\n有一小部分糖币会生成一个红包，\n帮助老师直播间提升人气",
                            "我知道了", null)
                }
            }
        } else {
            // The packet is past its grab window or has inconsistent times. The banner is hidden
            // and logged, and the queue is not advanced from here.
            AppLogger.debug("RPGiftView", "first: $currRP, serverTime: $serverTimeMs2")
            AppComponents.log.logKeyValues("live_red_packet_error", "data", currRP, "serverTime", serverTimeMs2)
            visibility = View.GONE
            return
        }

        // The count includes the packet on display, so it appears only when at least one more is
        // waiting.
        if (!currRPQueue.isEmpty()) {
            tv_rp_count.text = (currRPQueue.size + 1).toString()
            tv_rp_count.visibility = View.VISIBLE
        } else {
            tv_rp_count.visibility = View.GONE
        }
    }

    fun destroy() {
        // Stops the countdown ticks and the scheduler they run on, and removes handler callbacks
        // posted earlier.
        AutoDisposeUtils.dispose(countDownDisposable)
        mainHandler.removeCallbacksAndMessages(null)
        // Shutting down the scheduler ends its worker thread, so call this only when the view is
        // finished with.
        singleScheduler.shutdown()
    }
}
