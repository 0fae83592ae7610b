/*
 * Manages a ChooseDeviceFragment placed in rl_projection_search of the given activity and passes
 * its events to replaceable callbacks. showOrUpdateSearch either creates and shows the fragment or
 * hands a new url and time to the fragment already present, and the fragment's progress is
 * forwarded to timeListener in milliseconds. The ProjectionCallback overrides, registered with the
 * fragment as its listener, hide or remove it. They then either reveal the control panel or report
 * the playback position through onPositionCallback. A null chooseDeviceFragment means no search is
 * active, and positionReported keeps dismissSearch and removeProjectionSearchFragment from
 * reporting the same position twice.
 */
package com.bokecc.features.homestudy

import android.util.SparseArray
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.AesCrypto
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.projection.ProjectionCallback
import com.bokecc.projection.callback.ProjectionListener
import com.bokecc.projection.ui.ChooseDeviceFragment
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer

class ProjectionSearchController(
        private val activity: BaseActivity
) : ProjectionCallback, LayoutContainer {

    override val containerView get() = activity.window.decorView

    var isInterceptorEnabled = false
        private set
    var timeListener: ((Long, Long) -> Unit)? = null
    var searchKey: String? = null
    /**
     * Each callback defaults to a no-op object, so it can be invoked without null checks.
     */
    var onShownCallback: () -> Unit = DefaultShownCallback
    var onControlPanelCallback: () -> Unit = DefaultControlPanelCallback
    var onPositionCallback: (Int) -> Unit = DefaultPositionCallback
    var onRemovedCallback: () -> Unit = DefaultRemovedCallback
    var onOrientationCallback: () -> Unit = DefaultOrientationCallback
    private var chooseDeviceFragment: ChooseDeviceFragment? = null
    private var backListener: ProjectionListener? = null
    private var viewCache: SparseArray<View>? = null
    private var positionReported = false

    /**
     * With a fragment already present, only startProjection is called and no fragment transaction
     * runs.
     */
    fun showOrUpdateSearch(url: String, time: Int) {
            when (chooseDeviceFragment) {
                null -> showSearchFragment(url, time)
                else -> chooseDeviceFragment?.startProjection(url, time)
            }
        }

    fun showSearchFragment(url: String, time: Int) {
        try {
            val beginTransaction = activity.supportFragmentManager.beginTransaction()
            if (chooseDeviceFragment == null) {
                // A url that TextFormatUtils does not accept as an http URL is passed through
                // AesCrypto.decryptDefault first.
                val newInstance = ChooseDeviceFragment.newInstance(
                    if (TextFormatUtils.isHttpUrl(url)) url else AesCrypto.decryptDefault(url),
                    time,
                    searchKey
                )
                chooseDeviceFragment = newInstance
                newInstance.observeProgress()?.subscribe(object : Consumer<Int> {
                    override fun accept(seconds: Int) {
                        // Progress arrives in seconds and is sent in milliseconds, so 12 becomes
                        // 12000, alongside the fragment's duration.
                        timeListener?.invoke(seconds * 1000L, chooseDeviceFragment!!.getDuration())
                    }
                })
                newInstance.setProjectionListener(this)
                beginTransaction.replace(R.id.rl_projection_search, newInstance)
                    .commitAllowingStateLoss()
            } else {
                // Reached only when this method is called directly with a fragment present, since
                // showOrUpdateSearch bypasses it then.
                beginTransaction.show(chooseDeviceFragment!!)
                    .commitAllowingStateLoss()
            }
            findCachedView(R.id.rl_projection_control_panel)?.let {
                chooseDeviceFragment?.initPlayerViews(it as RelativeLayout)
            }
            onShownCallback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideControlPanel() {
        findCachedView(R.id.rl_projection_control_panel)?.let {
            (it).visibility = View.INVISIBLE
        }
    }

    fun updateProgress(duration: Long) {
        // Milliseconds are truncated to whole seconds, so 12500 seeks to 12.
        chooseDeviceFragment?.seek((duration / 1000).toInt())
    }

    fun showReplayButton() {
        (findCachedView(R.id.tv_projection_replay) as TextView).visibility = View.VISIBLE
    }

    fun dismissSearch() {
        try {
            if (chooseDeviceFragment != null) {
                // The position is read before stopPlayback is called.
                val position = chooseDeviceFragment?.getCurrentProgress() ?: 0
                chooseDeviceFragment?.stopPlayback()
                onPositionCallback(position)
                // Setting the flag makes removeProjectionSearchFragment skip its own report; it is
                // cleared after removal, so a later hide or remove reports again.
                positionReported = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        removeProjectionSearchFragment()
        positionReported = false
    }

    /**
     * Read by handleBackPress to decide whether back presses go to backListener.
     */
    override fun updateIntercepterState(b: Boolean) {
        isInterceptorEnabled = b
    }

    override fun setBackListener(listener: ProjectionListener?) {
        backListener = listener
    }

    override fun changeOritation() {
        onOrientationCallback()
    }

    override fun hideProjectionSearchFragment() {
        try {
            if (chooseDeviceFragment != null) {
                activity.supportFragmentManager.beginTransaction()
                    .hide(chooseDeviceFragment!!)
                    .commitAllowingStateLoss()
                findCachedView(R.id.tv_projection_device_name)?.let {
                    (it as TextView).text = chooseDeviceFragment?.getConnectedDeviceName()
                }
            }
            // This safe call is false when no fragment exists, so that case also takes the else
            // branch and reports position 0.
            if (chooseDeviceFragment?.isConnected() == true) {
                findCachedView(R.id.rl_projection_control_panel)?.let {
                    it.visibility = View.VISIBLE
                }
                onControlPanelCallback()
            } else {
                hideControlPanel()
                val currentProgress = chooseDeviceFragment?.getCurrentProgress() ?: 0
                onPositionCallback(currentProgress)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun removeProjectionSearchFragment() {
        try {
            if (chooseDeviceFragment != null) {
                activity.supportFragmentManager.beginTransaction()
                    .remove(chooseDeviceFragment!!)
                    .commitAllowingStateLoss()
                chooseDeviceFragment?.destroy()
            }
            // A position is reported only when no device is connected and dismissSearch has not
            // already reported it.
            if (!positionReported && chooseDeviceFragment?.isConnected() != true) {
                val currentProgress = chooseDeviceFragment?.getCurrentProgress() ?: 0
                onPositionCallback(currentProgress)
            }
            // Cleared only after the position read above, so a later showOrUpdateSearch builds a
            // new fragment.
            chooseDeviceFragment = null
            hideControlPanel()
            onRemovedCallback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleBackPress(): Boolean {
        // Returns true, consuming the press, only when interception is on and the fragment is
        // visible; if backListener is null, nothing is notified.
        if (isInterceptorEnabled && chooseDeviceFragment?.isVisible == true) {
            backListener?.onBackPressed()
            return true
        }
        return false
    }

    private fun findCachedView(resId: Int): View? {
        // The cache is created on first use; only found views are stored, so a missing id is
        // looked up again on every call.
        val cache = viewCache ?: SparseArray<View>().also { viewCache = it }
        return cache[resId] ?: containerView?.findViewById<View>(resId)?.also {
            cache.put(resId, it)
        }
    }
}
