// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdkx5;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.Event;
import java.util.HashMap;
import java.util.Map;

/**
 * The shop web view: keeps the app's handlers for the shop page's requests and the user's shop session.
 * The shop page is never reached here, so no request comes and no file is asked for.
 */
public class YouzanBrowser extends WebView {
    private final Map<String, Event> events = new HashMap<String, Event>();

    public YouzanBrowser(Context context) { super(context); }
    public YouzanBrowser(Context context, AttributeSet attrs) { super(context, attrs); }
    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void subscribe(Event event) { events.put(event.subscribe(), event); }

    public void sync(YouzanToken token) { YouzanSDK.sync(getContext(), token); }

    /** Asks the shop page to share itself (it answers through the share handler). */
    public void sharePage() {}

    public boolean pageCanGoBack() { return canGoBack(); }

    public boolean pageGoBack() {
        if (!canGoBack()) return false;
        goBack();
        return true;
    }

    /** Hands a picked file to the shop page waiting for one; none is waiting. */
    public boolean receiveFile(int requestCode, Intent data) { return false; }
}
