// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdkx5.plugin;

import android.content.Context;
import com.tencent.smtt.sdk.WebViewClient;

/** The shop browser's page client; the app subclasses it to watch loads and errors. */
public class WebClientWrapper extends WebViewClient {
    private final Context context;

    public WebClientWrapper(Context context) { this.context = context; }

    public Context getContext() { return context; }
}
