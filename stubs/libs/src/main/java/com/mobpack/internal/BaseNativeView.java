// Stand-in for the Baidu mobads "mobpack" loader, which no registry serves: the remote ad code is never
// there to load (and its string table is never decoded), so every load fails and no ad is shown.
package com.mobpack.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A view that shows a remote native ad view once the remote code is loaded: {@link #init} loads it
 * (or uses the loaded code) and then calls {@link #initView}, where a subclass creates the ad view.
 */
public abstract class BaseNativeView extends RelativeLayout {
    protected final Context mContext;

    public BaseNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    protected void init() {
        if (RemoteLoader.classLoader != null) {
            initView();
            return;
        }
        new RemoteLoader(mContext, new LoadCallback() {
            @Override public void onLoaded() { initView(); }

            @Override public void onLoadFailed() {}
        });
    }

    /** Called once the remote code is loaded. */
    public void initView() {}
}
