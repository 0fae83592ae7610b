// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes;
// a push connects to the RTMP server of its url and does the RTMP handshake, and sends no media.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

/**
 * The live pusher: camera preview, filters, encoding settings and the push to an RTMP url. No camera frame
 * comes here. startStream connects to the url's host and port (1935 if none) and does the RTMP handshake:
 * onInfo(open stream success) when it is done, onError(connect failed) when the server is not there.
 */
public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    public static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -1006;
    public static final int KSY_STREAMER_OPEN_STREAM_SUCCESS = 0;
    private static final int[][] RESOLUTIONS = {{360, 640}, {480, 854}, {540, 960}, {720, 1280}, {1080, 1920}};

    protected final Context mContext;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private final CameraCapture cameraCapture = new CameraCapture();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private String url;
    private int targetResolution = 2;
    private int rotateDegrees;
    private int encodeMethod = 3;
    private boolean recording;
    private boolean previewing;
    private volatile java.net.Socket connection;

    public KSYStreamer(Context context) { mContext = context; }

    public GLRender getGLRender() { return glRender; }
    public ImgTexFilterMgt getImgTexFilterMgt() { return filterMgt; }
    public CameraCapture getCameraCapture() { return cameraCapture; }

    public void setOnInfoListener(OnInfoListener listener) { infoListener = listener; }
    public void setOnErrorListener(OnErrorListener listener) { errorListener = listener; }

    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }

    public void setPreviewFps(float fps) {}
    public void setTargetFps(float fps) {}
    public void setVideoKBitrate(int initKbps, int maxKbps, int minKbps) {}
    public void setAudioSampleRate(int sampleRate) {}
    public void setAudioKBitrate(int kbps) {}
    public void setAudioChannels(int channels) {}
    public void setAudioEncodeProfile(int profile) {}
    public void setPreviewResolution(int resolution) {}
    public void setTargetResolution(int resolution) { targetResolution = resolution; }
    public void setVideoCodecId(int codecId) {}
    public void setEncodeMethod(int method) { encodeMethod = method; }
    public int getVideoEncodeMethod() { return encodeMethod; }
    public void setVideoEncodeScene(int scene) {}
    public void setVideoEncodeProfile(int profile) {}
    public void setRotateDegrees(int degrees) { rotateDegrees = degrees; }
    public void setOffscreenPreview(int width, int height) {}
    public void setDisplayPreview(TextureView view) {}
    public void setFrontCameraMirror(boolean mirror) {}
    public void setEnableImgBufBeauty(boolean enable) {}
    public void setMuteAudio(boolean mute) {}

    /** The pushed size for the target resolution (0-4: 360p to 1080p), turned for landscape. */
    public int getTargetWidth() {
        int[] r = RESOLUTIONS[Math.max(0, Math.min(4, targetResolution))];
        return rotateDegrees % 180 == 0 ? r[0] : r[1];
    }

    public int getTargetHeight() {
        int[] r = RESOLUTIONS[Math.max(0, Math.min(4, targetResolution))];
        return rotateDegrees % 180 == 0 ? r[1] : r[0];
    }

    public void startCameraPreview() { previewing = true; }
    public void stopCameraPreview() { previewing = false; }
    public void switchCamera() {}
    public void onResume() {}
    public void onPause() {}

    public boolean isRecording() { return recording; }

    public boolean startStream() {
        if (url == null || url.length() == 0) return false;
        final String target = url;
        Thread push = new Thread(new Runnable() {
            @Override public void run() {
                java.net.Socket s = new java.net.Socket();
                try {
                    java.net.URI u = java.net.URI.create(target);
                    s.connect(new java.net.InetSocketAddress(u.getHost(), u.getPort() < 0 ? 1935 : u.getPort()), 5000);
                    java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                    java.io.OutputStream out = s.getOutputStream();
                    out.write(3);
                    out.write(new byte[1536]);
                    out.flush();
                    byte[] s1 = new byte[1536];
                    if (in.readUnsignedByte() != 3) throw new java.io.IOException("not an RTMP server");
                    in.readFully(s1);
                    in.readFully(new byte[1536]);
                    out.write(s1);
                    out.flush();
                    connection = s;
                    recording = true;
                    post(true);
                } catch (Exception e) {
                    try { s.close(); } catch (java.io.IOException ignored) { }
                    post(false);
                }
            }
        }, "ksy-push");
        push.setDaemon(true);
        push.start();
        return true;
    }

    private void post(final boolean opened) {
        main.post(new Runnable() {
            @Override public void run() {
                if (opened && infoListener != null) infoListener.onInfo(KSY_STREAMER_OPEN_STREAM_SUCCESS, 0, 0);
                if (!opened && errorListener != null) errorListener.onError(KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
            }
        });
    }

    public boolean stopStream() {
        boolean was = recording;
        recording = false;
        java.net.Socket s = connection;
        connection = null;
        if (s != null) {
            try { s.close(); } catch (java.io.IOException ignored) { }
        }
        return was;
    }

    public void release() {
        stopStream();
        stopCameraPreview();
    }
}
