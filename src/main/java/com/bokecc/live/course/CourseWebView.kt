/*
 * Reports every touch as unhandled: onTouchEvent returns false without calling WebView's own
 * handling, so parents receive the events.
 */
package com.bokecc.live.course

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.tencent.smtt.sdk.WebView

class CourseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : WebView(context, attrs, defStyleAttr) {
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false;
    }
}
