/*
 * Plays a background video on a GLSurfaceView and blends up to three picture-sequence layers over
 * each decoded frame. Callers set the paths, layer count, listener and view, then call init(),
 * which checks the inputs, reads the video frame rate, builds the filter chain and installs a GL
 * renderer. When the GL surface is created, a MediaPlayer decodes into an OES texture through a
 * SurfaceTexture, and each new frame triggers a render. That render converts the frame, runs the
 * blend filter and draws the result into a band at the top of the view. onPause saves the playback
 * position and releases the player, and the next prepared player seeks back to it.
 */
package com.ixdatia.recorder.effect;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.api.SmallVideoEffectDisplayListener;
import com.ixdatia.recorder.api.TDFilterListener;
import com.ixdatia.recorder.api.TDISmallVideoEffectDisplaySeqImgs;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.FramesBlendFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.nativeapi.TDRecorderNative;
import com.ixdatia.recorder.utils.LogUtils;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Multi-layer video fusion composite SDK
 */

public class SmallVideoEffectDisplay implements TDISmallVideoEffectDisplaySeqImgs {
    /**
     * Prefixes log lines and every message passed to the listener.
     */
    private String TAG = "TDSmallVideoEffectDisplaySeqImgS";
    /**
     * Fallback size for the one-argument constructor: 3 by 4 gives a 3:4 target until a sized
     * constructor overwrites both.
     */
    private static int defaultWidth = 3;
    private static int defaultHeight = 4;
    private String backVideoPath;

    /**
     * layer1 is always required; layer2 is checked and used only when layerNum > 1, and layer3
     * only when layerNum > 2.
     */
    private String layer1PicPath;
    private String layer2PicPath;
    private String layer3PicPath;

    /**
     * Compared against 1 and 2 in init and initFilters, so within this class any value above 3 is
     * checked like 3.
     */
    private int layerNum;
    /**
     * paused is set by onPause and cleared by onResume, and the GL callbacks skip their work while
     * it is set; playing records the requested state, even before the player is prepared.
     */
    private boolean paused = false;
    private boolean playing = false;
    private int effectType = -1;
    private boolean loopPlayBack = false;
    /**
     * Kept at 15 unless a video track reports KEY_FRAME_RATE; passed to FramesBlendFilter when it
     * is built.
     */
    private int frameRate = 15;
    /**
     * Playback position in milliseconds, saved in onPause, applied in onPrepared, and reset to 0
     * by the destroy task.
     */
    private int seekPosition;

    /**
     * Null from the moment onPause's GL task runs until onResume rebuilds it.
     */
    private GlRenderer renderer;
    private TDRecorderNative nativeRecorder;
    private FilterRenderer effectChain = null;
    private BaseFilter sourceFilter = null;
    private FramesBlendFilter layerFilter = null;
    private boolean enabled = true;

    private Context context;
    private GLSurfaceView surfaceView;
    private SmallVideoEffectDisplayListener listener;
    private boolean initialized = false;
    private int videoWidth, videoHeight;
    /**
     * -1 means no OES texture exists; releaseResources deletes the texture and restores -1.
     */
    private int textureId = -1;
    private Surface surface = null;
    private SurfaceTexture surfaceTexture;

    /**
     * True only from onPrepared until releaseResources; it gates start, pause and stop, which
     * MediaPlayer rejects before preparation.
     */
    private boolean videoPrepared = false;
    private MediaPlayer mediaPlayer;
    /**
     * viewportHeight is the view width scaled to the target aspect ratio, computed in
     * onSurfaceChanged.
     */
    private int viewWidth, viewHeight, viewportHeight;
    /**
     * Kept so onResume can rebuild the renderer with the same target size.
     */
    private int recordingWidth, recordingHeight;

    public SmallVideoEffectDisplay(Context context) {
        this(context, defaultWidth, defaultHeight);
    }

    public SmallVideoEffectDisplay(Context context, int recordingWidth, int recordingHeight) {
        this.context = context;
        // These fields are static, so each constructor call changes the fallback size used by
        // later constructions without a size.
        defaultWidth = recordingWidth;
        defaultHeight = recordingHeight;
        this.recordingWidth = recordingWidth;
        this.recordingHeight = recordingHeight;
        nativeRecorder = new TDRecorderNative();
        renderer = new GlRenderer();
        // The target size sets the aspect ratio later used for viewportHeight.
        renderer.setTargetSize(recordingWidth, recordingHeight);
        renderer.setContext(context);
    }

    @Override
    public void setLayerNum(int num) {
        layerNum = num;
    }

    /**
     * Each check reports through onFailed and returns without setting initialized, so init can be
     * retried after fixing the paths; for example, with layerNum 2 an empty layer3 path is
     * accepted.
     */
    @Override
    public void init() {
        if (initialized) {
            notifyFailed(TAG + ":init failed, already init.");
            return;
        }
        if (layer1PicPath == null || layer1PicPath.equals("")) {
            notifyFailed(TAG + ":init failed, layer1 pic path is null.");
            return;
        }
        if (layerNum > 1) {
            if (layer2PicPath == null || layer2PicPath.equals("")) {
                notifyFailed(TAG + ":init failed, layer2 pic path is null.");
                return;
            }
        }
        if (layerNum > 2) {
            if (layer3PicPath == null || layer3PicPath.equals("")) {
                notifyFailed(TAG + ":init failed, layer3 pic path is null.");
                return;
            }
        }
        if (backVideoPath == null || backVideoPath.equals("")) {
            notifyFailed(TAG + ":init failed, back video path is null.");
            return;
        }
        // Must run before initFilters, because FramesBlendFilter receives frameRate in its
        // constructor.
        readFrameRate(backVideoPath);
        initFilters();
        // Installs a renderer only if setRenderer was called earlier; without a view, init still
        // reports success but nothing is drawn.
        setupGlSurface();
        notifyInit();
        initialized = true;
    }

    /**
     * Scans every track, and the last video track that carries a frame rate wins: with an audio
     * track 0 and a 30 fps video track 1, frameRate becomes 30. If the source cannot be opened,
     * the previous value stays and the extractor is still released in finally.
     */
    private void readFrameRate(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        // Nothing is rebuilt before init has succeeded.
        if (!initialized) {
            return;
        }
        // onPause nulls the renderer, so a resume after a pause builds a fresh one from this
        // instance's recording size.
        if (renderer == null) {
            renderer = new GlRenderer();
            renderer.setTargetSize(recordingWidth, recordingHeight);
            renderer.setContext(context);
        }

        paused = false;
        if (surfaceView != null) {
            surfaceView.onResume();
            surfaceView.forceLayout();
        }
    }

    /**
     * The GL-side release is queued to the GL thread, which owns the context. The position is read
     * before pause() and releaseResources(), since the release nulls the player.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        if (!initialized) {
            return;
        }
        // A second onPause returns early, so the renderer and player are released only once per
        // pause.
        if (paused) {
            return;
        }
        paused = true;
        if (surfaceView != null) {
            surfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    if (layerFilter != null) {
                        layerFilter.destroy();
                    }
                    renderer.release();
                    renderer = null;
                }
            });
            surfaceView.onPause();
        }
        if (mediaPlayer != null && videoPrepared) {
            seekPosition = mediaPlayer.getCurrentPosition();
        }
        pause();
        releaseResources();
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy()");
        if (!initialized) {
            return;
        }
        if (!paused) {
            onPause();
        }
        if (effectChain != null) {
            effectChain.releaseTexture();
            if (surfaceView != null) {
                // Filter teardown and onDestroy happen later on the GL thread, and only when both
                // effectChain and surfaceView exist.
                surfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (sourceFilter != null) {
                            sourceFilter.destroy();
                            sourceFilter = null;
                        }
                        if (layerFilter != null) {
                            layerFilter.destroy();
                            layerFilter = null;
                        }
                        releaseResources();
                        seekPosition = 0;
                        notifyDestroy();
                    }
                });
            }
        }
        effectType = -1;
        // Clean paths
        backVideoPath = null;
        layer1PicPath = null;
        layer2PicPath = null;
        layer3PicPath = null;
        videoWidth = 0;
        videoHeight = 0;
        loopPlayBack = false;
    }

    /**
     * Requests GLES 2 with RGBA8888 color, a 16-bit depth buffer and no stencil.
     */
    private void setupGlSurface() {
        if (surfaceView != null) {
            surfaceView.setEGLContextClientVersion(2);
            surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            surfaceView.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    Log.d(TAG, "onSurfaceCreated ");
                    if (paused) {
                        return;
                    }
                    // In when-dirty mode, frames are drawn only when onFrameAvailable calls
                    // requestRender.
                    surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    GLES20.glEnable(GLES20.GL_DITHER);
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    if (effectChain != null) {
                        effectChain.onSurfaceCreated();
                    }
                    initMediaPlayer(backVideoPath);
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    Log.d(TAG, "onSurfaceChanged ");
                    if (paused) {
                        return;
                    }
                    setViewport(width, height);
                    renderer.init();
                    renderer.setMainSizeDouble(videoWidth, videoHeight);
                    viewportHeight = (int) (((float) viewWidth / (float) renderer.getTargetWidth() * renderer.getTargetHeight()));
                    if (effectChain != null) {
                        effectChain.onSurfaceChanged(videoWidth, videoHeight);
                    }
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    if (videoPrepared && !paused) {
                        if (surfaceTexture == null) {
                            return;
                        }
                        // Latches the newest decoded frame into textureId; this must run on the GL
                        // thread.
                        surfaceTexture.updateTexImage();
                        GLES20.glClearColor(0, 0, 0, 0);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        int output = renderer.renderFrameFlipped(textureId, null, false);

                        // Blend the picture layers over the back video frame
                        if (effectChain != null && layerFilter != null && mediaPlayer != null) {
                            // The blend filter is swapped in on every frame before the chain draws
                            // the flipped video texture.
                            effectChain.swapFilter(layerFilter, false);
                            output = effectChain.drawFrame(output, null);
                        }

                        // GL's origin is bottom-left, so for a 1080x1920 view with viewportHeight
                        // 1440 the band runs from y = 480 up to 1920, the top of the view.
                        GLES20.glViewport(0, viewHeight - viewportHeight, viewWidth, viewportHeight);
                        renderer.drawTexture(output);
                    }
                }
            });
        }
    }

    @Override
    public void setRenderer(GLSurfaceView view) {
        if (view != null && view != surfaceView) {
            surfaceView = view;
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    LogUtils.d(TAG, "GLSurfaceView onClick");
                }
            });
        }
    }

    /**
     * The size is probed again on every surface creation so the renderer layout follows the video,
     * but an already prepared player is reused.
     */
    private void initMediaPlayer(String backVideoPath) {
        Log.i(TAG, "initMeidaPlayer()");

        if (backVideoPath == null || backVideoPath.length() == 0) {
            Log.e(TAG, "initMeidaPlayer: video path is null!");
            return;
        }

        TDMediaInfo videoInfo = new TDMediaInfo(this.backVideoPath);
        if (videoInfo.prepare()) {
        } else {
            notifyFailed(TAG + ":init player failed, get video info failed!");
            return;
        }
        videoWidth = videoInfo.vWidth;
        videoHeight = videoInfo.vHeight;

        renderer.updateLayout(videoWidth, videoHeight);

        // Mediaplayer has been prepared, return
        if (videoPrepared) {
            return;
        }
        // Generate input texture
        textureId = OpenGLUtils.createOesTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (surfaceView != null) {
                    requestRender();
                }
            }
        });

        surface = new Surface(surfaceTexture);
        // Prepare to play the video
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(backVideoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seeks to the saved position, which is 0 at first, and starts only if play()
                    // was requested while the player was preparing.
                    videoPrepared = true;
                    mp.seekTo(seekPosition);
                    if (playing) {
                        mp.start();
                    }
                    notifyVideoPrepared(mp);
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    notifySeekComplete(mp);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.e(TAG, "MediaPlayer onError: ");
                    // The listener's return value is handed back to MediaPlayer; with no listener,
                    // false lets MediaPlayer call its completion listener.
                    return notifyVideoError(mediaPlayer, what, extra);
                }
            });
            // Looping is read only when a player is built, so setIsLoopPlayBack affects the next
            // player.
            mediaPlayer.setLooping(loopPlayBack);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyFailed(TAG + ":init player failed, set data source failed!");
        } catch (SecurityException e) {
            e.printStackTrace();
            notifyFailed(TAG + ":init player failed, set data source failed!");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyFailed(TAG + ":init player failed, set data source failed!");
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed(TAG + ":init player failed, set data source failed!");
        }
    }

    /**
     * videoPrepared is cleared before stopping, and stop is called only for a prepared player.
     * Every handle is nulled or reset to -1, so a repeated call does nothing.
     */
    private void releaseResources() {
        if (mediaPlayer != null) {
            boolean wasPrepared = videoPrepared;
            videoPrepared = false;
            if (wasPrepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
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
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

    /**
     * Only records the request if the player is not ready yet; onPrepared starts it later. Returns
     * without setting playing while the renderer is null after a pause.
     */
    @Override
    public void play() {
        Log.i(TAG, "play()");
        if (playing) {
            return;
        }
        if (renderer == null) {
            return;
        }

        if (mediaPlayer != null && videoPrepared) {
            mediaPlayer.start();
        }

        playing = true;
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause()");
        if (!playing) {
            return;
        }

        if (mediaPlayer != null && videoPrepared) {
            mediaPlayer.pause();
        }

        playing = false;
    }

    /**
     * Stores the surface size for the later viewportHeight and band calculations.
     */
    private void setViewport(int width, int height) {
        viewHeight = height;
        viewWidth = width;
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    /**
     * Layer 1 is always the static directory; the dynamic directories are set only as layerNum
     * allows.
     */
    private void initFilters() {
        sourceFilter = new BaseFilter();
        effectChain = new FilterRenderer(sourceFilter);
        layerFilter = new FramesBlendFilter(layerNum, frameRate, 15);
        layerFilter.setStaticDir(layer1PicPath);
        if (layerNum > 1) {
            layerFilter.setDynamicOneDir(layer2PicPath);
        }
        if (layerNum > 2) {
            layerFilter.setDynamicTwoDir(layer3PicPath);
        }

        // Only filter failures reach the outer listener, prefixed with TAG; the other filter
        // events are ignored.
        layerFilter.setListener(new TDFilterListener() {
            @Override
            public void onInit(BaseFilter filter, String message) {
            }

            @Override
            public void onFailed(BaseFilter filter, String message) {
                if (listener != null) {
                    listener.onFailed(TAG + ":" + message);
                }
            }

            @Override
            public void onDestroy(BaseFilter filter, String message) {
            }

            @Override
            public void onComplete(BaseFilter filter, String message) {
            }
        });
    }

    private void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    @Override
    public void setEffectType(int type) {
        this.effectType = type;
    }

    @Override
    public void setInputVideoPath(@NonNull String backVideo, @NonNull String layer1Path, @NonNull String layer2Path, @NonNull String layer3Path) {
        this.backVideoPath = backVideo;
        this.layer1PicPath = layer1Path;
        this.layer2PicPath = layer2Path;
        this.layer3PicPath = layer3Path;
    }

    @Override
    public void setIsLoopPlayBack(boolean playBack) {
        this.loopPlayBack = playBack;
    }

    /**
     * All notify helpers do nothing when no listener is set.
     */
    private void notifyInit() {
        if (listener != null) {
            listener.onInit(TAG + ":init success.");
        }
    }

    private void notifyDestroy() {
        if (listener != null) {
            listener.onDestroy(TAG + ": destroy success.");
        }
    }

    private void notifyFailed(String msg) {
        if (listener != null) {
            listener.onFailed(msg);
        }
    }

    private void notifyVideoPrepared(MediaPlayer player) {
        if (listener != null) {
            listener.onVideoPrepared(player);
        }
    }

    private void notifySeekComplete(MediaPlayer player) {
        if (listener != null) {
            listener.onVideoSeekComplete(player);
        }
    }

    /**
     * Returns false when no listener is set.
     */
    private boolean notifyVideoError(MediaPlayer player, int what, int extra) {
        if (listener != null) {
            return listener.onVideoError(player, what, extra);
        }
        return false;
    }

    @Override
    public void setListener(SmallVideoEffectDisplayListener l) {
        this.listener = l;
    }
}
