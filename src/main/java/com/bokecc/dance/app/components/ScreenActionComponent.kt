/*
 * Publishes screen-off, screen-on and user-unlock broadcasts as a stream of action strings. A
 * BroadcastReceiver forwards each matching intent action into a shared PublishSubject.
 * observeScreenAction returns that subject with reference counting: the receiver is registered on
 * the inherited context at the first subscription and unregistered when the count returns to zero.
 * Subscribers see only actions broadcast after they subscribe.
 */
package com.bokecc.dance.app.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.bokecc.dance.app.GlobalApplication
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger

class ScreenActionComponent private constructor() : BaseComponent() {

    companion object {
        private val sInst by lazy { ScreenActionComponent() }

        val instance: ScreenActionComponent
            get() = sInst
    }

    private val actionSubject: PublishSubject<String> = PublishSubject.create<String>()

    init {
        GlobalApplication.getAppContext()
    }

    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action falls through without emitting, though the filter admits only these
            // three.
            when (intent.action) {
                //用户解锁
                Intent.ACTION_USER_PRESENT -> {
                    actionSubject.onNext(Intent.ACTION_USER_PRESENT)
                }
                //开屏
                Intent.ACTION_SCREEN_ON -> {
                    actionSubject.onNext(Intent.ACTION_SCREEN_ON)
                }
                //锁屏
                Intent.ACTION_SCREEN_OFF -> {
                    actionSubject.onNext(Intent.ACTION_SCREEN_OFF)
                }
            }
        }
    }

    @Volatile
    private var subscriberCount = AtomicInteger(0)

    fun observeScreenAction(): Observable<String> {
        return actionSubject
            .doOnSubscribe {
                // The first subscriber builds the filter and registers the receiver; later
                // subscribers share that registration.
                if (subscriberCount.incrementAndGet() == 1) {
                    val filter = IntentFilter().apply {
                        addAction(Intent.ACTION_SCREEN_OFF)
                        addAction(Intent.ACTION_SCREEN_ON)
                        addAction(Intent.ACTION_USER_PRESENT)
                    }
                    context.registerReceiver(screenReceiver, filter)
                }
            }.doOnDispose {
                // The receiver is unregistered only when the last subscriber disposes. Registering
                // and unregistering must stay paired one to one.
                if (subscriberCount.decrementAndGet() == 0) {
                    context.unregisterReceiver(screenReceiver)
                }
            }
    }
}
