/*
 * Registers the owner with the default EventBus when its lifecycle reaches ON_CREATE and
 * unregisters it at ON_DESTROY, logging each step, so its subscription follows the owner's life.
 */
package com.bokecc.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.bokecc.basic.utils.AppLogger

import org.greenrobot.eventbus.EventBus

class EventBusLifeCycle(private val owner: LifecycleOwner) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        AppLogger.info(TAG, "onCreate: ")
        // EventBus throws if the same subscriber is registered twice, so this check guards
        // repeated create events.
        if (!EventBus.getDefault().isRegistered(owner)) {
            EventBus.getDefault().register(owner)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppLogger.info(TAG, "onDestroy: ")
        if (EventBus.getDefault().isRegistered(owner)) {
            EventBus.getDefault().unregister(owner)
        }
    }

    companion object {
        private const val TAG = "EventBusLifeCycle"
    }

}
