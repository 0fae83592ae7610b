/*
 * Tracks the app's activities through Application lifecycle callbacks registered when the lazy
 * singleton is first built. It keeps a locked list of live activities, counts of created and
 * started ones, and a weak reference to the resumed one. The counts drive a state value and
 * publish launch, exit, foreground and background codes as an Observable. Each newly created
 * activity can have its density rescaled so the screen width spans 375 units, then its text
 * density set from a stored scale.
 */
package com.bokecc.dance.app.components

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.liblog.app.PageTracker
import java.lang.ref.WeakReference
import java.util.LinkedList

class ActivityMonitor : BaseComponent() {
    private val app = GlobalApplication.getGlobalApp()
    /** 已创建且未销毁的 Activity 数量  */
    @Volatile
    private var activityCount: Int = 0
    /** 已启动且未停止的 Activity 数量  */
    @Volatile
    private var startedCount: Int = 0
    /** 弱引用当前界面  */
    private var currentActivityRef: WeakReference<Activity>? = null
    /** 观察者：应用启动(1)、退出(2)、切到前台(3)、切到后台(4)  */
    private val stateSubject: io.reactivex.subjects.PublishSubject<Int> = io.reactivex.subjects.PublishSubject.create()
    /** 当前状态值：1 无 Activity，2 首个 Activity 已创建，3 首个 Activity 已启动，4 所有 Activity 已停止  */
    private var _state: Int = 1

    /**
     * Read at construction, before any activity is rescaled; setAdaptEnabled(false) writes these
     * back to restore the application's metrics.
     */
    private val density = app.resources.displayMetrics.density
    private val scaledDensity = app.resources.displayMetrics.scaledDensity
    private val densityDpi = app.resources.displayMetrics.densityDpi
    private var adaptEnabled = AppPrefs.isEnableFitScreen(app)
    private val screenWidth = ScreenUtils.getScreenWidth(context)

    /** 状态为 1（无 Activity）或 4（所有 Activity 已停止）时为 true  */
    val isInBackground: Boolean
        get() = _state == 1 || _state == 4

    /** No video starts on its own while the app is in the background. */
    fun isAutoPlayBlocked(): Boolean = isInBackground

    /** 当前处于 resumed 状态的 Activity  */
    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    /** 应用状态流：启动(1)、退出(2)、切到前台(3)、切到后台(4)  */
    fun observeAppState(): io.reactivex.Observable<Int> = stateSubject.hide()

    /** 返回当前 Activity 的前一个 Activity  */
    @Synchronized
    fun getActivityBefore(activity: Activity?): Activity? {
        // Returns null when the activity is not listed or is the first entry.
        var beforeActivity: Activity? = null
        synchronized(activities) {
            for (i in activities.indices.reversed()) {
                if (activities[i] == activity) {
                    val beforeIndex = i - 1
                    if (beforeIndex >= 0) {
                        beforeActivity = activities[beforeIndex]
                    }
                }
            }
        }
        return beforeActivity
    }

    fun finishActivitiesMatching(predicate: (Activity) -> Boolean) {
        synchronized(activities) {
            for (activity in activities) {
                if (predicate(activity)) {
                    activity.finish()
                }
            }
        }
    }

    /**
     * The flag only affects later onActivityCreated calls: enabling rescales no existing activity,
     * and disabling restores only the application's metrics, not those of open activities.
     */
    fun setAdaptEnabled(enabled: Boolean) {
        val adaptDm = app.resources.displayMetrics
        adaptEnabled = enabled
        AppPrefs.setEnableFitScreen(context, enabled)
        if (!enabled) {
            adaptDm.density = density
            adaptDm.scaledDensity = scaledDensity
            adaptDm.densityDpi = densityDpi
        }
    }

    fun applyDesignDensity(activity: Activity) {
        val dm = activity.resources.displayMetrics
        // Example: a screen 1080 px wide gives density 2.88 and densityDpi 160*2.88 = 460.8,
        // truncated to 460; scaledDensity keeps the current text-to-density ratio, so 3.0/3.0*2.88
        // = 2.88.
        val targetDensity = screenWidth / 375f
        val targetScaledDensity = dm.scaledDensity / dm.density * targetDensity
        val targetDpi = (160 * targetDensity).toInt()
        dm.density = targetDensity
        dm.scaledDensity = targetScaledDensity
        dm.densityDpi = targetDpi

        // The same values go into the application's metrics so resources resolved through the
        // application context match the activity.
        val adaptDm = app.resources.displayMetrics
        adaptDm.density = targetDensity
        adaptDm.scaledDensity = targetScaledDensity
        adaptDm.densityDpi = targetDpi
    }

    private fun applyFontScale(activity: Activity) {
        val textScale = AppPrefs.getTextScale(activity)
        // Replaces the scaledDensity left by applyDesignDensity with density times the stored
        // scale, e.g. 2.88 * 1.2 = 3.456.
        activity.resources.displayMetrics.scaledDensity = activity.resources.getDisplayMetrics().density * textScale
    }

    /** 存储所有已经启动（未销毁）的 Activity  */
    private val activities = LinkedList<Activity>()

    init {
        //Activity 生命周期监听
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityCount += 1
                // Only the first live activity publishes launch code 1, moving state from 1 to 2.
                if (activityCount == 1) {
                    _state = 2
                    stateSubject.onNext(1)
                }
                // This must run before applyFontScale, which reads the density it leaves behind.
                if (adaptEnabled) {
                    applyDesignDensity(activity)
                }
                PageTracker.getInstance().isEnabled = false
                applyFontScale(activity)
                synchronized(activities) {
                    // The contains check avoids a duplicate when addActivity already listed this
                    // activity.
                    if (!activities.contains(activity)) activities.add(activity)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                startedCount += 1
                // Going from zero to one started activity means foreground: state 3 and code 3.
                if (startedCount == 1) {
                    _state = 3
                    stateSubject.onNext(3)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivityRef = WeakReference(activity)
                PageTracker.getInstance().isEnabled = false
            }

            override fun onActivityPaused(activity: Activity) {
                // Cleared on pause, so currentActivity is null between one activity's pause and
                // the next one's resume.
                currentActivityRef = null
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount -= 1
                if (startedCount == 0) {
                    _state = 4
                    stateSubject.onNext(4)
                }
                // Keeps the count at zero or above if a stop arrives without a matching start.
                if (startedCount < 0) startedCount = 0
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                activityCount -= 1
                // When the last live activity is destroyed, state returns to 1, page tracking is
                // cleared, and exit code 2 is published.
                if (activityCount == 0) {
                    _state = 1
                    PageTracker.getInstance().clear()
                    stateSubject.onNext(2)
                }
                synchronized(activities) {
                    activities.remove(activity)
                }
            }
        })
    }

    /** Registers an activity ahead of its onCreate callback, which then finds it listed. */
    fun addActivity(activity: Activity) {
        synchronized(activities) {
            if (!activities.contains(activity)) activities.add(activity)
        }
    }

    fun finishAllActivities() {
        synchronized(activities) {
            for (activity in activities) {
                activity.finish()
            }
        }
    }

    /**
     * Uses isInstance, so instances of subclasses of clazz also match.
     */
    fun containsActivityOf(clazz: Class<*>): Boolean {
        synchronized(activities) {
            for (activity in activities) {
                if (clazz.isInstance(activity)) return true
            }
        }
        return false
    }

    companion object {
        // 懒加载单例
        private val sInst: ActivityMonitor by lazy { ActivityMonitor() }

        /**
         * Building the instance also registers the lifecycle callbacks in init, so lifecycle
         * events before first access are not counted.
         */
        @JvmStatic
        val instance: ActivityMonitor
            get() = sInst
    }
}
