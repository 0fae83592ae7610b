/*
 * Shows a web page as a slide-up overlay. show loads a non-empty URL into the inflated web view
 * and animates it in. A tap on the root layout, or a page action of type 1004 or 1005, calls hide,
 * which slides the view out and sets it to GONE. A WebViewUtil helper built during construction
 * routes page actions to the listener and registers for events. destroy releases that helper and
 * then destroys the web view.
 */
package com.bokecc.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.bokecc.dance.R
import com.bokecc.dance.activity.webview.WebViewInterfaceImpl
import com.bokecc.dance.activity.webview.WebViewUtil
import com.bokecc.dance.app.BaseActivity
import kotlinx.android.synthetic.main.layout_dialog_webview.view.*

class DialogWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mContext: Context
    var mUrl: String? = null
    private lateinit var mWebViewUtil: WebViewUtil

    init {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_webview, this)
        rl_root.setOnClickListener {
            hide()
        }
        // The context must be a BaseActivity or this cast throws. mUrl is still null here, because
        // only show assigns it.
        mWebViewUtil = WebViewUtil(mContext as BaseActivity, webView, mUrl, object : WebViewInterfaceImpl() {
            override fun viewAction(type: Int, url: String) {
                // 1004 and 1005 both close the dialog
                when (type) {
                    1004, 1005 -> {
                        hide()
                    }
                }
            }
        })
        mWebViewUtil.registerEventBus()
    }

    fun hide() {
        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down))
        visibility = View.GONE
    }

    fun show(url: String?) {
        mUrl = url
        // A null or empty URL leaves the view and the loaded page as they were, but mUrl is still
        // overwritten.
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url!!)
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in))
        }
    }

    fun destroy() {
        mWebViewUtil.release()
        webView.destroy()
        webView.visibility = View.GONE
    }
}
