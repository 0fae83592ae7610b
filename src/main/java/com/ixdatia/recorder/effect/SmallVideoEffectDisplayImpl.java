/*
 * Plays a background video through MediaPlayer into an OES texture and draws it on a
 * GLSurfaceView, with an optional effect filter over it. The effect type picks the filter: type 4
 * uses a layered-picture blend filter, type 3 uses none, and any other type uses a mask-video
 * filter. A caller sets the view, type, paths and options, then calls init, which checks the
 * paths, reads the video frame rate, builds the filters and attaches the renderer. The player is
 * created later, in the renderer's onSurfaceCreated. Each decoded frame calls requestRender, and
 * onDrawFrame then runs the frame through the renderer and filter chain. The paused, playing and
 * prepared flags keep caller-thread calls, GL-thread tasks queued with queueEvent, and player
 * callbacks in step.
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

import com.ixdatia.recorder.api.SmallVideoEffectDisplayListener;
import com.ixdatia.recorder.api.TDFilterListener;
import com.ixdatia.recorder.api.TDISmallVideoEffectDisplay;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.MaskVideoFilter;
import com.ixdatia.recorder.filter.FramesBlendFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.nativeapi.TDRecorderNative;
import com.ixdatia.recorder.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 小视频特效预览
 */
public class SmallVideoEffectDisplayImpl implements TDISmallVideoEffectDisplay {

    // 类名标识，用于日志
    private String logTag = "TDSmallVideoEffectDisplay";
    // 视频源
    private MediaPlayer mediaPlayer;
    /**
     * Set by onPause and cleared by onResume. While it is true the surface and draw callbacks
     * return at once, and onPrepared does not start playback.
     */
    private boolean paused = false;
    /**
     * Holds the last play or pause request, even one made before the player is prepared, so that
     * onPrepared can start playback later.
     */
    private boolean playing = false;

    /**
     * May be null, and every notify helper checks for that before calling it.
     */
    private SmallVideoEffectDisplayListener displayListener;

    private Context context;
    private TDRecorderNative nativeRecorder;
    private GLSurfaceView glSurfaceView;
    /**
     * The task onPause queues sets this to null, and onResume builds it again from targetWidth and
     * targetHeight.
     */
    private GlRenderer glRenderer;
    // 纹理ID
    private int textureId = -1;
    // SurfaceTexture
    private SurfaceTexture surfaceTexture;

    // 视频宽高
    private int videoWidth, videoHeight;
    // Surface宽高
    private int surfaceWidth, surfaceHeight;
    // 视口高度
    private int scaledViewportHeight;

    // 效果类型
    private int effectType = -1;
    private String mediaPath;
    // 是否循环播放的标识开关
    private boolean loopPlayBack = false;
    // 遮罩视频路径
    private String maskVideoPath = null;
    // 前景视频路径
    private String frontVideoPath = null;
    // 背景视频路径
    private String backVideoPath = null;
    // 帧融合的静态素材路径集合
    private String layer1PicPath = null;
    /**
     * The second and third layer paths are checked and passed on only when layerNum is above 1 or
     * above 2.
     */
    private String layer2PicPath = null;
    private String layer3PicPath = null;

    // 滤镜链 特效预览类只有这些滤镜
    private FilterRenderer filterChain = null;
    /**
     * The base filter wraps the chain. The video filter or layer filter is swapped into the chain
     * on each frame.
     */
    private BaseFilter baseFilter = null;
    private MaskVideoFilter videoFilter = null;
    private FramesBlendFilter layerFilter = null;
    private ArrayList<BaseFilter> filterList = null;

    private boolean enabled = true;
    // 是否初始化完成的标识
    private boolean initialized = false;

    /**
     * Wraps surfaceTexture and is the player's output. releasePlayer releases it.
     */
    private Surface surface = null;
    /**
     * True only from onPrepared until releasePlayer. It gates start, pause, seek and drawing.
     */
    private boolean prepared = false;
    /**
     * onPrepared seeks the new player here, and destroy resets it to 0.
     */
    private int seekPosition = 0;

    // 视频的帧率
    private int frameRate = 15;

    /**
     * The starting values 3 and 4 hold only until a three-argument constructor overwrites them.
     */
    private static int defaultWidth = 3;
    private static int defaultHeight = 4;
    // 本实例构造时的目标宽高
    private int targetWidth, targetHeight;
    // 已设置过渲染器的GLSurfaceView
    private GLSurfaceView rendererView = null;

    // 帧合成滤镜图片层的数量
    private int layerNum = -1;

    private boolean autoLoop = true;

    /**
     * The size is written into the static defaults, so every later instance built with the
     * one-argument constructor uses the size given here last.
     */
    public SmallVideoEffectDisplayImpl(Context context, int sufWidth, int sufHeight) {
        this.context = context;
        defaultWidth = sufWidth;
        defaultHeight = sufHeight;
        nativeRecorder = new TDRecorderNative();
        glRenderer = new GlRenderer();
        glRenderer.setTargetSize(sufWidth, sufHeight);
        // Kept per instance so that onResume can rebuild the renderer at the same size after the
        // static defaults have changed.
        targetWidth = sufWidth;
        targetHeight = sufHeight;
        glRenderer.setContext(this.context);
    }

    /**
     * For example, after building one instance with 720 by 1280, this constructor also targets 720
     * by 1280.
     */
    public SmallVideoEffectDisplayImpl(Context context) {
        this(context, defaultWidth, defaultHeight);
    }

    @Override
    public void setLayerNum(int layerNum) {
        // For type 4 this must be set before init, because init checks layer paths against it and
        // initLayerFilter builds from it. changeFilterSource overwrites it.
        this.layerNum = layerNum;
    }

    /**
     * Builds the blend filter from layerNum, from frameRate as read from the background video, and
     * from a fixed 15. Layer 1 is always set. Layer 2 is set when layerNum is above 1 and layer 3
     * when it is above 2, so layerNum 2 sets the static and first dynamic directories only. Only
     * failures reach the display listener, prefixed with logTag.
     */
    private void initLayerFilter() {
        layerFilter = new FramesBlendFilter(this.layerNum, frameRate, 15);
        layerFilter.setLoop(this.loopPlayBack);
        layerFilter.setStaticDir(this.layer1PicPath);
        if (this.layerNum > 1) {
            layerFilter.setDynamicOneDir(this.layer2PicPath);
        }
        if (this.layerNum > 2) {
            layerFilter.setDynamicTwoDir(this.layer3PicPath);
        }
        layerFilter.setListener(new TDFilterListener() {
            @Override
            public void onInit(BaseFilter filter, String msg) {

            }

            @Override
            public void onComplete(BaseFilter filter, String msg) {

            }

            @Override
            public void onDestroy(BaseFilter filter, String msg) {

            }

            @Override
            public void onFailed(BaseFilter filter, String msg) {
                if (SmallVideoEffectDisplayImpl.this.displayListener != null) {
                    SmallVideoEffectDisplayImpl.this.displayListener.onFailed(SmallVideoEffectDisplayImpl.this.logTag + ":" + msg);
                }
            }
        });
    }

    /**
     * Builds the mask filter from the current effect type, paths, loop flag and frame rate. init
     * runs readFrameRate before this so the filter gets the video's rate. Only failures reach the
     * display listener, and the other callbacks only log.
     */
    private void initVideoFilter() {
        Log.i(logTag, "initVideoFilterRender");
        videoFilter = new MaskVideoFilter(effectType);
        videoFilter.setFrontVideoPath(frontVideoPath);
        videoFilter.setMaskVideoPath(maskVideoPath);
        videoFilter.setEnabled(true);
        videoFilter.setLoopPlayBack(loopPlayBack);
        videoFilter.setFrameRate(frameRate);
        videoFilter.setFilterListener(new TDFilterListener() {
            @Override
            public void onInit(BaseFilter filter, String msg) {
                Log.i(logTag, "initVideoFilterRender, listen onInit");
            }

            @Override
            public void onComplete(BaseFilter filter, String msg) {
                Log.i(logTag, "initVideoFilterRender, listen onComplete");
            }

            @Override
            public void onDestroy(BaseFilter filter, String msg) {
                Log.i(logTag, "initVideoFilterRender, listen onDestroy");
            }

            @Override
            public void onFailed(BaseFilter filter, String msg) {
                if (displayListener != null) {
                    displayListener.onFailed(logTag + ":" + msg);
                }
            }
        });
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // A second init reports a failure instead of rebuilding. destroy clears the flag so init
        // can run again.
        if (initialized) {
            notifyFailed(logTag + ":init failed, already init.");
            return;
        }

        // Checks by type. Type 4 needs one to three picture paths, depending on layerNum. Type 3
        // needs neither video path, type 2 needs only the mask, and any other type needs both. For
        // example, type 2 with an empty front path passes, but type 1 with the same paths fails
        // here.
        if ((effectType == 4)) { // 帧融合道具的资源
            if ((layer1PicPath == null) || (layer1PicPath.equals(""))) {
                notifyFailed(logTag + ":init failed, layer1 pic path is null.");
                return;
            }

            if (layerNum > 1 && ((layer2PicPath == null) || (layer2PicPath.equals("")))) {
                notifyFailed(logTag + ":init failed, layer2 pic path is null.");
                return;
            }

            if (layerNum > 2 && ((layer3PicPath == null) || (layer3PicPath.equals("")))) {
                notifyFailed(logTag + ":init failed, layer3 pic path is null.");
                return;
            }
        } else {
            if ((effectType != 3) && ((maskVideoPath == null) || (maskVideoPath.equals("")))) {
                notifyFailed(logTag + ":init failed, mask video path is null.");
                return;
            }

            if ((effectType != 2) && (effectType != 3) && ((frontVideoPath == null) || (frontVideoPath.equals("")))) {
                notifyFailed(logTag + ":init failed, front video path is null.");
                return;
            }
        }


        // Every type needs the background path, since it is the video the player plays and the
        // source of the frame rate.
        if (backVideoPath == null || backVideoPath.equals("")) {
            notifyFailed(logTag + ":init failed, back video path is null.");
            return;
        }

        // If the file cannot be read, frameRate keeps its current value, 15 until some video has
        // been read.
        readFrameRate(backVideoPath);

        // Type 3 builds no effect filter, so its frames go through the base renderer only.
        if ((effectType != 3) && (effectType != 4)) {
            initVideoFilter();
        } else if (effectType == 4){
            initLayerFilter();
        }

        // The filters are built before the renderer is attached, because surface callbacks may
        // then run on the GL thread and draw with them. The player does not exist yet, so the init
        // callback comes before onVideoPrepared.
        initFilters();
        initRender();
        notifyInit();

        // Set only once every step has run, so any early return above leaves init open to a retry
        // after the paths are corrected.
        this.initialized = true;
    }

    @Override
    public void onResume() {
        Log.i(logTag, "onResume()");

        // Builds new filter objects to replace the ones the pause task destroyed. This runs before
        // the initialized check, so it also runs before init.
        if ((effectType != 3) && (effectType != 4)) {
            initVideoFilter();
        } else if (effectType == 4){
            initLayerFilter();
        }

        if (!initialized) {
            return;
        }

        // onPause's queued task nulls glRenderer. It is rebuilt here with the size this instance
        // was built with.
        if (glRenderer == null) {
            glRenderer = new GlRenderer();
            glRenderer.setTargetSize(targetWidth, targetHeight);
            glRenderer.setContext(context);
        }

        // Cleared before the view resumes so that the surface callbacks, which create the player
        // again, are not skipped.
        paused = false;

        if (glSurfaceView != null) {
            glSurfaceView.onResume();
            glSurfaceView.forceLayout();
        }
    }

    @Override
    public void changeFilterSource(String frontMp4Path, String bgPngPath, String stickerZipPath, int layerNum, int effectType) {

        // setRenderer must have been called first, because the swap runs as a task on the view's
        // GL thread.
        if (glSurfaceView == null){
            notifyFailed("GlSurfaceView is null!");
            return;
        }

        // The first two arguments fill both the video paths and the layer paths, and effectType
        // decides which set is used. The background path is unchanged, so the same player keeps
        // running.
        this.frontVideoPath = frontMp4Path;
        this.maskVideoPath = bgPngPath;
        this.layer1PicPath = frontMp4Path;
        this.layer2PicPath = bgPngPath;
        this.layer3PicPath = stickerZipPath;
        this.effectType = effectType;
        this.layerNum = layerNum;

        // Playback resumes at the end as soon as the task is queued, not after it has run.
        if (mediaPlayer != null && prepared){
            mediaPlayer.pause();
            playing = false;
        }

        // The old filters are torn down and new ones built on the GL thread. That thread also runs
        // onDrawFrame, so a frame never sees a half-swapped filter.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                int currentEffectType = SmallVideoEffectDisplayImpl.this.effectType;

                if (videoFilter != null) {
                    videoFilter.setStopped(true);
                    videoFilter.destroy();
                    videoFilter = null;
                }

                if (layerFilter != null) {
                    layerFilter.destroy();
                    layerFilter = null;
                }

                if ((SmallVideoEffectDisplayImpl.this.effectType != 3) && (SmallVideoEffectDisplayImpl.this.effectType != 4)) {
                    initVideoFilter();

                } else if (SmallVideoEffectDisplayImpl.this.effectType == 4){
                    SmallVideoEffectDisplayImpl.this.layerNum = layerNum;
                    initLayerFilter();
                }

            }
        });

        if (mediaPlayer != null && prepared){
            mediaPlayer.start();
            playing = true;
        }
    }

    @Override
    public void onPause() {
        Log.i(logTag, "onPause()");
        // Does nothing before init, or when the view is already paused, so destroy after onPause
        // does not tear things down twice.
        if (!initialized) {
            return;
        }

        if (paused) {
            return;
        }

        paused = true;

        if (glSurfaceView != null) {
            // The filters are destroyed but their fields are kept, and onResume replaces them. The
            // renderer field is set to null inside this task.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if ((videoFilter != null) && (effectType != 4)) {
                        videoFilter.setStopped(true);
                        videoFilter.destroy();
                    }

                    if ((layerFilter != null) && (effectType == 4)) {
                        layerFilter.destroy();
                    }

                    glRenderer.release();
                    glRenderer = null;
                }
            });
            glSurfaceView.onPause();
        }
        // pause() clears playing, so play() must be called again after resuming. releasePlayer
        // then clears prepared, so the next onSurfaceCreated builds a new player that seeks to
        // seekPosition.
        pause();
        releasePlayer();
    }

    /**
     * 销毁并释放资源
     */

    @Override
    public void destroy() {
        Log.i(logTag, "destroy()");
        if (!initialized) {
            return;
        }

        // Makes sure the pause teardown has been queued before the destroy task.
        if (!paused)
            onPause();

        // Both branches queue the same teardown, and this branch also releases the chain's texture
        // first.
        if (filterChain != null) {
            filterChain.releaseTexture();
            if (glSurfaceView != null) {
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (baseFilter != null) {
                            baseFilter.destroy();
                            baseFilter = null;
                        }

                        if ((videoFilter != null) && (effectType != 4)) {
                            videoFilter.setStopped(true);
                            videoFilter.destroy();
                            videoFilter = null;
                        }

                        if ((layerFilter != null) && (effectType == 4)) {
                            layerFilter.destroy();
                            layerFilter = null;
                        }


                        // Has no effect when onPause already released the player, since each
                        // resource is checked for null. onDestroy reaches the listener from the GL
                        // thread.
                        releasePlayer();
                        seekPosition = 0;
                        notifyDestroy();
                    }
                });
                // Calls the view's holder callback directly, as if the window surface had been
                // destroyed.
                glSurfaceView.surfaceDestroyed(glSurfaceView.getHolder());
            }
        } else {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (baseFilter != null) {
                        baseFilter.destroy();
                        baseFilter = null;
                    }

                    if ((videoFilter != null) && (effectType != 4)) {
                        videoFilter.setStopped(true);
                        videoFilter.destroy();
                        videoFilter = null;
                    }

                    if ((layerFilter != null) && (effectType == 4)) {
                        layerFilter.destroy();
                        layerFilter = null;
                    }

                    releasePlayer();
                    seekPosition = 0;
                    notifyDestroy();
                }
            });
            glSurfaceView.surfaceDestroyed(glSurfaceView.getHolder());
        }

        // Clears the type, video paths and loop flag, so a later init needs them set again. Layer
        // paths and layerNum are not cleared and carry over.
        effectType = -1;
        maskVideoPath = null;
        frontVideoPath = null;
        backVideoPath = null;
        mediaPath = null;
        videoWidth = 0;
        videoHeight = 0;
        loopPlayBack = false;
        initialized = false;
    }

    private void initRender() {
        Log.i(logTag, "initRender");
        // Without a view from setRenderer, init still reports success, but nothing is drawn and no
        // player is created, because the player is built in onSurfaceCreated.
        if (glSurfaceView != null && glSurfaceView != rendererView) {
            // The client version and EGL config must be set before setRenderer. The 8-bit alpha
            // and RGBA_8888 holder format let the transparent clear colour show through.
            // setRenderer may only be called once per view, so a view that already has this
            // renderer is skipped.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

            // Remembering the view lets a re-init after destroy reuse this renderer, whose
            // callbacks read the current fields.
            rendererView = glSurfaceView;
            glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    Log.d(logTag, "onSurfaceCreated ");
                    if (paused) {
                        return;
                    }
                    // In this mode a frame is drawn only on requestRender, which the
                    // frame-available listener calls.
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    GLES20.glEnable(GLES20.GL_DITHER);
                    //背景色为透明色
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.f);
                    // Depth testing is on, so each frame clears the depth buffer along with the
                    // colour buffer.
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    if (filterChain != null) {
                        filterChain.onSurfaceCreated();
                    }
                    // The player is built here on the GL thread, where the texture it decodes into
                    // is created.
                    initMediaPlayer(backVideoPath);
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    Log.d(logTag, "onSurfaceChanged ");
                    if (paused) {
                        return;
                    }
                    updateViewport(width, height);
                    // videoWidth and videoHeight come from initMediaPlayer in onSurfaceCreated. If
                    // the video info cannot be read, they keep their old values, which are 0 after
                    // destroy.
                    glRenderer.init();
                    // 更新预览宽高为视频宽高
                    glRenderer.setMainSizeDouble(videoWidth, videoHeight);
                    // 更新视口高度
                    scaledViewportHeight = (int) ((float) surfaceWidth / glRenderer.getTargetWidth() * glRenderer.getTargetHeight());

                    if (filterChain != null) {
                        filterChain.onSurfaceChanged(videoWidth, videoHeight);
                    }
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    // No drawing until the player is prepared and not paused. updateTexImage
                    // copies the newest decoded frame into textureId.
                    if (!prepared || paused) {
                        return;
                    }
                    if (surfaceTexture != null) {
                        surfaceTexture.updateTexImage();
                    } else {
                        return;
                    }

                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                    // The renderer draws the OES texture flipped into a texture the filters can
                    // take. The mask filter then runs for any type other than 4 and the layer
                    // filter for type 4, each only while a player exists. Type 3 passes through
                    // unchanged.
                    int currentTextrue = glRenderer.renderFrameFlipped(textureId, null, false);
                    if (filterChain != null) {
                        if ((videoFilter != null) && (mediaPlayer != null) && (effectType != 4)) {
                            // The filter is swapped in on every frame, since changeFilterSource
                            // may have replaced it since the last one.
                            filterChain.swapFilter(videoFilter, false);
                            currentTextrue = filterChain.drawFrame(currentTextrue, null);
                        }
                    }

                    if (filterChain != null) {
                        if ((layerFilter != null) && (mediaPlayer != null) && (effectType == 4)) {
                            filterChain.swapFilter(layerFilter, false);
                            currentTextrue = filterChain.drawFrame(currentTextrue, null);
                        }
                    }
                    // GL counts y from the bottom, so this pins the image to the top. For example,
                    // a 1080 by 1920 surface with a 3 by 4 target gives a scaled height of
                    // 1080/3*4 = 1440 and a viewport of (0, 480, 1080, 1440). A scaled height
                    // above the surface height gives a negative y, and the image runs past the
                    // bottom edge.
                    GLES20.glViewport(0, surfaceHeight - scaledViewportHeight, surfaceWidth, scaledViewportHeight);
                    glRenderer.drawTexture(currentTextrue);
                }
            });
        }
    }

    @Override
    public void setRenderer(GLSurfaceView glSurfaceView) {
        // Only stores the view, and init attaches the renderer, so this must come before init. A
        // view given after init gets a renderer only at the next init.
        if (glSurfaceView == null)
            return;
        if (glSurfaceView != this.glSurfaceView) {
            this.glSurfaceView = glSurfaceView;
            this.glSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.d(logTag, "GLSurfaceView onClick");
                }
            });
        }
    }

    /**
     * 获取视频文件的帧率
     *
     * @param absVideoPath
     */
    private void readFrameRate(String absVideoPath) {

        // The last video track with a frame-rate key sets the rate. On an IOException the rate is
        // unchanged, and the extractor is released either way.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(absVideoPath);

            int trackCount = mediaExtractor.getTrackCount();

            for (int index = 0; index < trackCount; ++index) {
                MediaFormat format = mediaExtractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
    }

    private void initMediaPlayer(String videoPath) {
        Log.i(logTag, "initMeidaPlayer()");
        if (videoPath == null || videoPath.length() == 0) {
            Log.e(logTag, "initMeidaPlayer: video path is null!");
            return;
        }

        // The video size is read on every surface creation, even with a prepared player, so the
        // layout is updated after a surface rebuild.
        TDMediaInfo tdMediaInfo = new TDMediaInfo(backVideoPath);
        if (!tdMediaInfo.prepare()) {
            notifyFailed(logTag + ":init player failed, get video info failed!");
            return;
        } else {
            videoWidth = tdMediaInfo.vWidth;
            videoHeight = tdMediaInfo.vHeight;

            glRenderer.updateLayout(videoWidth, videoHeight);
        }

        // A prepared player survived the surface change and is kept, so only a new surface with no
        // live player builds one.
        if (prepared) {
            return;
        }
        // Builds the chain texture, SurfaceTexture, Surface and player. releasePlayer frees it in
        // reverse order.
        textureId = OpenGLUtils.createOesTexture();
        surfaceTexture = new SurfaceTexture(textureId);

        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Each decoded frame asks the view to draw, which runs onDrawFrame on the GL
                // thread.
                if (glSurfaceView != null) {
                    requestRender();
                }
            }
        });

        surface = new Surface(surfaceTexture);
        mediaPlayer = new MediaPlayer();

        try {

            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    prepared = true;
                    // Preparing seeks to seekPosition, and starts playback if play() was called
                    // before preparation finished.
                    mediaPlayer.seekTo(seekPosition);
                    if (playing && !paused) {
                        mediaPlayer.start();
                    }
                    notifyVideoPrepared(mediaPlayer);
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    notifySeekComplete(mediaPlayer);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.e(logTag, "MediaPlayer onError: ");
                    return notifyVideoError(mediaPlayer, what, extra);
                }
            });

            // The background always loops. loopPlayBack reaches only the filters.
            mediaPlayer.setLooping(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyFailed(logTag + ":init player failed, " + e.getMessage());
        } catch (SecurityException e) {
            e.printStackTrace();
            notifyFailed(logTag + ":init player failed, " + e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyFailed(logTag + ":init player failed, " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed(logTag + ":init player failed, " + e.getMessage());
        }
    }

    /**
     * 获取暂停状态标识
     *
     * @return 是否暂停
     */
    @Override
    public boolean getPauseStatus() {
        return paused;
    }

    /**
     * 释放掉播放器
     */
    private void releasePlayer() {
        // prepared is cleared first so drawing and controls stop using the player. stop is called
        // only on a prepared player, because MediaPlayer does not allow stop before preparation.
        if (mediaPlayer != null) {
            boolean wasPrepared = prepared;
            prepared = false;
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

        // -1 marks that no texture is held, so a second call deletes nothing.
        if (textureId != -1) {
            int textures[] = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

    @Override
    public void play() {
        Log.i(logTag, "play(), media path: " + maskVideoPath);
        if (playing) {
            return;
        }

        // Ignored after onPause until onResume rebuilds the renderer.
        if (glRenderer == null) {
            return;
        }

        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
        // playing is set even when the player is not prepared yet, and onPrepared then calls start.
        playing = true;
    }

    @Override
    public void pause() {
        Log.i(logTag, "pause(), media path: " + maskVideoPath);
        // A pause before preparation clears the pending request, so onPrepared will not start
        // playback.
        if (!playing) {
            return;
        }

        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
        playing = false;
    }

    /**
     * 设置播放左右声道的音量大小
     *
     * @param leftVolume  左声道音量：0-1.0
     * @param rightVolume 右声道音量：0-1.0
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        Log.i(logTag, "setVolume()");
        // Applies only to the current player. One created after a resume keeps MediaPlayer's
        // default volume.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * 跳转到指定的毫秒位置
     *
     * @param msec 毫秒位置
     */
    @Override
    public void seekTo(int msec) {
        // A seek made before preparation is dropped and not remembered.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    private void updateViewport(int width, int height) {
        surfaceHeight = height;
        surfaceWidth = width;
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
    }

    /**
     * 初始化滤镜链，这里只有基础的渲染filter
     */
    private void initFilters() {
        // Every frame runs through this chain, with the effect filter swapped in as needed.
        baseFilter = new BaseFilter();
        filterChain = new FilterRenderer(baseFilter);
    }

    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * 设置SDK特效预览类输入的特效类型
     *
     * @param effectType
     */
    @Override
    public void setEffectType(int effectType) {
        // onDrawFrame reads this on every frame, so a change picks the filter branch at once.
        // Filters are only rebuilt by init, onResume or changeFilterSource.
        this.effectType = effectType;
    }

    /**
     * 设置SDK特效预览类输入的素材路径
     *
     * @param bottomViewPath
     * @param topViewPath
     * @param topViewPathEx
     * @param backgroundPath
     */
    @Override
    public void setInputVideoPath(@NonNull String bottomViewPath, @NonNull String topViewPath, @NonNull String topViewPathEx, @NonNull String backgroundPath) {
        // The first two arguments serve as both video paths and layer paths. topViewPathEx is used
        // only as the third layer, and the background drives the player and the frame rate.
        frontVideoPath = bottomViewPath;
        maskVideoPath = topViewPath;
        backVideoPath = backgroundPath;
        layer1PicPath = bottomViewPath;
        layer2PicPath = topViewPath;
        layer3PicPath = topViewPathEx;
    }

    /**
     * 设置特效素材是否循环播放
     *
     * @param isLoopPlayBack
     */
    @Override
    public void setIsLoopPlayBack(boolean isLoopPlayBack) {
        // The filters read this when they are built, and the background player loops whatever its
        // value.
        loopPlayBack = isLoopPlayBack;
    }

    /**
     * 初始化成功回调
     */
    private void notifyInit() {
        if (displayListener != null) {
            displayListener.onInit(logTag + ":init success.");
        }
    }

    /**
     * 销毁回调
     */
    private void notifyDestroy() {
        if (displayListener != null) {
            displayListener.onDestroy(logTag + ": destroy success.");
        }
    }

    /**
     * 运行失败回调
     *
     * @param errorMsg
     */
    private void notifyFailed(String errorMsg) {
        if (displayListener != null) {
            displayListener.onFailed(errorMsg);
        }
    }

    /**
     * 预播放成功后回调
     *
     * @param mediaPlayer
     */
    private void notifyVideoPrepared(MediaPlayer mediaPlayer) {
        if (displayListener != null) {
            displayListener.onVideoPrepared(mediaPlayer);
        }
    }

    /**
     * 视频回拖后回调
     *
     * @param mediaPlayer
     */
    private void notifySeekComplete(MediaPlayer mediaPlayer) {
        if (displayListener != null) {
            displayListener.onVideoSeekComplete(mediaPlayer);
        }
    }

    /**
     * 视频播放失败回调
     *
     * @param mediaPlayer
     * @param what
     * @param extra
     */
    private boolean notifyVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        // The listener's answer becomes onError's return value. Without a listener this returns
        // false, which MediaPlayer takes to mean the error was not handled.
        if (displayListener != null) {
            return displayListener.onVideoError(mediaPlayer, what, extra);
        }
        return false;
    }

    /**
     * 设置特效状态的回调监听
     *
     * @param listener
     */
    @Override
    public void setListener(SmallVideoEffectDisplayListener listener) {
        // Callbacks come from the caller's thread, the GL thread (onDestroy) and the player's
        // callbacks, so the listener must handle all three.
        this.displayListener = listener;
    }
}
