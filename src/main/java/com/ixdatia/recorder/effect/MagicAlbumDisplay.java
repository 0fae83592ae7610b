/*
 * Plays a template-driven photo album through OpenGL: it checks its inputs, decodes the pictures
 * into byte buffers for a native renderer, and runs a SurfaceRecorder that applies a MediaFilter
 * built from the mask and front template videos. On the GL thread, onDrawFrame has the native
 * renderer draw the next frame. processTexture then blends a flipped copy of the author bitmap
 * over the closing frames, a window set by loopDurationMs. A MediaPlayer plays the audio track
 * separately, and every audio call is gated on the prepared flag. Callers set the paths, pictures,
 * author bitmap and surface view before init; updateImage, execute, onResume and onPause report
 * failure until init has succeeded. Results and errors are forwarded to the MagicAlbumListener.
 */
package com.ixdatia.recorder.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.MagicAlbumListener;
import com.ixdatia.recorder.api.TDIMagicAlbumDisplay;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.entry.TDImage;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDRectf;
import com.ixdatia.recorder.filter.MediaFilter;
import com.ixdatia.recorder.filter.TextureFilter;
import com.ixdatia.recorder.filter.TransformFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.offscreen.SurfaceRecorder;
import com.ixdatia.recorder.utils.FileUtils;
import com.ixdatia.recorder.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MagicAlbumDisplay implements TDIMagicAlbumDisplay {

    /**
     * Used as the log tag, and joined with a colon to the front of the init, failure, progress,
     * completion and destroy messages sent to the listener.
     */
    private static final String TAG = "e";
    private Context context;
    /**
     * Built by initNative from jsonPath and the decoded images, and rebuilt from scratch each time
     * updateImage changes the picture set.
     */
    private MagicAlbumRenderer nativeAlbum;
    /**
     * Shared by both overlay passes: processTexture swaps matrixFilter in for the flip pass, then
     * textureFilter for the blend pass.
     */
    private FilterRenderer albumRenderer;
    private TransformFilter matrixFilter;
    private TextureFilter textureFilter;
    private MediaFilter mediaFilter;
    private MediaPlayer audioPlayer;
    private MagicAlbumListener listener;
    private SurfaceRecorder offscreenRenderer;
    private GLSurfaceView surfaceView;
    private Bitmap authorBitmap;
    private ArrayList<String> inputImagePaths;
    private ArrayList<TDImage> images;
    private ArrayList<TDRectf> imgFrameRects;
    private String audioPath;
    private String jsonPath;
    private String maskPath;
    private String frontPath;
    /**
     * Red, green and blue as 0..1 floats, scaled from 0..255 by setDefaultFillColor and passed to
     * the native renderer.
     */
    private float defaultFillColor[];
    private int videoWidth;
    private int videoHeight;
    private int frameCount;
    private float frameRate;
    private int totalFrames;
    /**
     * frameStart and frameEnd bound an inclusive range of recorder frame indexes during which the
     * author image is overlaid.
     */
    private int frameStart;
    private int frameEnd;
    /**
     * Scratch 4x4 matrix for the author flip, refilled on every overlaid frame and handed to
     * matrixFilter.
     */
    private float[] matrix;
    private boolean audioPrepared;
    /**
     * Minimum spacing between drawn frames: 1000 divided by the template frame rate, so 25 fps
     * gives 40 ms.
     */
    private float frameIntervalMs;
    /**
     * Zero means no frame has been drawn yet, and throttleFrame then skips its sleep.
     */
    private long lastFrameTime;
    private boolean initialized;
    /**
     * -1 means no GL texture exists; processTexture uploads the bitmap lazily whenever it finds
     * -1.
     */
    private int authorTexture;
    private long loopDurationMs; // unit:ms

    /**
     * Only sets defaults; nothing renders until the setters and init have run. The 3000 ms default
     * decides how many closing frames carry the author overlay.
     */
    public MagicAlbumDisplay(Context context) {
        initialized = false;
        authorTexture = -1;
        defaultFillColor = new float[3];
        bufferIndex = 0;
        frameCount = 0;
        retryCount = 0;
        looping = true;
        audioPrepared = false;
        frameIntervalMs = 0.0f;
        lastFrameTime = 0L;
        loopDurationMs = 3000L;
        frameStart = 0;
        frameEnd = 0;
        frameRate = 0.0f;
        totalFrames = 0;
        this.context = context;
    }

    @Override
    public void init() {

        // A second init is refused until destroy clears the flag.
        if (initialized) {
            notifyFailed("init failed, already init.");
            return;
        }

        if (jsonPath == null || jsonPath.isEmpty()) {
            notifyFailed("init failed, input json file path is null.");
            return;
        }

        if (audioPath == null || audioPath.equals("")) {
            notifyFailed("init failed, input audio path is null.");
            return;
        }

        if (surfaceView == null) {
            notifyFailed("init failed, please set surfaceView first!");
            return;
        }

        if (maskPath == null || maskPath.equals("")) {
            notifyFailed("init failed, mask video path is null.");
            return;
        }

        if (frontPath == null || frontPath.equals("")) {
            notifyFailed("init failed, front video path is null.");
            return;
        }

        if (inputImagePaths == null || inputImagePaths.size() < 1) {
            notifyFailed("init failed, input image list error.");
            return;
        }

        for (int i = 0; i < inputImagePaths.size(); i++) {
            String imagePath = inputImagePaths.get(i);
            if (imagePath == null || imagePath.isEmpty()) {
                notifyFailed("init failed, input image is invalid in list[" + i + "].");
                return;
            }
        }

        if (authorBitmap == null || authorBitmap.isRecycled()) {
            notifyFailed("init failed, input author image is invalid.");
            return;
        }

        /**
         * 校验模板视频信息
         */
        TDMediaInfo maskMediaInfo = new TDMediaInfo(maskPath);
        // The mask video's media info later supplies the output size, the frame count and the
        // frame rate for the whole render.
        boolean invalidTemplate = !maskMediaInfo.prepare();
        if (invalidTemplate) {
            notifyFailed("init failed, template file mask video is invaild!");
            return;
        }

        TDMediaInfo frontMediaInfo = new TDMediaInfo(frontPath);
        invalidTemplate = !frontMediaInfo.prepare();
        if (invalidTemplate) {
            notifyFailed("init failed, template file front video is invaild!");
            return;
        }

        /**
         * 解码输入图片
         */
        images = new ArrayList<TDImage>();
        int imageCount = inputImagePaths.size();
        for (int i = 0; i < imageCount; i++) {
            // Each picture is requested at 1080 by 1080. Its bytes, size and rotation are stored
            // in a TDImage, and the bitmap is recycled once they have been copied out.
            Bitmap bitmap = FileUtils.decodeSampledBitmapFromFile(inputImagePaths.get(i),
                    1080, 1080);
            if (bitmap == null || bitmap.isRecycled()) {
                notifyFailed("init failed, can not load input image,paths[" + i + "]=" + inputImagePaths.get(i));
                // A picture that cannot be decoded is reported but skipped, so images may end up
                // shorter than inputImagePaths while init carries on.
                continue;
            }

            TDImage image = new TDImage(bitmap.getByteCount());
            image.width = bitmap.getWidth();
            image.height = bitmap.getHeight();
            image.size = bitmap.getByteCount();
            image.data = FileUtils.Bitmap2Bytes2(bitmap);
            image.rotate = FileUtils.readPictureDegree(inputImagePaths.get(i));
            images.add(image);
            bitmap.recycle();
        }

        /**
         * 初始化Native模块
         */
        if (initNative() < 0) {
            notifyFailed("init failed, init magic album native failed!");
            return;
        }

        // Create additional filters.
        matrixFilter = new TransformFilter();
        textureFilter = new TextureFilter();
        albumRenderer = new FilterRenderer(textureFilter);
        matrix = new float[16];

        // Looping is off for this filter. Starting again after the last frame is handled by
        // onComplete below, which rewinds it.
        mediaFilter = new MediaFilter(0);
        mediaFilter.setMaskVideoPath(maskPath);
        mediaFilter.setFrontVideoPath(frontPath);
        mediaFilter.setLooping(false);

        videoWidth = maskMediaInfo.vWidth;
        videoHeight = maskMediaInfo.vHeight;
        totalFrames = maskMediaInfo.vTotalFrames;
        frameRate = maskMediaInfo.vFrameRate;
        // frameStart counts back from the end by whole seconds. loopDurationMs / 1000 is long
        // division, so 3000 gives 3 and so would 3500. At 25 fps that is 75 frames, so with 250
        // total frames the overlay covers frames 175 through 250.
        frameIntervalMs = 1000.0f / frameRate;
        frameStart = totalFrames - (int) ((loopDurationMs / 1000) * frameRate);
        frameEnd = totalFrames;

        offscreenRenderer = new SurfaceRecorder(context);
        offscreenRenderer.setSurfaceView(surfaceView);
        // Recorder events are relayed to the MagicAlbumListener with the tag prefix. Init and
        // destroy are only logged, because this class sends its own notifications for those.
        offscreenRenderer.setListener(new SurfaceRecorder.Listener() {
            @Override
            public void onInit(SurfaceRecorder recorder, String info) {
                Log.i(TAG, "onInit: success.");
            }

            @Override
            public void onProgress(SurfaceRecorder recorder, float progress, String info) {
                if (listener != null)
                    listener.onProgress(progress, TAG + ":" + info);
            }

            @Override
            public void onComplete(SurfaceRecorder recorder, String info) {
                if (listener != null)
                    listener.onComplete(TAG + ":" + info);
                // After the last frame the album restarts: the frame index returns to 0, recording
                // starts again, and the native renderer and media filter are reset so frame 0
                // shows the album's opening.
                offscreenRenderer.setFrameIndex(0);
                offscreenRenderer.startRecording();
                if (nativeAlbum != null)
                    nativeAlbum.reset();
                if (mediaFilter != null)
                    mediaFilter.rewind();
            }

            @Override
            public void onError(SurfaceRecorder recorder, String info) {
                if (listener != null)
                    listener.onFailed(TAG + ":" + info);
            }

            @Override
            public void onDestroy(SurfaceRecorder recorder, String info) {
                Log.i(TAG, "onDestroy: success.");
            }

            @Override
            public int processTexture(SurfaceRecorder recorder, int texID) {
                // Without a usable bitmap or renderer the frame texture is returned unchanged,
                // with no overlay.
                if (authorBitmap == null || authorBitmap.isRecycled())
                    return texID;
                if (albumRenderer == null)
                    return texID;
                // Load author texture if not ready.
                if (authorTexture == -1)
                    authorTexture = OpenGLUtils.updateTexture2(authorBitmap, authorTexture, false);
                // Overlay the author image within the frame range.
                int frameIndex = offscreenRenderer.getFrameIndex();
                // Both ends are inclusive; with a 175..250 window, frames 175 and 250 both get the
                // overlay.
                if (frameIndex >= frameStart && frameIndex <= frameEnd) {
                    Matrix.setIdentityM(matrix, 0);
                    // A 180 degree turn about the X axis flips the author image vertically. The
                    // flip pass must run first because its output, smallTexId, is the blend
                    // texture for the second pass over the frame.
                    Matrix.setRotateM(matrix, 0, 180.0f, 1.0f, 0.0f, 0.0f);
                    matrixFilter.setMatrix(matrix);
                    albumRenderer.swapFilter(matrixFilter, false);
                    int smallTexId = albumRenderer.drawFrame(authorTexture, null);

                    textureFilter.setBlendTexture(smallTexId);
                    albumRenderer.swapFilter(textureFilter, false);
                    // texID now refers to the blended result, and that is what the recorder
                    // continues with.
                    texID = albumRenderer.drawFrame(texID, null);
                }
                return texID;
            }
        });
        offscreenRenderer.setRenderer(new TDIRender() {

            // These callbacks run on the recorder's GL thread, so every GL object here belongs to
            // its context.
            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                if (authorBitmap != null && !authorBitmap.isRecycled()) {
                    // Uploads the author texture in the new context, so the first overlaid frame
                    // doesn't need to.
                    authorTexture = OpenGLUtils.updateTexture2(authorBitmap, authorTexture, false);
                }
                if (albumRenderer != null) {
                    albumRenderer.onSurfaceCreated();
                }
                if (nativeAlbum != null) {
                    nativeAlbum.onSurfaceCreated();
                    // Reapplies the stored fill color after native surface setup, so a color set
                    // before init still reaches the renderer.
                    nativeAlbum.setFillColor(defaultFillColor[0], defaultFillColor[1], defaultFillColor[2]);
                }

                int tid = Process.myTid();
                LogUtils.d(TAG, "dev_debug, onSurfaceCreated():GLThread tid=" + tid);
            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int width, int height) {
                // Both renderers are sized to the template video, not to the width and height
                // passed in, so the output resolution follows the mask video.
                if (albumRenderer != null)
                    albumRenderer.onSurfaceChanged(videoWidth, videoHeight);
                if (nativeAlbum != null)
                    nativeAlbum.onSurfaceChanged(videoWidth, videoHeight);
                notifyDrawReady();
            }

            @Override
            public int onDrawFrame(GL10 gl10, int texID) {
                // Pacing happens before drawing, so frames are produced no faster than the
                // template rate.
                throttleFrame();
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

                // Stays -1 when there is no native renderer. The recorder's input texture is then
                // left as it was, and -1 is returned.
                int inputTexId = -1;
                if (nativeAlbum != null) {
                    nativeAlbum.drawFrame();
                    inputTexId = nativeAlbum.getTextureId();
                }
                if (inputTexId != -1)
                    offscreenRenderer.setInputTexture(inputTexId);
                return inputTexId;
            }
        });
        // Frame count and size are given to the recorder before start, then the media filter is
        // attached.
        offscreenRenderer.setTotalFrames(totalFrames);
        offscreenRenderer.setSize(videoWidth, videoHeight);
        offscreenRenderer.start();
        offscreenRenderer.setFilter(mediaFilter);


        // Init audio player.
        initMediaPlayer();
        // Notify init success.
        notifyInit();
        initialized = true;
    }

    // Sleeps so that frames are drawn no faster than the template frame rate.
    private void throttleFrame() {
        long frameTime = System.currentTimeMillis();
        // Example: with a 40 ms interval and 15 ms since the last frame, span is 40 - 15 = 25 ms
        // of sleep. A negative span means the frame is already late, and nothing is slept.
        long span = (long) frameIntervalMs - (frameTime - lastFrameTime);
        if (span > 0 && lastFrameTime != 0) {
            try {
                Thread.sleep(span);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the frame still draws and the timestamp
                // still updates.
                e.printStackTrace();
            }
        }
        // Read after the sleep, so the next interval is measured from when this frame actually
        // began.
        lastFrameTime = System.currentTimeMillis();
    }

    private void initMediaPlayer() {
        Log.i(TAG, "initMeidaPlayer()");
        if (audioPath == null || audioPath.length() == 0) {
            Log.e(TAG, "initMeidaPlayer: audio path is null");
            return;
        }

        // An already prepared player is kept; a second player is never created over it.
        if (audioPrepared) {
            return;
        }

        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(audioPath);
            // prepareAsync returns at once. audioPrepared turns true only in onPrepared, and until
            // then every audio method below does nothing.
            audioPlayer.prepareAsync();
            audioPlayer.setLooping(looping);
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    audioPrepared = true;
                    if (listener != null)
                        listener.onAudioPrepared(mp);
                }
            });
            audioPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (listener != null)
                        listener.onAudioSeekCompleteListener(mp);
                }
            });
            audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returns the listener's answer, or false when no listener is set.
                    if (listener != null)
                        return listener.onAudioError(mp, what, extra);
                    return false;
                }
            });
        } catch (IOException e) {
            // A failure from setDataSource leaves the player created but never prepared, so the
            // audio calls stay no-ops.
            e.printStackTrace();
            notifyFailed(e.toString());
        }
    }

    private void releaseMediaPlayer() {
        if (audioPlayer != null) {
            // stop is called only on a prepared player; release runs either way, and the field is
            // cleared.
            boolean wasPrepared = audioPrepared;
            audioPrepared = false;
            if (wasPrepared) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void play() {
        // Does not check initialized: audio starts only if prepared, and recording starts only if
        // the recorder exists.
        audioPlay();
        if (offscreenRenderer != null)
            offscreenRenderer.startRecording();
    }

    @Override
    public void pause() {
        // Pauses audio and stops recording, each behind its own guard.
        audioPause();
        if (offscreenRenderer != null)
            offscreenRenderer.stopRecording();
    }

    @Override
    public void audioPlay() {
        Log.i(TAG, "audioPlay()");
        // Like the other audio methods, this is silent until onPrepared has fired.
        if (audioPlayer != null && audioPrepared) {
            audioPlayer.start();
        }
    }


    @Override
    public void audioPause() {
        Log.i(TAG, "audioPause()");
        if (audioPlayer != null && audioPrepared) {
            audioPlayer.pause();
        }
    }

    @Override
    public boolean audioIsPlaying() {
        Log.i(TAG, "audioIsPlaying()");
        if (audioPlayer != null && audioPrepared) {
            return audioPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void audioSeekTo(int msec) {
        Log.i(TAG, "audioSeekTo(" + msec + ")");
        if (audioPlayer != null && audioPrepared) {
            audioPlayer.seekTo(msec);
        }
    }

    @Override
    public int getCurrAudioPos() {
        Log.i(TAG, "getCurrVideoPos()");
        if (audioPlayer != null && audioPrepared) {
            return audioPlayer.getCurrentPosition();
        }
        // Reports 0 while there is no player or it is not prepared.
        return 0;
    }

    @Override
    public void audioStop() {
        if (audioPlayer == null) {
            return;
        }

        // An unprepared player is left in place, so calling this before preparation finishes has
        // no effect.
        if (audioPrepared) {
            audioPrepared = false;
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Needs images to be built already. It returns 0 on success, or the native negative code after
     * reporting the failure.
     */
    private int initNative() {
        Log.i(TAG, "initNative: --------");
        nativeAlbum = new MagicAlbumRenderer();
        int imageCount = images.size();
        TDImage[] list = images.toArray(new TDImage[imageCount]);
        int ret = nativeAlbum.initInstance(jsonPath, list);
        if (ret < 0) {
            notifyFailed("init native magic album failed!");
            return ret;
        }
        return 0;
    }

    /**
     * destroy queues this on the GL thread; updateImage calls it directly.
     */
    private void releaseNative() {
        if (nativeAlbum != null) {
            nativeAlbum.destroy();
            nativeAlbum = null;
        }
    }

    @Override
    public void setJsonPath(@NonNull String path) {
        jsonPath = path;
    }

    @Override
    public void setTemplate(@NonNull String mask, @NonNull String front) {
        maskPath = mask;
        frontPath = front;
    }

    @Override
    public void setInputImageList(@NonNull ArrayList<String> list) {
        inputImagePaths = list;
    }

    @Override
    public void setAuthorBitmap(@NonNull Bitmap bitmap) {
        authorBitmap = bitmap;
    }

    @Override
    public void setAudioPath(@NonNull String path) {
        audioPath = path;
    }


    @Override
    public void setDefaultFillColor(int r, int g, int b) {
        // Values are clamped to 0..255 and then scaled: r=300 becomes 255 and 1.0, g=-5 becomes 0
        // and 0.0, and b=128 gives about 0.502.
        if (defaultFillColor == null)
            return;

        if (r < 0)
            r = 0;
        else if (r > 255)
            r = 255;

        if (g < 0)
            g = 0;
        else if (g > 255)
            g = 255;

        if (b < 0)
            b = 0;
        else if (b > 255)
            b = 255;

        defaultFillColor[0] = (float) r / 255.0f;
        defaultFillColor[1] = (float) g / 255.0f;
        defaultFillColor[2] = (float) b / 255.0f;

        // With no native renderer yet, the color is stored and applied later in onSurfaceCreated.
        if (nativeAlbum != null)
            nativeAlbum.setFillColor(defaultFillColor[0], defaultFillColor[1], defaultFillColor[2]);
    }

    @Override
    public void setImgFrameRectList(@NonNull ArrayList<TDRectf> list) {
        imgFrameRects = list;
    }

    @Override
    public void setSurfaceView(GLSurfaceView view) {

        // A null view is ignored, and any earlier view is kept.
        if (view == null) {
            return;
        }

        if (view != surfaceView) {
            surfaceView = view;
        }
    }

    @Override
    public void setListener(MagicAlbumListener listener) {
        this.listener = listener;
    }

    private int bufferIndex;
    private int retryCount;
    /**
     * Passed to MediaPlayer.setLooping, so the audio repeats by default.
     */
    private boolean looping;

    @Override
    public void updateImage() {
        Log.i(TAG, "updateImage()");
        if (!initialized) {
            notifyFailed(TAG + ":updateImage failed, please init first.");
            return;
        }

        if (inputImagePaths == null || inputImagePaths.size() < 1) {
            notifyFailed("updateImage failed, input image list error.");
            return;
        }

        for (int i = 0; i < inputImagePaths.size(); i++) {
            String imagePath = inputImagePaths.get(i);
            if (imagePath == null || imagePath.isEmpty()) {
                notifyFailed("updateImage failed, input image is invalid in list[" + i + "].");
                return;
            }
        }

        // onPause releases the GL filters and the author texture on the GL thread and rewinds the
        // audio, before anything is rebuilt.
        onPause();


        if (offscreenRenderer != null) {
            offscreenRenderer.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    // Queued on the GL thread, so the reset lands in order with the pause work
                    // queued before it.
                    offscreenRenderer.setFrameIndex(0);
                }
            });
        }

        /**
         * 解码输入图片
         */
        releaseImages();
        images = new ArrayList<TDImage>();
        int imageCount = inputImagePaths.size();
        for (int i = 0; i < imageCount; i++) {
            Bitmap bitmap = FileUtils.decodeSampledBitmapFromFile(inputImagePaths.get(i),
                    1080, 1080);
            if (bitmap == null || bitmap.isRecycled()) {
                notifyFailed("updateImage failed, can not load input image,paths[" + i + "]=" + inputImagePaths.get(i));
                // As in init, a picture that fails to decode is skipped and the rebuild goes on
                // with the rest.
                continue;
            }

            TDImage image = new TDImage(bitmap.getByteCount());
            image.width = bitmap.getWidth();
            image.height = bitmap.getHeight();
            image.size = bitmap.getByteCount();
            image.data = FileUtils.Bitmap2Bytes2(bitmap);
            image.rotate = FileUtils.readPictureDegree(inputImagePaths.get(i));
            images.add(image);
            bitmap.recycle();
        }

        // The old native instance is destroyed before a new one is built from the new images.
        releaseNative();
        if (initNative() < 0) {
            notifyFailed("updateImage failed, init magic album native failed!");
            return;
        }

        // Recomputed with the same rule as init, from the template's frame count and rate.
        frameStart = totalFrames - (int) ((loopDurationMs / 1000) * frameRate);
        frameEnd = totalFrames;

        // The author texture, released in onPause, is uploaded again by processTexture because
        // authorTexture is -1.
        onResume();
    }

    @Override
    public void execute() {
        Log.i(TAG, "execute()");
        if (!initialized) {
            notifyFailed(TAG + ":exexute failed, please init first.");
            return;
        }

        // Starts recording only; unlike play, it does not start the audio.
        offscreenRenderer.startRecording();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        if (!initialized) {
            notifyFailed(TAG + ":onResume failed, please init first.");
            return;
        }

        if (offscreenRenderer != null) {
            // The native resume is queued on the GL thread before the recorder itself resumes.
            offscreenRenderer.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (nativeAlbum != null)
                        nativeAlbum.resume();
                }
            });
            offscreenRenderer.resume();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        if (!initialized) {
            notifyFailed(TAG + ":onPause failed, please init first.");
            return;
        }

        if (offscreenRenderer != null) {
            // Filters and textures are GL objects, so they are released on the thread that owns
            // the context.
            offscreenRenderer.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (nativeAlbum != null)
                        nativeAlbum.pause();
                    if (mediaFilter != null)
                        mediaFilter.release();
                    if (matrixFilter != null)
                        matrixFilter.release();
                    if (textureFilter != null)
                        textureFilter.release();
                    releaseAuthorTexture();
                }
            });
            offscreenRenderer.pause();
        }
        if (audioPlayer != null && audioPrepared) {
            // Rewinds the audio to the start without pausing it.
            audioPlayer.seekTo(0);
        }
    }

    @Override
    public void destroy() {
        // Does nothing before init. The native renderer is freed on the GL thread before the
        // recorder is released. The mask and front paths, picture list and author bitmap are
        // cleared, but the JSON and audio paths are kept, so a later init needs setTemplate,
        // setInputImageList and setAuthorBitmap again.
        if (!initialized) {
            return;
        }

        if (offscreenRenderer != null) {

            offscreenRenderer.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    releaseNative();
                }
            });
            offscreenRenderer.release();
        }

        if (albumRenderer != null) {
            albumRenderer.releaseTexture();
        }

        releaseMediaPlayer();
        releaseResources();
        maskPath = null;
        frontPath = null;
        videoWidth = 0;
        videoHeight = 0;
        frameCount = 0;
        frameRate = 0.0f;
        totalFrames = 0;
        frameStart = 0;
        frameEnd = 0;
        notifyDestroy();
        initialized = false;
    }

    private void releaseAuthorTexture() {
        // Needs the GL context current on this thread. Resetting to -1 makes processTexture upload
        // the texture again.
        if (authorTexture != -1) {
            int textures[] = new int[1];
            textures[0] = authorTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            authorTexture = -1;
        }
    }

    private void releaseImages() {
        // Release images.
        if (images != null) {
            // Drops each byte buffer and zeroes its size, then clears and nulls the list so
            // updateImage and init start from a new one.
            for (TDImage tdImage : images) {
                if (tdImage != null && tdImage.data != null) {
                    tdImage.data = null;
                    tdImage.size = 0;
                }
            }
            images.clear();
            images = null;
            // Suggest gc.
            System.gc();
        }
    }

    private void releaseResources() {
        if (inputImagePaths != null) {
            inputImagePaths.clear();
            inputImagePaths = null;
        }

        releaseImages();

        // Recycles the bitmap passed to setAuthorBitmap, so the caller cannot draw it afterwards.
        if (authorBitmap != null && !authorBitmap.isRecycled()) {
            authorBitmap.recycle();
            authorBitmap = null;
        }

        if (defaultFillColor != null) {
            defaultFillColor[0] = 0.0f;
            defaultFillColor[1] = 0.0f;
            defaultFillColor[2] = 0.0f;
        }

        frameIntervalMs = 0.0f;
        // Resetting to 0 means the first frame after a later init is not throttled.
        lastFrameTime = 0L;
        matrix = null;
    }

    private void notifyDestroy() {
        if (listener != null)
            listener.onDestroy(TAG + ": destroy success.");
    }

    private void notifyInit() {
        if (listener != null)
            listener.onInit(TAG + ":init success.");
    }

    private void notifyFailed(String fail) {
        // With no listener, failures are dropped without any other report.
        if (listener != null)
            listener.onFailed(TAG + ":" + fail);
    }

    private void notifyDrawReady() {
        // Sent without the tag prefix, once the renderers have been sized in onSurfaceChanged.
        if (listener != null)
            listener.onDrawReady();
    }
}
