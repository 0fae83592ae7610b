/*
 * Binds WebViewFragment's six view fields (container, title bar and text, progress bar, error
 * panel and reload text) from its inflated layout, and unbind clears them. Every lookup is
 * required and type-checked, so a missing id or a wrong view class fails during binding in
 * onCreateView.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class WebViewFragment_ViewBinding implements Unbinder {
    private WebViewFragment target;

    @UiThread
    public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
        this.target = target;

        // rlFgWeb must be a RelativeLayout, since initWebView adds the WebView to it with
        // RelativeLayout params.
        target.rlFgWeb = Utils.findRequiredViewAsType(source, R.id.rl_fg_web, "field 'rlFgWeb'", RelativeLayout.class);
        target.tvWebTitle = Utils.findRequiredViewAsType(source, R.id.tv_web_title, "field 'tvWebTitle'", TextView.class);
        target.mProg = Utils.findRequiredViewAsType(source, R.id.fragment_progressBar, "field 'mProg'", ProgressBar.class);
        target.llWebTitle = Utils.findRequiredViewAsType(source, R.id.ll_web_title, "field 'llWebTitle'", LinearLayout.class);
        target.llLoadError = Utils.findRequiredViewAsType(source, R.id.ll_load_error, "field 'llLoadError'", LinearLayout.class);
        target.tvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'tvReload'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind throw; the fields below are released so
        // the fragment holds no views after its layout goes.
        this.target = null;

        target.rlFgWeb = null;
        target.tvWebTitle = null;
        target.mProg = null;
        target.llWebTitle = null;
        target.llLoadError = null;
        target.tvReload = null;
    }
}
