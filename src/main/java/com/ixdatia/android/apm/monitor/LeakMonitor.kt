/*
 * Detects activities that stay reachable after being destroyed. A lifecycle callback queues each
 * destroyed activity behind a weak reference, unless its class name was reported within the expiry
 * window. Each doCheck() forces a GC, drops entries whose activity was collected or whose class
 * was already reported, and counts a retry for the rest. An entry still alive on its fourth check
 * is reported: it becomes lastInfo (exposed as result), its class name is recorded in the store,
 * and doCheck() returns true at once, leaving later entries for the next call.
 */
package com.ixdatia.android.apm.monitor

import android.app.Activity
import android.app.Application
import com.ixdatia.android.apm.config.Logger2
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 内存泄漏监测
 */
class LeakMonitor(app: Application, expiryMs: Long = 24 * 3600_000L) :
    Monitor() {

    override fun onStart() {
    }


    private val destroyedActivities = ConcurrentLinkedQueue<DestroyedActivityInfo>()

    private val store = ExpiringKeyStore(app, expiryMs, STORE_TAG)


    override val type: MonitorType
        get() = MonitorType.MM_LEAK

    override val tag: String
        get() = "LeakMonitor"

    override val intervalMs: Int
        get() = 10_000

    override val result: Any?
        get() = lastInfo

    /**
     * Set only when a leak is reported and never cleared, so result keeps the latest report.
     */
    var lastInfo: DestroyedActivityInfo? = null
        private set


    /**
     * 内存泄漏监测注册
     */
    private val callbacks = object : ActivityLifecycleAdapter() {

        override fun onActivityDestroyed(activity: Activity) {
            recordDestroyed(activity)
        }
    }

    /**
     * Runs after callbacks is initialised, because Kotlin runs property initializers and init
     * blocks in declaration order.
     */
    init {
        app.registerActivityLifecycleCallbacks(callbacks)
    }

    private fun triggerGc() {
        Logger2.info(TAG, "triggering gc...")
        val runtime = Runtime.getRuntime()
        runtime.gc()
        // Also runs pending finalizers before doCheck() reads the weak references.
        runtime.runFinalization()
        Logger2.info(TAG, "gc was triggered.")
    }


    private fun recordDestroyed(activity: Activity) {
        val key: String = activity.javaClass.name
        // Skips queueing when this class was reported within the expiry window.
        if (store.isRecent(key)) {
            Logger2.info(TAG, "activity leak with name $key had published, just ignore")
            return
        }
        val uuid = UUID.randomUUID()
        // A random UUID in hex after the class name gives every destroyed instance its own key,
        // even for the same activity class.
        val keyHex = KEY_LEAK_MONITOR_PREFIX + key + "_" + java.lang.Long.toHexString(
            uuid.mostSignificantBits
        ) + java.lang.Long.toHexString(uuid.leastSignificantBits)
        val destroyedActivityInfo = DestroyedActivityInfo(keyHex, activity, key)

        destroyedActivities.add(
            destroyedActivityInfo
        )
    }

    /**
     * Forgets all reported class names, so their leaks can be reported again.
     */
    fun clearRecords() {
        store.clear()
    }

    override fun doCheck(): Boolean {
        if (destroyedActivities.isEmpty()) {
            Logger2.info(TAG, "DestroyedActivityInfo isEmpty!")
            return false
        }
        triggerGc()
        val iterator = destroyedActivities.iterator()
        while (iterator.hasNext()) {
            val info = iterator.next()
            if (info.activityRef.get() == null) {
                Logger2.debug(TAG, "activity with key [" + info.key + "] was already recycled.")
                iterator.remove()
                continue
            }
            // Another instance of the same class may have been reported by an earlier check, so
            // this entry is dropped without counting.
            if (store.isRecent(info.activityName)) {
                Logger2.debug(TAG, "activity with key [" + info.key + "] was already published.")
                iterator.remove()
                continue
            }
            // Counted only for entries still alive after the GC; with threshold 3, counts 1 to 3
            // pass and count 4 reports the leak.
            info.retryCount++
            if (info.retryCount > 3) {
                lastInfo = info
                store.record(info.activityName)
                Logger2.error(TAG, "Activity: " + info.activityName + " leaked!!")
                iterator.remove()
                return true
            }
        }
        return false
    }

    class DestroyedActivityInfo(val key: String, activity: Activity, val activityName: String) {

        val activityRef: WeakReference<Activity> = WeakReference(activity)

        var retryCount = 0


        override fun toString(): String {
            return "DestroyedActivityInfo(mActivityName='${activityName}')"
        }
    }

    companion object {
        private const val TAG = "LeakMonitor"
        private const val STORE_TAG = "tdapm_leak_monitor"
        private const val KEY_LEAK_MONITOR_PREFIX = "LEAK_MONITOR_REFKEY_"
    }
}
