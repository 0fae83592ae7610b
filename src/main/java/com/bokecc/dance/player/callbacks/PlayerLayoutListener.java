/*
 * Lets a layout or dialog report to its owner text to send, a fullscreen toggle, a shown state
 * with a content flag, and old and new view bounds.
 */
package com.bokecc.dance.player.callbacks;

import android.view.View;

public interface PlayerLayoutListener {
    void onMessage(String msg);

    void onFullscreenChanged(boolean fullscreen);

    void onStateChanged(boolean shown, boolean hasContent);

    void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);
}
