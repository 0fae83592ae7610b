package com.ixdatia.recorder.filter;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.ixdatia.recorder.glutils.OpenGLUtils;

/**
 * A video file played by the framework's MediaPlayer into an OES texture, for the filters that
 * blend videos. Create, update and release it on the GL thread.
 */
class VideoTexture implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VideoTexture";

    interface Callback {
        void onComplete(VideoTexture video);

        void onError(VideoTexture video, int what, String msg);
    }

    private final String path;
    private boolean looping;
    private final Callback callback;
    private int textureId = -1;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private MediaPlayer player;
    private volatile boolean completed;
    private final float[] transform = new float[16];

    VideoTexture(String path, boolean looping, Callback callback) {
        this.path = path;
        this.looping = looping;
        this.callback = callback;
    }

    /** Creates the texture and starts playing; false when the video cannot be opened. */
    boolean start() {
        if (player != null) {
            return true;
        }
        textureId = OpenGLUtils.createOesTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setSurface(surface);
            player.setLooping(looping);
            player.setVolume(0f, 0f);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "start " + path + " failed: " + e);
            if (callback != null) {
                callback.onError(this, -1, "can not play " + path + ": " + e.getMessage());
            }
            release();
            return false;
        }
    }

    /** Latches the newest frame; returns the OES texture (-1 before start). */
    int update() {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transform);
            } catch (RuntimeException e) {
                Log.w(TAG, "updateTexImage: " + e);
            }
        }
        return textureId;
    }

    int getTextureId() {
        return textureId;
    }

    String getPath() {
        return path;
    }

    boolean isCompleted() {
        return completed;
    }

    void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    void resume() {
        if (player != null && !player.isPlaying() && !completed) {
            player.start();
        }
    }

    /** Plays again from the start. */
    void rewind() {
        if (player != null) {
            completed = false;
            player.seekTo(0);
            player.start();
        }
    }

    /** Seeks to the given time in ms (for following an outside clock). */
    void seekTo(long ms) {
        if (player != null) {
            player.seekTo((int) ms);
        }
    }

    long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    void release() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != -1) {
            android.opengl.GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        if (callback != null) {
            callback.onComplete(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            callback.onError(this, what, "play " + path + " error " + what + "/" + extra);
        }
        return true;
    }
}
