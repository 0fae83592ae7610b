// Stand-in for the Baidu mobads "mobpack" loader, which no registry serves: the remote ad code is never
// there to load (and its string table is never decoded), so every load fails and no ad is shown.
package com.mobpack.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A view that shows a remote native ad view once the remote code is loaded: {@link #startLoad} loads it
 * (or uses the loaded code) and then calls {@link #onLoaderReady}, where a subclass creates the ad view.
 */
public abstract class BaseNativeView extends RelativeLayout {
    protected final Context context;

    public BaseNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    protected void startLoad() {
        if (RemoteLoader.classLoader != null) {
            onLoaderReady();
            return;
        }
        new RemoteLoader(context, new LoaderCallback() {
            @Override public void onLoaded() { onLoaderReady(); }

            @Override public void onFailed() {}
        });
    }

    /** Called once the remote code is loaded. */
    public void onLoaderReady() {}
}
