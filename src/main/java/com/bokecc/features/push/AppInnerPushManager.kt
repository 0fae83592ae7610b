/*
 * Polls the server on a repeating timer for an in-app push and hands any push with a link to
 * AppInnerLivePush on the current FragmentActivity. ensureCountdown starts the timer once; on each
 * tick, unless the app is in the background or a suppressing page is open, requestPushPoll fetches
 * on the io scheduler and handles the result on the main thread. The server's defer_sec can change
 * the polling period, which is saved to LiveConfig and restarts the timer. One shared instance is
 * reached through the lazy companion.
 */
package com.bokecc.features.push

import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.dance.app.AppComponents
import com.bokecc.fitness.activity.FitnessPlayActivity
import com.bokecc.live.LiveConfig
import com.bokecc.live.LivePlayActivity
import com.bokecc.live.LivePushActivity
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.AppInnerPushModel
import com.ixdatia.datasdk.model.BaseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

/**
 * Desc: 获取AppInnerPush的管理器(单例)
 */
class AppInnerPushManager private constructor() {
    /**
     * Null means the countdown has never started; scheduleCountdown uses this to choose the 10 s
     * first delay.
     */
    private var timerDisposable: Disposable? = null
    private var pollDisposable: Disposable? = null
    /**
     * Starts from the value saved in LiveConfig, so a period set by an earlier response carries
     * over.
     */
    private var deferSec: Long = LiveConfig.innerPushLaunchDeferSec

    fun ensureCountdown() {
        if (timerDisposable == null) {
            scheduleCountdown()
        }
    }

    private fun displayPush(bean: AppInnerPushModel.PushBean, displaySec: Long) {
        val activity = AppComponents.activity.currentActivity
        // A null or non-FragmentActivity current activity means the push is dropped without
        // showing.
        if (activity !is FragmentActivity) {
            return
        }
        AppInnerLivePush().show(activity, bean, displaySec)
    }

    private fun requestPushPoll() {
        // Responses with null datas are filtered out before the subscriber; errors go to
        // ErrorIgnorer, so a failed poll leaves the timer running.
        pollDisposable = ApiClient.getInstance().basicService.fetchPushPoll()
                .filter(DataPresentPredicate)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val push = it.datas.push
                    // A null or empty link shows no banner, but defer_sec is still checked below.
                    if (push?.link?.isNotEmpty() == true) {
                        displayPush(push, it.datas.display_sec)
                    }

                    // Only a changed value restarts the timer: stored 60 and response 30 give a
                    // new timer ticking first after 30 s, then every 30 s.
                    if (deferSec != it.datas.defer_sec) {
                        deferSec = it.datas.defer_sec
                        LiveConfig.innerPushLaunchDeferSec = deferSec
                        scheduleCountdown()
                    }
                }, ErrorIgnorer)
    }

    /**
     * 首次进入10s之后进行app_inner_push拉取
     *  若已经处于直播间或者在直播发布页则不进行请求
     */
    private fun scheduleCountdown() {
        // The first call has no timer yet, so with deferSec 60 ticks fall at 10, 70, 130 s; later
        // calls wait a full deferSec before the first tick.
        val time = if (timerDisposable == null) 10L else deferSec
        AutoDisposeUtils.dispose(timerDisposable)
        timerDisposable = io.reactivex.Flowable.interval(time, deferSec, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .filter {
                    // Skipped ticks do not stop the interval; polling resumes on the next tick
                    // once the condition clears.
                    !AppComponents.activity.isInBackground && !shouldSuppress()
                }
                .subscribe({
                    requestPushPoll()
                })
    }

    /**
     * 当前处于直播间/直播发布页/跳舞播放页不进行拉取
     */
    private fun shouldSuppress(): Boolean {
        // True when a LivePushActivity is anywhere in the stack, the current page is
        // FitnessPlayActivity, or the current LivePlayActivity reports forbidPush; a null current
        // activity counts as not suppressed.
        return AppComponents.activity.containsActivityOf(LivePushActivity::class.java)
                || AppComponents.activity.currentActivity is FitnessPlayActivity
                || (AppComponents.activity.currentActivity as? LivePlayActivity)?.forbidPush() ?: false
    }

    private object DataPresentPredicate : Predicate<BaseModel<AppInnerPushModel>> {
        override fun test(it: BaseModel<AppInnerPushModel>): Boolean {
            return it.datas != null
        }
    }

    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // 拉取失败时忽略
        }
    }

    companion object {
        /**
         * Created on first access and shared afterwards.
         */
        val sInst: AppInnerPushManager by lazy { AppInnerPushManager() }

        @JvmStatic
        fun getInstance(): AppInnerPushManager = sInst
    }
}
