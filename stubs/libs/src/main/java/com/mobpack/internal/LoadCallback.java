// Stand-in for the Baidu mobads "mobpack" loader, which no registry serves: the remote ad code is never
// there to load (and its string table is never decoded), so every load fails and no ad is shown.
package com.mobpack.internal;

/** Told whether the remote ad classes could be loaded. */
public interface LoadCallback {
    void onLoaded();

    void onLoadFailed();
}
