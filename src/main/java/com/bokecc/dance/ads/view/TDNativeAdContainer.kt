/*
 * Hosts a child with id R.id.id_ad_root and, once interceptorClick is set, takes over every touch
 * aimed at its children. Touches inside adRoot's on-screen bounds go to a GestureDetector, whose
 * confirmed single tap calls interceptorClick, and are also forwarded to adRoot itself. Touches
 * outside are left unconsumed. adRoot is resolved only in onFinishInflate, so the container has to
 * be inflated from layout XML that contains that child before any touch arrives.
 */
package com.bokecc.dance.ads.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bokecc.dance.ads.manager.ConsumeTapListener
import com.ixdatia.fitness.R

class TDNativeAdContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val logTag = "TDNativeAdContainer"

    private val hostErrorMessage = "TDNativeAdContainer can host only one direct child"

    //子View Cell
    private lateinit var adRoot: View

    //是否拦截点击
    var interceptorClick: OnClickListener? = null

    //缓存
    private var viewCache: SparseArray<View>? = null

    private val gestureDetector =
        GestureDetector(context, object : ConsumeTapListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                // The tap is reported with adRoot as the clicked view, not this container.
                interceptorClick?.onClick(adRoot)
                return false
            }
        });

    override fun onFinishInflate() {
        super.onFinishInflate()
        findAdRoot()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * If several children carry the id, the last one wins; if none does, inflation fails with
     * IllegalArgumentException.
     */
    private fun findAdRoot() {
        for (i in 0..childCount - 1) {
            val childAt = getChildAt(i)
            if (childAt.id == R.id.id_ad_root) {
                adRoot = childAt
            }
        }
        if (!this::adRoot.isInitialized) {
            throw IllegalArgumentException("")
        }
    }

    /**
     * Each addView overload only logs, tagged with its own digit, and always adds the child.
     */
    override fun addView(child: View?) {
        if (childCount > 1) {
            Log.e(logTag, "${hostErrorMessage}0")
        }
        super.addView(child)
    }

    override fun addView(child: View?, index: Int) {
        if (childCount > 1) {
            Log.e(logTag, "${hostErrorMessage}1")
        }
        super.addView(child, index)
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        if (childCount > 1) {
            Log.e(logTag, "${hostErrorMessage}2")
        }
        super.addView(child, params)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (childCount > 1) {
            Log.e(logTag, "${hostErrorMessage}3")
        }
        super.addView(child, index, params)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isTouchInAdRoot(event)) {
            //自己消化点击事件
            gestureDetector.onTouchEvent(event)
            //adRoot 消化子事件
            adRoot.dispatchTouchEvent(event)
            // Returning true keeps the rest of the gesture coming to this view; outside adRoot the
            // event goes back to the parent.
            return true
        } //否则不消费事件
        else {
            return false
        }
    }

    //是否拦截子事件
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        //设置了点击拦截时拦截所有触摸事件
        if (interceptorClick != null) {
            return true
        }
        return false
    }

    /**
     * Both sides are screen coordinates, so the container's own position on screen does not
     * matter. Example: adRoot at (0, 200) sized 1080x300 gives Rect(0, 200, 1080, 500). A touch at
     * (540, 350) is inside, but one at (540, 500) is not, because Rect.contains excludes the right
     * and bottom edges.
     */
    private fun isTouchInAdRoot(event: MotionEvent): Boolean {
        val xy = IntArray(2)
        adRoot.getLocationOnScreen(xy)
        val l = xy[0]
        val t = xy[1]

        val r = l + adRoot.width
        val b = t + adRoot.height
        val rect = Rect(l, t, r, b)
        val raw_x = event.rawX.toInt()
        val raw_y = event.rawY.toInt()
        if (rect.contains(raw_x, raw_y)) {
            return true;
        }
        return false;
    }

    /**
     * 查询视图，会自动缓存
     */
    fun findCachedView(viewIdRes: Int): View? {
        // The cache is created lazily. A null result is stored but reads back as absent, so a
        // missing id is searched for again on each call.
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var findViewById = viewCache!![viewIdRes]
        if (findViewById == null) {
            findViewById = findViewById<View?>(viewIdRes)
            viewCache?.put(viewIdRes, findViewById)
        }
        return findViewById
    }


}
