package com.bokecc.dance;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.live.LiveConfig;
import com.bokecc.stubserver.StubServer;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.app.ApiClient2;
import com.ixdatia.datasdk.app.Constants;
import com.ixdatia.datasdk.app.SplashApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * What the device and the developer settings give the app before it starts: the device's Android id, and the
 * stand-in API server on this machine as the app's API, log and socket hosts (what SetHttpActivity sets).
 * Callers run with {@code @LazyApplication(ON)}, so the Application is made after these settings.
 * Beside them, what a phone gives that Robolectric does not: a window's first frame ({@link #firstFrame}), a valid
 * surface over a video view's texture ({@link PhoneSurface}), a media player that plays ({@link #media}), storage with room ({@link #storage}), wifi ({@link #wifi}) and a user who
 * allows the permissions the app asks for ({@link #allowPermissions}); the start run and the tests use these.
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

    private static final Set<Object> framed = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * A window's first frame: each shown TextureView under the view gets a texture, once, through its own
     * listener (TextureView's field; a subclass's getter may answer its caller's listener), as on a phone.
     */
    public static void firstFrame(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextureView && framed.add(view)) {
            try {
                java.lang.reflect.Field own = TextureView.class.getDeclaredField("mListener");
                own.setAccessible(true);
                TextureView.SurfaceTextureListener listener = (TextureView.SurfaceTextureListener) own.get(view);
                if (listener == null) framed.remove(view); // its frame comes when it has a listener
                else listener.onSurfaceTextureAvailable(new SurfaceTexture(false), Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) firstFrame(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * A Surface over a SurfaceTexture is valid, as on a phone (native graphics makes it with no native surface):
     * its frames go to an ImageReader. For {@code @GraphicsMode(NATIVE)} classes: {@code @Config(shadows = AppHost.PhoneSurface.class)}.
     */
    @Implements(value = Surface.class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
    public static class PhoneSurface extends ShadowNativeSurface {
        @RealObject private Surface surface;
        private ImageReader frames;

        @Implementation
        protected void __constructor__(SurfaceTexture texture) {
            reflector(Made.class, surface).__constructor__(texture);
            frames = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 2);
            surface.transferFrom(frames.getSurface());
        }

        @ForType(Surface.class)
        interface Made {
            @Direct
            void __constructor__(SurfaceTexture texture);
        }
    }

    /**
     * The phone's media player plays each source it is given (Robolectric's knows none): a minute long, its first
     * frame drawn (MEDIA_INFO_VIDEO_RENDERING_START) one frame, 40 ms, after start; each goes to played.
     */
    public static void media(java.util.List<DataSource> played) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            info.scheduleInfoAtOffset(40, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    /** Mounted external storage with room (StatFs: 4 GB, all free, on every path), as a phone has. */
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    /** The phone is on wifi, as at home (Robolectric's active network is mobile data): a connected wifi network is the active one. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static final Set<Object> answered = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The user allows what the activity last asked for (Robolectric's permission controller answers nobody):
     * the permissions are granted and the activity hears so. Answers them, or null when it asked for nothing new.
     */
    public static String[] allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null || !answered.add(asked)) return null;
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED (0)
        return asked.requestedPermissions;
    }
}
