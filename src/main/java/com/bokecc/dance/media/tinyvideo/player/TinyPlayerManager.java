package com.bokecc.dance.media.tinyvideo.player;

/**
 * App-wide state of the short-video players. Auto-play is on unless disabled; nothing in the app
 * disables it yet, so isAutoPlayDisabled answers false.
 */
public class TinyPlayerManager {
    private static final TinyPlayerManager INSTANCE = new TinyPlayerManager();

    private boolean autoPlayDisabled = false;

    private TinyPlayerManager() {
    }

    public static TinyPlayerManager getInstance() {
        return INSTANCE;
    }

    public boolean isAutoPlayDisabled() {
        return autoPlayDisabled;
    }
}
