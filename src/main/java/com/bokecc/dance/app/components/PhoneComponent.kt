/*
 * Turns Android call-state changes into an RxJava stream. A PhoneStateListener pushes idle,
 * ringing and off-hook states into a PublishSubject, and observeCallState returns that subject
 * while counting subscribers. The first subscription starts listening on the TelephonyManager and
 * the last disposal stops it, so the listener is attached only while someone observes. Because it
 * is a PublishSubject, a subscriber sees only states emitted after it subscribes.
 */
package com.bokecc.dance.app.components

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.bokecc.dance.app.GlobalApplication
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger

class PhoneComponent private constructor() : BaseComponent() {

    companion object {
        private val sInst by lazy { PhoneComponent() }

        val instance: PhoneComponent
            get() = sInst
    }

    private val telephonyManager: TelephonyManager =
        GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * One hot subject is shared by all observers. Nothing here completes it, so each stream ends
     * only when it is disposed.
     */
    private val callStateSubject: PublishSubject<Int> = PublishSubject.create<Int>()

    private val callStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                // 电话挂断
                TelephonyManager.CALL_STATE_IDLE -> {
                    callStateSubject.onNext(TelephonyManager.CALL_STATE_IDLE)
                }
                // 电话等待接听
                TelephonyManager.CALL_STATE_RINGING -> {
                    callStateSubject.onNext(TelephonyManager.CALL_STATE_RINGING)
                }
                // 电话接通
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    callStateSubject.onNext(TelephonyManager.CALL_STATE_OFFHOOK)
                }
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }

    @Volatile
    private var subscriberCount = AtomicInteger(0)

    fun observeCallState(): Observable<Int> {
        return callStateSubject
            .doOnSubscribe {
                // The first subscriber takes the count from 0 to 1 and registers the listener. A
                // second subscriber takes it to 2 and reuses the same registration.
                if (subscriberCount.incrementAndGet() == 1) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                }
            }.doOnDispose {
                // Only the disposal that brings the count back to 0 unregisters, by listening with
                // LISTEN_NONE.
                if (subscriberCount.decrementAndGet() == 0) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE)
                }
            }
    }
}
