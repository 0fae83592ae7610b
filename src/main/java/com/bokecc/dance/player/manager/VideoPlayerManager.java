/*
 * Process-wide holder for one MediaWrapperView and an active flag, reached through a singleton
 * created on first use. releaseAll releases and forgets the stored view. The instance method
 * release does the same and also clears the active flag. setWrapperView replaces the reference
 * without releasing the previous view.
 */
package com.bokecc.dance.player.manager;

import com.bokecc.dance.player.views.MediaWrapperView;

public class VideoPlayerManager {
    /**
     * Created on the first getInstance call and never reset.
     */
    private static VideoPlayerManager instance = null;
    private MediaWrapperView wrapperView;
    private boolean active = false;

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager getInstance() {
        // Double-checked locking: the class lock is taken only while no instance exists yet.
        if (null == instance) {
            synchronized (VideoPlayerManager.class) {
                if (null == instance) {
                    instance = new VideoPlayerManager();
                }
            }
        }

        return instance;
    }

    public MediaWrapperView getWrapperView() {
        return wrapperView;
    }

    public void setWrapperView(MediaWrapperView wrapperView) {
        this.wrapperView = wrapperView;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Static form of release that leaves the active flag unchanged.
     */
    public static void releaseAll() {
        if (VideoPlayerManager.getInstance().getWrapperView() != null) {
            VideoPlayerManager.getInstance().getWrapperView().release();
            VideoPlayerManager.getInstance().setWrapperView(null);
        }
    }

    public void release() {
        // The view is released before the reference is dropped, then the flag is cleared if it was
        // set.
        if (getInstance().getWrapperView() != null) {
            getInstance().getWrapperView().release();
            getInstance().setWrapperView(null);
        }

        if (getInstance().isActive()) {
            getInstance().setActive(false);
        }
    }
}
