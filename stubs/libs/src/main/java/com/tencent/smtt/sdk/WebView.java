// Stand-in for the Tencent TBS X5 WebView SDK, which no registry serves: it hands on to the system WebView (android.webkit).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/** The X5 web view: here the system WebView itself (X5's own core is never loaded). */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) { super(context); }
    public WebView(Context context, AttributeSet attrs) { super(context, attrs); }
    public WebView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
