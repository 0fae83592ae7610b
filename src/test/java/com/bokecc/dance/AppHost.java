package com.bokecc.dance;

import android.app.Application;
import android.provider.Settings;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.live.LiveConfig;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.app.ApiClient2;
import com.ixdatia.datasdk.app.Constants;
import com.ixdatia.datasdk.app.SplashApiClient;

import org.robolectric.RuntimeEnvironment;

/**
 * What the device and the developer settings give the app before it starts: the device's Android id, and the
 * stand-in API server on this machine as the app's API, log and socket hosts (what SetHttpActivity sets).
 * Callers run with {@code @LazyApplication(ON)}, so the Application is made after these settings.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in server, then the manifest's Application pointed at it. Returns the Application. */
    public static Application start() throws Exception {
        StubServer.start(0);
        String base = StubServer.baseUrl();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, // the shadowed settings keep one table
                "5e1f0a2b3c4d5e6f");
        Constants.resetBaseUrl(base);
        Constants.resetLogUrl(base);
        Application app = RuntimeEnvironment.getApplication();
        ApiClient.resetBaseUrl(base);
        ApiClient2.resetBaseUrl(base);
        SplashApiClient.resetBaseUrl(base);
        ApiClient.resetTDLogService(base);
        RpcClient.setApiUrl(base);
        LiveConfig.webSocketUrl = StubServer.liveSocketUrl();
        LiveConfig.appSocketUrl = StubServer.appSocketUrl();
        return app;
    }

    public static void stop() {
        StubServer.stop();
    }
}
