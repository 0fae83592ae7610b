/*
 * Renders a list of still images into an encoded video offscreen, in one of two modes chosen by
 * effectType. Mode 0 places each image, timed by frame ranges and center points, over a background
 * texture, with mask and front video filters as the recorder's filter chain. Mode 1 plays each
 * image through a per-type enter, stay and exit animation and hands the result to a video source
 * filter. Setters only store inputs, and init must come next: it validates them and builds the
 * filters and an OffscreenRecorder whose renderer and listener callbacks call back into this
 * class. execute starts capture, and destroy frees textures, filters and the caller's bitmaps.
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.ShowDanceTitlesListener;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.api.TDIShowDanceTitles;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDTimeRange;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.exception.TDRunTimeException;
import com.ixdatia.recorder.filter.AlphaFilter;
import com.ixdatia.recorder.filter.MaskFilter;
import com.ixdatia.recorder.filter.TextureFilter;
import com.ixdatia.recorder.filter.TransformFilter;
import com.ixdatia.recorder.filter.VideoFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.utils.FileUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One instance runs one init/destroy cycle at a time. init refuses a second call until destroy
 * clears the initialized flag. The path and list setters only store references, which init reads
 * and validates.
 */
public class ShowDanceTitlesOffscreen implements TDIShowDanceTitles {

    /**
     * Used only to construct the OffscreenRecorder in init.
     */
    private Context context;
    /**
     * May be null; every notify helper checks it before calling, so events are silently dropped
     * when no listener is set.
     */
    private ShowDanceTitlesListener listener;

    /**
     * Created only in init, so it is null before a successful init; setTotalFrameCount ignores the
     * call and getTotalFrameCount returns 0 until then.
     */
    private OffscreenRecorder recorder;

    /**
     * Set only at the very end of a successful init and cleared at the end of destroy; execute and
     * destroy both check it first.
     */
    private boolean initialized = false;

    /**
     * Only 0 (mask compositing) and 1 (animated titles) pass init; -1 means unset and is restored
     * by destroy.
     */
    private int effectType = -1;                    //特效类型
    private String maskVideoPath;                   //Mask原始视频路径
    /**
     * setTemplate falls back to the mask path when no surface path is given, so this is non-null
     * whenever setTemplate received a mask path.
     */
    private String frontVideoPath;                  //Mask前景视频路径
    /**
     * Decoded and uploaded once into bgTexture by loadTextures; in mode 0 init requires it, and in
     * mode 1 it is loaded only if given.
     */
    private String backgroundImagePath;             //Mask背景图片路径
    private String dstVideoPath;                    //输出视频路径

    /**
     * Start as the mask video's size from TDMediaInfo; a caller's encoder config replaces each one
     * only when its value is positive.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Frames per second that drive both the conversion of time ranges to frame indices and the
     * one-second animation step length in renderAnimationFrame.
     */
    private float frameRate;

    /**
     * Null until setVideoEncoderConfig or init; init fills missing bit rate and frame rate into
     * it.
     */
    private TDAVConfig avConfig;

    /**
     * Held by reference, not copied; destroy recycles every bitmap and clears this same list, so
     * the caller must not reuse them afterwards.
     */
    private ArrayList<Bitmap> inputBitmaps;         //输入图片列表
    /**
     * Converted in place to frame indices during init; each entry covers startFrame inclusive to
     * endFrame exclusive, as the lookups below test.
     */
    private ArrayList<TDTimeRange> timeRanges;      //输入图片时间轴信息
    /**
     * Pixel coordinates in the output video, read only by renderMaskFrame to place each image.
     */
    private ArrayList<TDPoint3f> centerPoints;      //输入图片中心位置信息
    /**
     * Needs at least one entry per bitmap; renderAnimationFrame reads it by segmentIndex, and each
     * value must match a case of its switch.
     */
    private ArrayList<Integer> animationTypes;

    /**
     * Scratch matrix rewritten before each draw; several hold and fade-out phases leave it
     * untouched so the previous frame's transform is drawn again.
     */
    private float[] mvpMatrix;                      //MVP矩阵
    /**
     * One GL texture per bitmap in the same order, created in loadTextures from the surface
     * callback.
     */
    private int[] inputTextures;                    //纹理id数组
    /**
     * -1 means no background texture; loadTextures uploads only while it is -1 and releaseTextures
     * resets it to -1.
     */
    private int bgTexture = -1;

    //执行时的临时参数
    private int frameInStep = 0;
    /**
     * Animation-mode cursor: segmentIndex is the image being animated, phase is 0 enter, 1 stay or
     * 2 exit, and frameInStep counts frames inside the current phase. All three persist between
     * draw callbacks and are reset together when a segment ends and in destroy.
     */
    private int segmentIndex = 0;
    private int phase = 0;

    /**
     * Used by renderMaskFrame: its texture id is set to the transformed image, then the background
     * is drawn through it.
     */
    private TextureFilter prevFilter;
    /**
     * Applies mvpMatrix to a texture; textureRenderer starts with it and switches back to it
     * before each transform pass.
     */
    private TransformFilter transformFilter;
    private MaskFilter maskFilter;
    /**
     * Created with alpha 0; renderAnimationFrame sets the real alpha just before each use.
     */
    private AlphaFilter alphaFilter;
    /**
     * Only built in mode 1; renderAnimationFrame returns -1 when it is null.
     */
    private VideoFilter videoSource;
    /**
     * Single renderer whose active filter is swapped before each pass; the code treats a returned
     * texture id of -1 from drawFrame as a failed draw.
     */
    private FilterRenderer textureRenderer;
    /**
     * Used only by onFrameProcessed to take the flipped texture as its texture id for a second
     * pass.
     */
    private TextureFilter tempFilter;


    public ShowDanceTitlesOffscreen(Context context){
        this.context = context;
    }

    /**
     * Checks run in a fixed order and the first failure reports through the listener and returns
     * with initialized still false. Every early return happens before any filter or the recorder
     * is created, so a failed init can simply be retried after the inputs are corrected.
     */
    @Override
    public void init() {

        //check params
        if(initialized){
            // A second init without an intervening destroy is rejected rather than rebuilding the
            // recorder.
            notifyFailed("init failed, already init.");
            return;
        }

        if(dstVideoPath == null || dstVideoPath.equals("")){
            notifyFailed("init failed, dst video path is null.");
            return;
        }

        // Any value other than 0 or 1, including the unset -1, is rejected here.
        if(effectType != 0 && effectType != 1){
            notifyFailed("init failed, invalid effect type.");
            return;
        }

        // Both modes need at least two images.
        if(inputBitmaps == null || inputBitmaps.size() < 2){
            notifyFailed("init failed, input bitmap list error.");
            return;
        }

        // There must be an animation type for every bitmap; for example 3 bitmaps need at least 3
        // types, and types beyond the bitmap count are never read in mode 1.
        if(animationTypes == null || animationTypes.size() < 2
                || animationTypes.size() < inputBitmaps.size()){
            notifyFailed("init failed, input animation effect type list error.");
            return;
        }

        // Mode 0 additionally needs all three template paths and the per-image time ranges and
        // center points.
        if(effectType == 0){
            if(maskVideoPath == null || maskVideoPath.equals("")){
                notifyFailed("init failed, mask video path is null.");
                return;
            }
            if(frontVideoPath == null || frontVideoPath.equals("")){
                notifyFailed("init failed, front video path is null.");
                return;
            }
            if(backgroundImagePath == null ||backgroundImagePath.equals("")){
                notifyFailed("init failed, background image path is null.");
                return;
            }
            if(timeRanges == null || timeRanges.size() < 2){
                notifyFailed("init failed, input time range list error.");
                return;
            }
            if(centerPoints == null || centerPoints.size() < 2){
                notifyFailed("init failed, input image center point list error.");
                return;
            }
            // The three per-image lists must be the same length in mode 0; with the check above
            // this also guarantees at least as many time ranges as bitmaps.
            if(timeRanges.size() != centerPoints.size() || timeRanges.size() != animationTypes.size()){
                notifyFailed("init failed, input image info list not match.");
                return;
            }
        }

        // Rejects a null, recycled, or zero-width or zero-height bitmap and reports its index,
        // before any GPU upload is attempted.
        for(int i = 0; i < inputBitmaps.size(); i++){
            Bitmap bitmap = inputBitmaps.get(i);
            if(bitmap == null || bitmap.isRecycled()
                    || bitmap.getWidth() < 1
                    || bitmap.getHeight() < 1){
                notifyFailed("init failed, input image is invalid in list[" + i + "].");
                return;
            }
        }

        // The mask video is the only media probe: it supplies the default output size, total frame
        // count and, without a caller config, the frame rate.
        TDMediaInfo info = new TDMediaInfo(maskVideoPath);


        // The probe is released on both the failure path here and after its values are copied
        // below.
        if(!info.prepare()){
            info.release();
            notifyFailed("init failed, input mask video invalid!");
            return;
        }

        //init params
        prevFilter = new TextureFilter();
        tempFilter = new TextureFilter();
        transformFilter = new TransformFilter();
        alphaFilter = new AlphaFilter(0f);
        // The renderer is constructed around transformFilter, the filter most passes use.
        textureRenderer = new FilterRenderer(transformFilter);
        mvpMatrix = new float[16];

        // Mode 0 builds a mask filter fed by both video paths; mode 1 builds a video filter that
        // reads the mask path as its data source.
        if(effectType == 0){
            //创建通用滤镜
            maskFilter = new MaskFilter(1);
            maskFilter.setMaskVideoPath(maskVideoPath);
            maskFilter.setFrontVideoPath(frontVideoPath);
        }else if(effectType == 1){
            videoSource = new VideoFilter(1);
            videoSource.setDataSource(maskVideoPath);
        }

        videoWidth = info.vWidth;
        videoHeight = info.vHeight;
        // Provisional total; it is replaced later by the last image's end frame whenever time
        // ranges were set.
        int totalFrame = info.vTotalFrames;

        //default config
        if(avConfig == null){
            avConfig = createDefaultConfig();
            frameRate = info.vFrameRate;
        }else{
            TDAVConfig defaultConfig = createDefaultConfig();
            TDVideoConfig videoConfig = avConfig.getVideoConfig();


            if (videoConfig.getWidth() > 0) {
                videoWidth = videoConfig.getWidth();
            }

            if (videoConfig.getHeight() > 0) {
                videoHeight = videoConfig.getHeight();
            }

            if (videoConfig.getBitRate() <= 0) {
                videoConfig.setBitRate(defaultConfig.getVideoConfig().getBitRate());
            }

            if (videoConfig.getFrameRate() <= 0) {
                videoConfig.setFrameRate(defaultConfig.getVideoConfig().getFrameRate());
            }
            videoConfig.setBitRateMode(defaultConfig.getVideoConfig().getBitRateMode());

            // Here timing follows the encoder rate, so a config of 30 fps gives 30-frame animation
            // steps.
            frameRate = videoConfig.getFrameRate();
        }
        info.release();

        // This must run after frameRate is settled above, because the conversion is computed from
        // it; the caller's TDTimeRange objects are changed in place.
        if(timeRanges != null) {
            for(TDTimeRange timeRange : timeRanges){
                timeRange.convertToFrameIdx(frameRate);
            }
        }

        recorder = new OffscreenRecorder(context);
        // Progress, completion and errors from the recorder are forwarded to this class's listener
        // with its message prefix; the recorder's own init and destroy events are ignored.
        recorder.setListener(new OffscreenRecorder.OffscreenListener() {
            @Override
            public void onInitialized(OffscreenRecorder renderer, String msg) {

            }

            @Override
            public void onProgress(OffscreenRecorder renderer, float progress, String msg) {
                notifyProgress(progress, msg);
            }

            @Override
            public void onComplete(OffscreenRecorder renderer, String msg) {
                notifyComplete(msg);
            }

            @Override
            public void onDestroyed(OffscreenRecorder renderer, String msg) {

            }

            @Override
            public void onError(OffscreenRecorder renderer, String msg) {
                notifyFailed(msg);
            }

            // Mode 1 returns the recorder's texture untouched. Mode 0 finds the image whose time
            // range holds the current frame and runs two passes through textureRenderer, first the
            // transform filter and then tempFilter, returning the final texture to the recorder.
            @Override
            public int onFrameProcessed(OffscreenRecorder recorder, int texId) {
                if(effectType != 0){
                    return texId;
                }else{
                    int fromTexId = -1;
                    int index = -1;

                    int curFrame = recorder.getCurrentFrame();

                    // Linear search for the first half-open range holding curFrame; with ranges
                    // [0,50) and [50,100), frame 50 selects index 1. When nothing matches, index
                    // stays -1 and the else branch runs.
                    for(int i = 0; i < timeRanges.size(); i++){
                        if(curFrame >= timeRanges.get(i).startFrame
                                && curFrame < timeRanges.get(i).endFrame){
                            index = i;
                            fromTexId = inputTextures[i];
                            break;
                        }
                    }

                    // For the first image the image texture is flipped; for every other index,
                    // including no match, the recorder's own texture is flipped instead.
                    if(index == 0){
                        Matrix.setIdentityM(mvpMatrix, 0);
                        // A 180 degree rotation about the X axis mirrors the quad vertically.
                        Matrix.setRotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                        transformFilter.setMVPMatrix(mvpMatrix);
                        textureRenderer.swapFilter(transformFilter, false);
                        int temp = textureRenderer.drawFrame(fromTexId, null);
                        // The flipped result becomes tempFilter's texture id, and the recorder's
                        // texture is then drawn through tempFilter to produce the returned
                        // texture.
                        tempFilter.setTextureId(temp);
                        textureRenderer.swapFilter(tempFilter, false);
                        texId = textureRenderer.drawFrame(texId, null);
                    }else{
                        Matrix.setIdentityM(mvpMatrix, 0);
                        Matrix.setRotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                        transformFilter.setMVPMatrix(mvpMatrix);
                        textureRenderer.swapFilter(transformFilter, false);
                        int temp = textureRenderer.drawFrame(texId, null);
                        tempFilter.setTextureId(temp);
                        textureRenderer.swapFilter(tempFilter, false);
                        texId = textureRenderer.drawFrame(texId, null);
                    }
                    return texId;
                }
            }
        });

        // loadTextures runs from onSurfaceCreated rather than from init, so texture uploads happen
        // inside the surface callback.
        recorder.setRenderer(new TDIRender() {
            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                // Only mode 1 has a video source to prepare.
                if(effectType == 1) {
                    videoSource.prepare();
                }
                textureRenderer.onSurfaceCreated();
                loadTextures();
            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int width, int height) {
                // The size passed in is ignored; the renderer is always sized to the output video
                // dimensions.
                textureRenderer.onSurfaceChanged(videoWidth, videoHeight);
            }

            @Override
            public int onDrawFrame(GL10 gl10, int texIn) {
                // Each frame starts from opaque black.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                int texOut = renderFrame();
                // A -1 result, for example after the last animation segment, is returned but not
                // set as the recorder's input texture.
                if(texOut != -1) {
                    recorder.setInputTexture(texOut);
                }
                return texOut;
            }
        });

        //配置编码器
        recorder.init(1, frontVideoPath, dstVideoPath, true);
        recorder.setSize(videoWidth, videoHeight);
        // Provisional; replaced below when time ranges exist.
        recorder.setTotalFrames(totalFrame);
        recorder.setFrameRate(frameRate);
        recorder.setConfig(avConfig);

        //绘制队列中添加效果
        if(effectType == 0){
            recorder.setFilterChain(maskFilter);
        }else if(effectType == 1){
            recorder.setFilterChain(videoSource);
        }

        //update total frame to the end frame of the last image
        if(timeRanges != null){
            int lastFrameCount = timeRanges.get(inputBitmaps.size() - 1).endFrame;
            recorder.setTotalFrames(lastFrameCount);
        }

        // The listener hears about success before initialized is set, so a listener that calls
        // init again from onInit is not rejected by the flag.
        notifyInit();
        initialized = true;
    }

    /**
     * Uploads one texture per bitmap in list order, so inputTextures[i] always matches
     * inputBitmaps[i]. The background image is read from its file path and uploaded only while
     * bgTexture is -1, so a repeated surface creation does not upload it twice.
     */
    private void loadTextures(){
        int picNum = inputBitmaps.size();
        inputTextures = new int[picNum];
        for(int i = 0; i < picNum; i++){
            inputTextures[i] = OpenGLUtils.loadTexture2(inputBitmaps.get(i), -1, false);
        }
        //load background texture
        if(backgroundImagePath != null && !backgroundImagePath.equals("")){
            if(bgTexture == -1){
                String fullpath = backgroundImagePath;
                bgTexture = OpenGLUtils.loadTexture2(FileUtils.loadImageByPath(fullpath),
                        -1, true);
            }
        }
    }

    /**
     * Dispatches on effectType; any other value yields -1, which onDrawFrame does not forward to
     * the recorder.
     */
    private int renderFrame(){
        if(effectType == 0){
            return renderMaskFrame();
        }else if(effectType == 1){
            return renderAnimationFrame();
        }
        return -1;
    }

    //渲染Mask效果
    private int renderMaskFrame(){
        // Draws the image whose time range holds the recorder's current frame, scaled and moved to
        // its center point, then combines it with the background.
        int index = -1;

        int curFrame = recorder.getCurrentFrame();
        int inputTex = -1;
        Bitmap inputBitmap = null;
        TDTimeRange timeRange = null;
        TDPoint3f centerPoint = null;

        // The same half-open range search as onFrameProcessed, collecting the texture, range,
        // center point and bitmap that share the found index.
        for(int i = 0; i < timeRanges.size(); i++){
            if(curFrame >= timeRanges.get(i).startFrame
                    && curFrame < timeRanges.get(i).endFrame){
                //current image to render
                inputTex = inputTextures[i];
                //current timeRange
                timeRange = timeRanges.get(i);
                //current center point
                centerPoint = centerPoints.get(i);
                inputBitmap = inputBitmaps.get(i);
                index = i;
                break;
            }
        }

        //1.计算mvp matrix
        //2.渲染图片
        //3.判断是否第一张图片,是,直接返回背景纹理；否,继续渲染背景图片并返回渲染结果
        if(index < 1){
            // For the first image, or when no range holds the frame, only the background is
            // returned, which is -1 if no background was loaded.
            return bgTexture;
        }else{

            //计算位移
            float pointX = centerPoint.x;
            float pointY = centerPoint.y;
            // Pixel offsets from the video center divided by the video size; on a 720-wide video a
            // center x of 540 gives (540 - 360) / 720 = 0.25.
            float transX = (pointX - videoWidth / 2) / videoWidth;
            float transY = (pointY - videoHeight / 2) / videoHeight;
            //计算缩放值
            float ratio = 0.7f + 0.100000024f / (timeRange.endFrame - timeRange.startFrame) * (curFrame - timeRange.startFrame);
            // ratio grows linearly from 0.7 at startFrame toward about 0.8 at endFrame: for a
            // range of 100 to 150, frame 125 gives 0.7 + 0.1 / 50 * 25 = 0.75. scaleX multiplies
            // by the bitmap aspect and the video height-to-width ratio so the image keeps its
            // proportions; a 1000x500 image on 720x1280 at ratio 0.75 gives 2 * 1280 / 720 * 0.75,
            // about 2.67.
            float scaleX = (inputBitmap.getWidth() / (float)inputBitmap.getHeight()) * (float)videoHeight / (float)videoWidth * ratio;
            float scaleY = ratio;
            // Android Matrix calls post-multiply, so vertices are scaled first, then translated,
            // and the vertical flip is applied last, which also mirrors transY.
            // renderAnimationFrame uses the opposite order, with translation outermost.
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.setRotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
            Matrix.translateM(mvpMatrix, 0, transX, transY, 0);
            Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);

            transformFilter.setMVPMatrix(mvpMatrix);

            textureRenderer.swapFilter(transformFilter, false);
            // A failed transform draw is returned as -1 without touching the background.
            int temp = textureRenderer.drawFrame(inputTex, null);
            if(temp == -1){
                return temp;
            }

            // With a background, the transformed image becomes prevFilter's texture and the
            // background is drawn through it; without one, the transformed image alone is the
            // result.
            if(bgTexture != -1){
                prevFilter.setTextureId(temp);
                textureRenderer.swapFilter(prevFilter, false);
                temp = textureRenderer.drawFrame(bgTexture, null);
            }
            return temp;
        }
    }

    //渲染动画效果
    private int renderAnimationFrame(){
        // Advances a per-image state machine by exactly one frame per call and draws the current
        // image through the transform filter, an optional alpha pass and then the video source.
        // Each supported type runs an enter phase, a stay phase and an exit phase, except type -1,
        // which runs a single static hold; after the last phase of a type, segmentIndex moves to
        // the next image.
        int texId = -1;
        // oragin2width (1.4) is the horizontal distance the slide-out phases travel, and full2end
        // (1.0) is the full scale and full opacity reached by zoom and fade steps.
        float oragin2width = 1.4f;
        float full2end = 1.0f;

        // Both steps are one second truncated to whole frames: 25 fps gives 25 frames, and 29.97
        // fps gives 29.
        int animDuration = (int)(1.0f * frameRate);
        int resideDuration = (int)(1.0f * frameRate);

        //是否全部渲染完成,全部完成停止录制
        if(segmentIndex > inputTextures.length - 1){
            // Once every image has had its segment, capture is stopped and -1 is returned, so
            // onDrawFrame forwards nothing for this frame.
            recorder.stopCapture();
            return -1;
        }

        // alpha stays 1 unless a fade-out phase lowers it, which is what decides whether the alpha
        // pass runs below.
        texId = inputTextures[segmentIndex];
        int animType = animationTypes.get(segmentIndex);
        float alpha = 1f;
        Bitmap bitmap = inputBitmaps.get(segmentIndex);
        //phase 0:入场, 1:停留, 2:出场
        switch (animType){
            // Type -1 shows the image flipped but otherwise untransformed for animDuration +
            // resideDuration frames, 50 at 25 fps, then moves on. setRotateM overwrites the whole
            // matrix, so no identity reset is needed first.
            case -1:
                Matrix.setRotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                frameInStep++;
                if(frameInStep >= animDuration + resideDuration){
                    phase = 0;
                    frameInStep = 0;
                    segmentIndex++;
                }
                break;

            // Type 0 zooms in from zero to full height, holds, then shrinks. Phase 0 tests with >
            // and uses frameInStep without +1, so at 25 fps it takes 26 frames with scaleY 0,
            // 0.04, up to 1.0. The hold also takes 26 frames, and phase 2 takes 25 frames with
            // scaleY from 1.0 down to 0.04.
            case 0:
                if(phase == 0){
                    // The common width factor is the bitmap aspect times the video height-to-width
                    // ratio, which keeps the image's proportions on the output frame; an 800x800
                    // bitmap on 720x1280 gives 1280 / 720, about 1.78.
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = full2end / animDuration * (frameInStep);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep > animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    // The stay phase leaves mvpMatrix as the last enter frame's matrix, so the
                    // image is held at full scale.
                    frameInStep++;
                    if(frameInStep > resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = full2end - full2end / animDuration * (frameInStep);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 1 slides in from the right at scale 0.7, grows from 0.7 to 0.8 while centered,
            // then slides out to the left at scale 0.8.
            case 1:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth * 0.7f;
                    // Using frameInStep + 1 makes the last entry frame land exactly on center: at
                    // 25 fps the offset runs from 1.296 at step 0 to 0 at step 24.
                    float translateX = 1.35f - 1.35f / animDuration * (frameInStep + 1);
                    Matrix.setIdentityM(mvpMatrix, 0);
                    // Translation is applied outermost here, so the x offset is not affected by
                    // the flip.
                    Matrix.translateM(mvpMatrix, 0, translateX, 0f, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, 0.7f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    // Grows from 0.704 at step 0 to 0.8 at step 24 at 25 fps, ending at the scale
                    // the exit phase uses.
                    float scaleY = 0.7f + 0.100000024f / animDuration * (frameInStep + 1);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth * 0.8f;
                    // The exit offset runs from -0.056 to -1.4 at 25 fps.
                    float translateX = -(oragin2width / animDuration * (frameInStep + 1));
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, translateX, 0f, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 3 enters along y from +moveY down to 0 at scale 0.7, grows to 0.8, then leaves
            // toward negative y at scale 0.8.
            case 3:
                if(phase == 0){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    // moveY scales with the bitmap aspect; for 1000x500 it is 2 * 0.5 * 0.7 + 1 =
                    // 1.7, so the entry starts at 1.632 and reaches 0 on the last step at 25 fps.
                    float moveY = (float)width / height * 0.5f * 0.7f + 1.0f;
                    float translateY = moveY - moveY / animDuration * (frameInStep + 1);
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, 0f, translateY, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.7f, 0.7f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = 0.7f + 0.100000024f / animDuration * (frameInStep + 1);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    // With the 0.8 factor a 1000x500 bitmap travels to -(2 * 0.5 * 0.8 + 1) = -1.8
                    // by the last exit step.
                    float translateY = -(((float)width / height * 0.5f * 0.8f + 1.0f) / animDuration * (frameInStep + 1));
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, 0f, translateY, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 4 mirrors type 3 vertically: it enters from -moveY up to 0 and exits toward
            // positive y.
            case 4:
                if(phase == 0){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.7f + 1.0f;
                    float translateY = moveY / animDuration * (frameInStep + 1) - moveY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, 0f, translateY, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.7f, 0.7f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = 0.7f + 0.100000024f / animDuration * (frameInStep + 1);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float translateY = (width / height * 0.5f * 0.8f + 1.0f) / animDuration * (frameInStep + 1);
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, 0f, translateY, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 5 combines the right-side slide of type 1 with the upward entry of type 4, then
            // exits toward negative x and positive y.
            case 5:
                if(phase == 0){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = (float)width / height * 0.5f * 0.7f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, 1.35f - 1.35f / animDuration * (frameInStep + 1),
                            moveY / animDuration * (frameInStep + 1) - moveY, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.7f, 0.7f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = 0.7f + 0.100000024f / animDuration * (frameInStep + 1);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.setRotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = (float)width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, -(oragin2width / animDuration * (frameInStep + 1)),
                            moveY / animDuration * (frameInStep + 1), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 13 enters diagonally from positive x and negative y while tilted 45 degrees
            // about Z, straightens during the stay phase, then exits toward negative x and
            // positive y.
            case 13:
                if(phase == 0){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, oragin2width - oragin2width / animDuration * (frameInStep + 1),
                            moveY / animDuration * (frameInStep + 1) - moveY, 0f);
                    // The Z rotation sits between the translation and the flip, so the tilt turns
                    // the scaled quad before it is moved.
                    Matrix.rotateM(mvpMatrix, 0, 45f, 0f, 0f, 1f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth * 0.8f;
                    // Straightening runs from 43.2 degrees at step 0 to 0 at step 24 at 25 fps.
                    float rotate = 45f - 45f / animDuration * (frameInStep + 1);
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, rotate, 0f, 0f, 1f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, -(oragin2width / animDuration * (frameInStep + 1)),
                            moveY / animDuration * (frameInStep + 1), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 16 enters diagonally from positive x and positive y with the same 45 degree
            // tilt, straightens, then exits toward negative x and negative y.
            case 16:
                if(phase == 0){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, oragin2width - oragin2width / animDuration * (frameInStep + 1),
                            moveY - moveY / animDuration * (frameInStep + 1), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 45f, 0f, 0f, 1f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth * 0.8f;
                    float rotate = 45f - 45f / animDuration * (frameInStep + 1);
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, rotate, 0f, 0f, 1f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, -(oragin2width / animDuration * (frameInStep + 1)),
                            -(moveY / animDuration * (frameInStep + 1)), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 18 zooms in to 0.8 of full height, holds, then slides out toward positive x by
            // 1.4.
            case 18:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    // At 25 fps scaleY runs from 1 / 25 * 1 * 0.8 = 0.032 at step 0 to 0.8 at step
                    // 24.
                    float scaleY = full2end / animDuration * (frameInStep + 1) * 0.8f;
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    // The hold keeps the previous matrix; this one tests with >=, so it lasts 25
                    // frames where type 0's lasts 26.
                    frameInStep++;
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth * 0.8f;
                    float translateX = oragin2width / animDuration * (frameInStep + 1);
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, translateX, 0f, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 21 zooms and holds like type 18, then exits toward negative x and positive y.
            case 21:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = full2end / animDuration * (frameInStep + 1) * 0.8f;
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    frameInStep++;
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, -(oragin2width / animDuration * (frameInStep + 1)),
                            moveY / animDuration * (frameInStep + 1), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 22 zooms and holds like type 18, then exits toward positive x and negative y.
            case 22:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = full2end / animDuration * (frameInStep + 1) * 0.8f;
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    frameInStep++;
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, oragin2width / animDuration * (frameInStep + 1),
                            -(moveY / animDuration * (frameInStep + 1)), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 23 zooms and holds like type 18, then exits toward positive x and positive y.
            case 23:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = full2end / animDuration * (frameInStep + 1) * 0.8f;
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    frameInStep++;
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, oragin2width / animDuration * (frameInStep + 1),
                            moveY / animDuration * (frameInStep + 1), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 24 zooms and holds like type 18, then exits toward negative x and negative y.
            case 24:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = full2end / animDuration * (frameInStep + 1) * 0.8f;
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    frameInStep++;
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, -(oragin2width / animDuration * (frameInStep + 1)),
                            -(moveY / animDuration * (frameInStep + 1)), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 25 enters from the right while turning about the Y axis, passes center, and
            // comes back to it. It then holds with a 26-frame stay and fades out while keeping its
            // final matrix.
            case 25:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth * 0.8f;
                    float duration = animDuration;
                    // The first leg uses three quarters of the step; at 25 fps that is 18.75
                    // frames, so steps 0 to 18 take the first formula and 19 to 24 the second.
                    float turnDuration = 0.75f * duration;
                    float translateX;
                    float rotate;
                    // First leg at 25 fps: x goes from 1.35 - 2.025 / 18.75, about 1.242, at step
                    // 0 to about -0.702 at step 18, while the Y rotation drops from 172.8 to 43.2
                    // degrees.
                    if(frameInStep < turnDuration){
                        translateX = -2.025f * (frameInStep + 1) / turnDuration + 1.35f;
                        rotate = 180f - 180f / duration * (frameInStep + 1);
                    }else{
                        // The second leg meets the first at -0.675 when frameInStep + 1 equals
                        // 18.75, and rises to 0.675 * 25 / 6.25 - 2.7 = 0 at step 24, so the image
                        // ends centered.
                        translateX = 0.675f * (frameInStep + 1) / (duration * 0.25f) - 2.7f;
                        rotate = 0f;
                    }
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, translateX, 0f, 0f);
                    Matrix.rotateM(mvpMatrix, 0, rotate, 0f, 1f, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    frameInStep++;
                    if(frameInStep > resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    //淡出,沿用上一帧的矩阵
                    alpha = full2end - full2end / animDuration * (frameInStep + 1);
                    // Alpha falls from 0.96 at step 0 to 0 at step 24 at 25 fps.
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 26 mirrors type 25: it enters from the left, passes center to the right,
            // returns to center, then holds and fades.
            case 26:
                if(phase == 0){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth * 0.8f;
                    float duration = animDuration;
                    float turnDuration = 0.75f * duration;
                    float translateX;
                    float rotate;
                    if(frameInStep < turnDuration){
                        // At 25 fps x runs from about -1.242 at step 0 to about 0.702 at step 18.
                        translateX = 2.025f * (frameInStep + 1) / turnDuration - 1.35f;
                        rotate = 180f - 180f / duration * (frameInStep + 1);
                    }else{
                        translateX = -0.675f * (frameInStep + 1) / (duration * 0.25f) + 2.7f;
                        rotate = 0f;
                    }
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, translateX, 0f, 0f);
                    Matrix.rotateM(mvpMatrix, 0, rotate, 0f, 1f, 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    frameInStep++;
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    //淡出,沿用上一帧的矩阵
                    alpha = full2end - full2end / animDuration * (frameInStep + 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 29 enters from negative x and positive y while spinning about Z from 172.8
            // degrees to 0, grows from 0.7 to 0.8, then exits toward positive x and negative y.
            case 29:
                if(phase == 0){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.7f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, 1.35f / animDuration * (frameInStep + 1) - 1.35f,
                            moveY - moveY / animDuration * (frameInStep + 1), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f - 180f / animDuration * (frameInStep + 1), 0f, 0f, 1f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.7f, 0.7f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = 0.7f + 0.100000024f / animDuration * (frameInStep + 1);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    // Unlike the other scaling holds, this stay phase ends on resideDuration
                    // rather than animDuration.
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, oragin2width / animDuration * (frameInStep + 1),
                            -(moveY / animDuration * (frameInStep + 1)), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // Type 30 spins in from positive x and positive y like type 29, grows, then exits
            // toward negative x and negative y.
            case 30:
                if(phase == 0){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.7f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, 1.35f - 1.35f / animDuration * (frameInStep + 1),
                            moveY - moveY / animDuration * (frameInStep + 1), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f - 180f / animDuration * (frameInStep + 1), 0f, 0f, 1f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.7f, 0.7f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else if(phase == 1){
                    float scaleX = (bitmap.getWidth() / (float)bitmap.getHeight())*(float)videoHeight / (float)videoWidth;
                    float scaleY = 0.7f + 0.100000024f / animDuration * (frameInStep + 1);
                    scaleX *= scaleY;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1);
                    frameInStep++;
                    if(frameInStep >= resideDuration){
                        phase++;
                        frameInStep = 0;
                    }
                }else{
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleX = (width / (float)height)*(float)videoHeight / (float)videoWidth;
                    float moveY = width / height * 0.5f * 0.8f + 1.0f;
                    Matrix.setIdentityM(mvpMatrix, 0);
                    Matrix.translateM(mvpMatrix, 0, -(oragin2width / animDuration * (frameInStep + 1)),
                            -(moveY / animDuration * (frameInStep + 1)), 0f);
                    Matrix.rotateM(mvpMatrix, 0, 180f, 1f, 0f, 0f);
                    Matrix.scaleM(mvpMatrix, 0, scaleX * 0.8f, 0.8f, 1);
                    frameInStep++;
                    if(frameInStep >= animDuration){
                        phase = 0;
                        frameInStep = 0;
                        segmentIndex++;
                    }
                }
                break;

            // init does not check animation type values, so an unsupported value only surfaces as
            // this exception when its segment is reached during rendering.
            default:
                throw new TDRunTimeException("TDERROR:TDShowDanceTitles,not support animation type.");
        }
        // Every branch feeds the same transform pass, with the segment's texture as input.
        transformFilter.setMVPMatrix(mvpMatrix);
        textureRenderer.swapFilter(transformFilter, false);
        texId = textureRenderer.drawFrame(texId, null);

        //判断alpha值,绘制透明动画
        if(alpha != 1.0f){
            // Only the fade-out phases of types 25 and 26 set alpha below 1, so only they take
            // this extra pass.
            alphaFilter.setAlpha(alpha);
            textureRenderer.swapFilter(alphaFilter, false);
            texId = textureRenderer.drawFrame(texId, null);
        }

        // A failed draw propagates as -1, which onDrawFrame does not forward.
        if(texId == -1){
            return texId;
        }
        //合并绘制视频
        if(videoSource == null){
            // renderFrame only calls this method in mode 1, where init always builds the video
            // source.
            return -1;
        }
        // The title texture is handed to the video source, and its drawFrame result becomes the
        // frame sent to the recorder.
        videoSource.setTextureId(texId);
        return videoSource.drawFrame();
    }

    /**
     * Supplies the fallback encoder values that init uses: 4000000 bit rate, bit rate mode 0, 25
     * fps; width and height are left at the TDVideoConfig defaults.
     */
    private TDAVConfig createDefaultConfig() {
        TDAVConfig config = new TDAVConfig();
        TDVideoConfig videoConfig = new TDVideoConfig();
        videoConfig.setBitRate(4000000);
        videoConfig.setBitRateMode(0);
        videoConfig.setFrameRate(25.0f);
        config.setVideoConfig(videoConfig);
        return config;
    }

    /**
     * Wraps the caller's config object without copying it; init later fills in missing values and
     * overwrites the bit rate mode on this same object.
     */
    @Override
    public void setVideoEncoderConfig(@NonNull TDVideoConfig config) {
        avConfig = new TDAVConfig();
        avConfig.setVideoConfig(config);
    }

    /**
     * Must be called before init in either mode, since init probes the mask path for the output
     * size and frame count.
     */
    @Override
    public void setTemplate(@NonNull String mask, String surface, @NonNull String bg) {
        this.maskVideoPath = mask;
        this.frontVideoPath = surface;
        this.backgroundImagePath = bg;

        // A null or empty surface path makes the mask video serve as the front video too.
        if(surface == null || surface.equals("")){
            this.frontVideoPath = maskVideoPath;
        }
    }

    /**
     * The list and its bitmaps are recycled and cleared by destroy, so pass copies if they are
     * needed afterwards.
     */
    @Override
    public void setInputBitmapList(@NonNull ArrayList<Bitmap> paths) {
        this.inputBitmaps = paths;
    }

    /**
     * init converts these entries to frame indices in place using the settled frame rate.
     */
    @Override
    public void setTimeRangeList(@NonNull ArrayList<TDTimeRange> timeRanges) {
        this.timeRanges = timeRanges;
    }

    @Override
    public void setImageCenterList(@NonNull ArrayList<TDPoint3f> centerPoints) {
        this.centerPoints = centerPoints;
    }

    /**
     * One value per bitmap; each must match a case in renderAnimationFrame.
     */
    @Override
    public void setAnimationTypeList(@NonNull ArrayList<Integer> animations) {
        this.animationTypes = animations;
    }

    @Override
    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    @Override
    public void setDstVideoPath(@NonNull String path) {
        this.dstVideoPath = path;
    }

    /**
     * Has effect only after init has created the recorder, and overrides the total init derived
     * from the last time range.
     */
    @Override
    public void setTotalFrameCount(int frame) {
        if(recorder != null){
            recorder.setTotalFrames(frame);
        }
    }

    /**
     * Returns 0 before init.
     */
    @Override
    public int getTotalFrameCount() {
        if (recorder != null){
            return recorder.getTotalFrames();
        }
        return 0;
    }

    /**
     * Requires a successful init; progress, completion and errors then arrive through the listener
     * callbacks.
     */
    @Override
    public void execute() {

        // check params and state
        if (!initialized) {
            notifyFailed("exexute failed, please init first.");
            return;
        }

        recorder.startCapture();
    }

    /**
     * Does nothing unless initialized. The recorder is released first, then the filters and
     * renderer textures, then the GL textures and the caller's bitmaps and lists. Inputs and paths
     * are reset so they must be set again before the next init, while the listener and the encoder
     * config are kept.
     */
    @Override
    public void destroy() {
        if (!initialized) {
            return;
        }
        if(recorder != null){
            recorder.release();
        }

        if(prevFilter != null){
            prevFilter.release();
        }

        if(transformFilter != null){
            transformFilter.release();
        }

        if(tempFilter != null){
            tempFilter.release();
        }

        if(videoSource != null){
            videoSource.release();
        }

        if(alphaFilter != null){
            alphaFilter.release();
        }

        if(textureRenderer != null){
            textureRenderer.releaseTexture();
        }

        //delete textures list
        releaseTextures();
        //delete input bitmap list
        releaseInputs();

        // Resets inputs and animation cursors so a later init starts from segment 0, phase 0, step
        // 0.
        effectType = -1;
        maskVideoPath = null;
        frontVideoPath = null;
        backgroundImagePath = null;
        dstVideoPath = null;

        videoWidth = 0;
        videoHeight = 0;
        frameRate = 0;
        mvpMatrix = null;

        segmentIndex = 0;
        phase = 0;
        frameInStep = 0;

        // The destroy event is sent before the flag is cleared.
        notifyDestroy();
        initialized = false;
    }

    /**
     * Optional; can be replaced at any time, and later events go to the new listener.
     */
    @Override
    public void setListener(ShowDanceTitlesListener onShowDanceTitlesListener) {
        this.listener = onShowDanceTitlesListener;
    }

    /**
     * Each notify helper skips the call when no listener is set and tags the message with the
     * component name.
     */
    private void notifyInit(){
        if (listener != null) {
            listener.onInit("TDShowDanceTitles: init success.");
        }
    }

    private void notifyProgress(float progress, String msg) {
        if (listener != null) {
            listener.onProgress(progress, "TDShowDanceTitles: " + msg);
        }
    }

    private void notifyComplete(String msg) {
        if (listener != null) {
            listener.onComplete("TDShowDanceTitles: " + msg);
        }
    }

    private void notifyDestroy() {
        if (listener != null) {
            listener.onDestroy("TDShowDanceTitles: destroy success.");
        }
    }

    /**
     * Reports both validation failures from init and execute and errors forwarded from the
     * recorder.
     */
    private void notifyFailed(String msg) {
        if (listener != null) {
            listener.onFailed("TDShowDanceTitles: " + msg);
        }
    }

    /**
     * Deletes the background texture and the input textures through GLES20 and resets their ids,
     * so a later loadTextures uploads them again.
     */
    private void releaseTextures(){
        if(bgTexture != -1){
            int[] temp = new int[1];
            temp[0] = bgTexture;
            GLES20.glDeleteTextures(temp.length, temp, 0);
            bgTexture = -1;
        }

        if(inputTextures != null){
            GLES20.glDeleteTextures(inputTextures.length, inputTextures, 0);
            inputTextures = null;
        }
    }

    /**
     * Recycles every still-live bitmap and clears each list, which are the caller's own objects,
     * then drops the references.
     */
    private void releaseInputs(){
        if(inputBitmaps != null){
            for(Bitmap bitmap : inputBitmaps){
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            inputBitmaps.clear();
            inputBitmaps = null;
        }

        if(timeRanges != null){
            timeRanges.clear();
            timeRanges = null;
        }

        if(animationTypes != null){
            animationTypes.clear();
            animationTypes = null;
        }

        if(centerPoints != null){
            centerPoints.clear();
            centerPoints = null;
        }
    }
}
