// Stand-in for the Lebo (Lelink) screen-casting SDK, which no registry serves: it finds no TV to cast to.
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import java.util.ArrayList;

/**
 * Finds TVs and casts to them. Binding works; browsing finds no TV, so there is nothing to connect or
 * play to: such requests end in onDisconnect / onError.
 */
public class LelinkSourceSDK {
    /** The player's error for a cast with no connected TV. */
    public static final int PUSH_ERROR_NOT_CONNECTED = 210000;
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();
    private final Handler main = new Handler(Looper.getMainLooper());
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;

    public static LelinkSourceSDK getInstance() { return INSTANCE; }

    public void bindSdk(Context context, String appId, String appSecret, final IBindSdkListener listener) {
        main.post(new Runnable() {
            @Override public void run() { if (listener != null) listener.onBindCallback(true); }
        });
    }

    public void setBrowseResultListener(IBrowseListener listener) { browseListener = listener; }

    public void setConnectListener(IConnectListener listener) { connectListener = listener; }

    public void setPlayListener(ILelinkPlayerListener listener) { playListener = listener; }

    public void startBrowse() {
        main.post(new Runnable() {
            @Override public void run() {
                if (browseListener != null) {
                    browseListener.onBrowse(IBrowseListener.BROWSE_SUCCESS, new ArrayList<LelinkServiceInfo>());
                }
            }
        });
    }

    public void stopBrowse() {}

    public void connect(final LelinkServiceInfo info) {
        main.post(new Runnable() {
            @Override public void run() {
                if (connectListener != null) {
                    connectListener.onDisconnect(info, IConnectListener.CONNECT_ERROR_FAILED, 0);
                }
            }
        });
    }

    public boolean disConnect(LelinkServiceInfo info) { return false; }

    public void startPlayMedia(LelinkPlayerInfo info) {
        main.post(new Runnable() {
            @Override public void run() { if (playListener != null) playListener.onError(PUSH_ERROR_NOT_CONNECTED, 0); }
        });
    }

    public void pause() {}

    public void resume() {}

    public void seekTo(int position) {}

    public void stopPlay() {}
}
