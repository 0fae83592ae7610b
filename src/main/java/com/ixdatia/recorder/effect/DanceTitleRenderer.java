/*
 * Renders an image-title effect frame by frame on an OpenGL ES 2.0 thread, mixing a list of still
 * images with template video through a chain of filters. Callers configure it with the fluent
 * setters and call init, which checks the inputs, decodes the bitmaps and reads frame rate, size
 * and length from the template video. They then call resume and onDrawFrame once per frame;
 * surface setup and texture upload run lazily on the first drawn frame. Effect type 0 places each
 * image at a fixed point on a background image inside its time range and passes the result through
 * a VideoMaskFilter fed with two videos, while effect type 1 plays per-image enter, hold and leave
 * animations and hands each frame to a VideoFilter. The shared matrix, the filter chain and the
 * frame counter carry state between frames; pause frees GL resources but keeps the bitmaps, and
 * release frees everything and returns the object to its unconfigured state.
 */
package com.ixdatia.recorder.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.ShowDanceTitlesDisplayListener;
import com.ixdatia.recorder.api.TDFilterListener;
import com.ixdatia.recorder.api.TDIShowDanceTitlesDisplay;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDPoint3f;
import com.ixdatia.recorder.entry.TDTimeRange;
import com.ixdatia.recorder.filter.AlphaFilter;
import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.TextureFilter;
import com.ixdatia.recorder.filter.TransformFilter;
import com.ixdatia.recorder.filter.VideoFilter;
import com.ixdatia.recorder.filter.VideoMaskFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class DanceTitleRenderer implements TDIShowDanceTitlesDisplay {
    private static final String TAG = "f";
    /**
     * Every render pass below is a swapFilter call choosing the chain's filter, followed by a
     * drawFrame call with an input texture; the int it returns is used as the next texture id. The
     * chain is built around transformFilter.
     */
    private FilterRenderer filterChain;
    private TransformFilter transformFilter;
    /**
     * Both take an overlay texture through setOverlayTexture and a base texture through drawFrame.
     * bufferA composites the placed image onto the background in drawStaticEffect, and bufferB
     * composites onto the masked video in onDrawFrame.
     */
    private TextureFilter bufferA, bufferB;
    private VideoMaskFilter maskFilter;
    private VideoFilter videoFilter;
    private AlphaFilter alphaFilter;

    /**
     * A 4x4 matrix in the column-major layout of android.opengl.Matrix, shared by every pass that
     * uses transformFilter. It keeps its value between frames, so any phase that does not rewrite
     * it reuses what an earlier frame left there.
     */
    private float[] matrix;
    /**
     * Template video size read in init; used to correct image aspect ratios and passed to the
     * filter chain in onSurfaceChanged.
     */
    private int videoWidth, videoHeight;
    /**
     * Frames per second of the template video. seekTo and onDrawFrame use it to convert between
     * milliseconds and frame indices, and drawAnimationFrame uses it to set the phase length.
     */
    private float frameRate;

    /**
     * Decoded images, index-aligned with imagePaths and animationTypes and, for effect type 0,
     * with timeRanges and imageCenters. They are kept across pause so the textures can be rebuilt.
     */
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<String> imagePaths;
    private ArrayList<TDTimeRange> timeRanges;
    private ArrayList<TDPoint3f> imageCenters;
    private ArrayList<Integer> animationTypes;
    /**
     * GL texture ids, one per bitmap at the same index, created in uploadBitmaps and deleted in
     * deleteTextures; null while no textures exist.
     */
    private int[] textures;
    /**
     * -1 means no background texture is loaded. uploadBitmaps loads one only while this holds -1,
     * and deleteTextures sets it back to -1.
     */
    private int backgroundTexture;
    /**
     * Only 0 and 1 pass init; -1 means unset.
     */
    private int effectType;
    private float zValue;
    private String maskVideoPath, frontVideoPath, backgroundPath;
    /**
     * Frame count at which onDrawFrame stops producing output. init first sets it from the video's
     * frame count, and uploadBitmaps replaces it with the end frame of the last time range when a
     * time range list exists.
     */
    private int totalFrames;
    /**
     * Next frame to draw. It is volatile because seekTo can set it while onDrawFrame advances it
     * by one per drawn frame.
     */
    private volatile int currentFrame;
    private int counter;
    /**
     * Length in milliseconds reported by getDuration, set the same two ways as totalFrames.
     */
    private float durationMs;
    /**
     * initialized gates every public entry point. paused starts true, so nothing is drawn until
     * resume. needsSetup becomes true once ensureSetup has run the surface setup; init and pause
     * set it back to false, so the setup runs again on the next drawn frame.
     */
    private boolean initialized = false;
    private boolean paused = true;
    private boolean needsSetup = false;
    private ShowDanceTitlesDisplayListener listener;

    /**
     * Starts with effectType -1, so init fails until setEffectType chooses 0 or 1, and with no
     * background texture.
     */
    public DanceTitleRenderer() {
        this.backgroundTexture = -1;
        this.effectType = -1;
        this.zValue = 0.0F;
        this.currentFrame = 0;
        this.counter = 0;
        this.totalFrames = 0;
        this.durationMs = 0.0F;
    }

    /**
     * Checks in order and reports the first problem through notifyFailed, returning this without
     * changes. The checks are: not already initialized, effect type 0 or 1, at least two image
     * paths, and an animation type list at least as long as the path list. For effect type 0 it
     * also needs the three template paths, plus time range and center lists of at least two
     * entries whose sizes equal the animation list's size. Every path returns this to keep the
     * fluent style, so callers learn of failure only through the listener.
     */
    public TDIShowDanceTitlesDisplay init() {
        if (this.initialized) {
            this.notifyFailed("init failed, already init.");
            return this;
        } else if (this.effectType != 1 && this.effectType != 0) {
            this.notifyFailed("init failed, invalid effect type.");
            return this;
        } else if (this.imagePaths != null && this.imagePaths.size() >= 2) {
            if (this.animationTypes == null || this.animationTypes.size() < 2 || this.animationTypes.size() < this.imagePaths.size()) {
                this.notifyFailed("init failed, input animation effect type list error.");
                return this;
            }

            if (this.effectType == 0) {
                if (TextUtils.isEmpty(this.maskVideoPath)) {
                    this.notifyFailed("init failed, mask video path is null.");
                    return this;
                }

                if (TextUtils.isEmpty(this.frontVideoPath)) {
                    this.notifyFailed("init failed, front video path is null.");
                    return this;
                }

                if (TextUtils.isEmpty(this.backgroundPath)) {
                    this.notifyFailed("init failed, background image path is null.");
                    return this;
                }

                if (this.timeRanges == null || this.timeRanges.size() < 2) {
                    this.notifyFailed("init failed, input time range list error.");
                    return this;
                }

                if (this.imageCenters == null || this.imageCenters.size() < 2) {
                    this.notifyFailed("init failed, input image center point list error.");
                    return this;
                }

                if (this.timeRanges.size() != this.imageCenters.size() || this.timeRanges.size() != this.animationTypes.size()) {
                    this.notifyFailed("init failed, input image info list not match.");
                    return this;
                }
            }

            // Each init starts from an empty bitmap list.
            this.bitmaps = new ArrayList<>();
            // A failed image is reported and stops init, so bitmaps keeps the same indices as the
            // other lists.
            for(int i = 0; i < this.imagePaths.size(); ++i) {
                // Each image is decoded with the bounds 1080 by 1080 passed to the loader. A null
                // or recycled result counts as a load failure.
                Bitmap bitmap = FileUtils.decodeSampledBitmapFromFile(this.imagePaths.get(i), 1080, 1080);
                if (bitmap != null && !bitmap.isRecycled()) {
                    this.bitmaps.add(bitmap);
                } else {
                    this.notifyFailed("init failed, can not load input image,paths[" + i + "]=" + this.imagePaths.get(i));
                    return this;
                }
            }

            if (this.bitmaps.size() < 1) {
                this.notifyFailed("init failed, input image path list is invalid.");
                return this;
            }

            // No textures are created here; uploadBitmaps creates them on the first drawn frame.
            this.bufferA = new TextureFilter();
            this.bufferB = new TextureFilter();
            this.transformFilter = new TransformFilter();
            this.alphaFilter = new AlphaFilter(0.0F);
            this.filterChain = new FilterRenderer(this.transformFilter);
            this.matrix = new float[16];

            // Effect type 0 gives both template videos to the mask filter and forwards its
            // failures to this renderer's listener. Effect type 1 plays maskVideoPath alone
            // through a VideoFilter.
            if (this.effectType == 0) {
                this.maskFilter = new VideoMaskFilter();
                this.maskFilter.setMaskVideoPath(this.maskVideoPath);
                this.maskFilter.setFrontVideoPath(this.frontVideoPath);
                this.maskFilter.setFilterListener(new TDFilterListener() {
                    @Override
                    public void onInit(BaseFilter filter, String msg) {
                        Log.i(TAG, "onInit: mMaskFilter");
                    }

                    @Override
                    public void onComplete(BaseFilter filter, String msg) {
                        Log.i(TAG, "onComplete: mMaskFilter");
                    }

                    @Override
                    public void onFailed(BaseFilter filter, String msg) {
                        notifyFailed(msg);
                    }

                    @Override
                    public void onDestroy(BaseFilter filter, String msg) {
                    }
                });
            } else if (this.effectType == 1) {
                this.videoFilter = new VideoFilter(1);
                // For effect type 1, frontVideoPath is not used anywhere in this class.
                this.videoFilter.setVideoPath(this.maskVideoPath);
            }

            // Both effect types read size, frame count, frame rate and duration from
            // maskVideoPath. vDuration is multiplied by 1000, so a vDuration of 12.5 gives
            // durationMs 12500.
            TDMediaInfo videoMediaInfo = new TDMediaInfo(this.maskVideoPath);
            videoMediaInfo.prepare();
            this.videoWidth = videoMediaInfo.vWidth;
            this.videoHeight = videoMediaInfo.vHeight;
            this.totalFrames = videoMediaInfo.vTotalFrames;
            this.frameRate = videoMediaInfo.vFrameRate;
            this.durationMs = videoMediaInfo.vDuration * 1000.0F;

            // Time ranges are converted to frame indices here, before any frame is drawn, because
            // drawStaticEffect and onDrawFrame compare startFrame and endFrame with the frame
            // counter.
            if (this.timeRanges != null) {
                Iterator iterator = this.timeRanges.iterator();

                while(iterator.hasNext()) {
                    TDTimeRange tr = (TDTimeRange)iterator.next();
                    tr.convertToFrameIdx(this.frameRate);
                }
            }

            // With needsSetup false, the first onDrawFrame call runs the surface setup.
            this.needsSetup = false;
            this.initialized = true;
            this.notifyInit("init success.");
            return this;
        } else {
            this.notifyFailed("init failed, input bitmap list error.");
            return this;
        }
    }

    /**
     * Creates one GL texture per decoded bitmap, so it must run on the thread that owns the GL
     * context; onSurfaceCreated calls it. When a time range list exists, the entry at index size -
     * 1 sets totalFrames and durationMs, so that list must be at least as long as the bitmap list.
     * For example, an endTime of 6.0 gives 6000 ms.
     */
    private void uploadBitmaps() {
        int size = this.bitmaps.size();
        this.textures = new int[size];

        for(int i = 0; i < size; ++i) {
            this.textures[i] = OpenGLUtils.loadTexture2(this.bitmaps.get(i), -1, false);
        }

        if (this.timeRanges != null) {
            this.totalFrames = this.timeRanges.get(size - 1).endFrame;
            this.durationMs = this.timeRanges.get(size - 1).endTime * 1000.0F;
        }

        // The background image is uploaded once per texture lifetime. After deleteTextures resets
        // backgroundTexture to -1, it is loaded again from backgroundPath.
        if (!TextUtils.isEmpty(this.backgroundPath) && this.backgroundTexture == -1) {
            this.backgroundTexture = OpenGLUtils.loadTexture2(FileUtils.loadImageByPath(this.backgroundPath), -1, true);
        }
    }

    /**
     * Runs onSurfaceCreated and then onSurfaceChanged, at most once between resets of needsSetup.
     * Creation comes first because it prepares the chain and uploads the textures before the chain
     * is sized.
     */
    private void ensureSetup() {
        if (!this.needsSetup) {
            this.onSurfaceCreated();
            this.onSurfaceChanged();
            this.needsSetup = true;
        }
    }

    /**
     * Initializes the VideoFilter for effect type 1, prepares the filter chain and uploads
     * textures. Before a successful init it reports failure through the listener instead of
     * throwing.
     */
    public void onSurfaceCreated() {
        if (!this.initialized) {
            this.notifyFailed("onSurfaceCreated failed, please call init first!");
        } else {
            if (this.effectType == 1) {
                this.videoFilter.init();
            }

            this.filterChain.onSurfaceCreated();
            this.uploadBitmaps();
        }
    }

    /**
     * Passes the template video's dimensions, not a size supplied by the caller, so every pass
     * renders at video resolution.
     */
    public void onSurfaceChanged() {
        if (!this.initialized) {
            this.notifyFailed("onSurfaceChanged failed, please call init first!");
        } else {
            this.filterChain.onSurfaceChanged(this.videoWidth, this.videoHeight);
        }
    }

    /**
     * Returns -1 without drawing when not initialized, paused, or at or past totalFrames.
     * Otherwise it renders currentFrame, advances the counter by one and returns the final texture
     * id. The gl argument is not used; all drawing goes through GLES20 and the filters.
     */
    public int onDrawFrame(GL10 gl) {
        if (!this.initialized) {
            this.notifyFailed("onDrawFrame failed, please call init first!");
            return -1;
        } else if (this.paused) {
            return -1;
        } else if (this.currentFrame >= this.totalFrames) {
            return -1;
        } else {
            // Setup is deferred to this point so it runs on the GL thread during the first drawn
            // frame after init or pause.
            this.ensureSetup();
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // For effect type 0 this is the placed image over the background, which becomes the
            // input of the mask pass. For type 1 it is the animated image already rendered by the
            // VideoFilter.
            int outputTex = this.renderFrame(this.currentFrame);
            int effectTex;
            int videoTex;
            int index;
            int i;
            if (this.effectType == 0) {
                // The mask videos follow the frame counter, not a clock: at 30 frames per second,
                // frame 45 maps to 1500 ms.
                long videoElapsed = (long)((float)this.currentFrame * 1000.0F / this.frameRate);
                this.maskFilter.setPresentationTime(videoElapsed);
                this.filterChain.swapFilter(this.maskFilter, false);
                // The presentation time must be set before this draw, because the mask pass reads
                // it when it renders the static-effect output.
                videoTex = this.filterChain.drawFrame(outputTex, null);

                effectTex = -1;
                index = -1;

                // Finds the first time range that holds the current frame; the end frame is
                // exclusive. With ranges 0..30 and 30..60, frame 30 picks index 1. If no range
                // matches, index stays -1 and the else branch below runs.
                for(i = 0; i < this.timeRanges.size(); ++i) {
                    if (this.currentFrame >= this.timeRanges.get(i).startFrame && this.currentFrame < this.timeRanges.get(i).endFrame) {
                        effectTex = this.textures[i];
                        index = i;
                        break;
                    }
                }

                // Inside the first range the image texture itself is used, because
                // drawStaticEffect returns only the background for index 0.
                if (index == 0) {
                    // The first image is drawn flipped and blended over the masked video; the frame counter then advances
                    Matrix.setIdentityM(this.matrix, 0);
                    Matrix.setRotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                    this.transformFilter.setMatrix(this.matrix);
                    this.filterChain.swapFilter(this.transformFilter, false);
                    effectTex = this.filterChain.drawFrame(effectTex, null);
                    // The flipped texture is the overlay, and the masked video from the mask pass
                    // is the base.
                    this.bufferB.setOverlayTexture(effectTex);
                    this.filterChain.swapFilter(this.bufferB, false);
                    outputTex = this.filterChain.drawFrame(videoTex, null);
                } else {
                    // Outside the first range, the masked video itself is flipped and overlaid on
                    // the unflipped masked video through bufferB.
                    Matrix.setIdentityM(this.matrix, 0);
                    Matrix.setRotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                    this.transformFilter.setMatrix(this.matrix);
                    this.filterChain.swapFilter(this.transformFilter, false);
                    effectTex = this.filterChain.drawFrame(videoTex, null);
                    this.bufferB.setOverlayTexture(effectTex);
                    this.filterChain.swapFilter(this.bufferB, false);
                    outputTex = this.filterChain.drawFrame(videoTex, null);
                }
            } else if (this.effectType == 1) {
                // For effect type 1, the output of drawAnimationFrame is drawn again with the
                // VideoFilter as the chain's filter.
                this.filterChain.swapFilter(this.videoFilter, false);
                outputTex = this.filterChain.drawFrame(outputTex, null);
            }

            // The counter advances only on drawn frames, so paused or finished calls keep the
            // position.
            ++this.currentFrame;
            return outputTex;
        }
    }

    /**
     * Chooses the drawing path from effectType; any other value gives -1, though init accepts only
     * 0 and 1.
     */
    private int renderFrame(int frameIdx) {
        if (this.effectType == 0) {
            return this.drawStaticEffect(frameIdx);
        } else {
            return this.effectType == 1 ? this.drawAnimationFrame(frameIdx) : -1;
        }
    }

    /**
     * Finds the time range holding frameIdx. For index 1 and above, it draws that image scaled and
     * placed at its center point, then composites it onto the background through bufferA. For
     * index 0, for no match, or for a match beyond the texture array, it returns the background
     * texture as is, which is -1 if none was loaded. If the transform pass yields -1, it returns
     * -1 at once.
     */
    private int drawStaticEffect(int frameIdx) {
        int texIdx = -1;
        int textureId = -1;
        TDTimeRange timeRange = null;
        TDPoint3f imageCenter = null;
        Bitmap bitmap = null;

        for(int i = 0; i < this.timeRanges.size(); ++i) {
            if (frameIdx >= this.timeRanges.get(i).startFrame && frameIdx < this.timeRanges.get(i).endFrame && i < this.textures.length) {
                texIdx = i;
                textureId = this.textures[i];
                timeRange = this.timeRanges.get(i);
                imageCenter = this.imageCenters.get(i);
                bitmap = this.bitmaps.get(i);
                break;
            }
        }

        float scaleX;
        int outputTex;
        if (texIdx < 1) {
            outputTex = this.backgroundTexture;
        } else {
            // Maps the center point from pixels to a fraction of the video size, measured from the
            // middle. With videoWidth 720, x 540 gives (540 - 360) / 720 = 0.25.
            float centerX = (imageCenter.x - (float)(this.videoWidth / 2)) / (float)this.videoWidth;
            float centerY = (imageCenter.y - (float)(this.videoHeight / 2)) / (float)this.videoHeight;
            // The image grows linearly from 0.7 toward 0.8 over its range. For range 0..30 at
            // frame 15, 0.100000024 / 30 * 15 + 0.7 = 0.75.
            float scaleY = 0.100000024F / (float)(timeRange.endFrame - timeRange.startFrame) * (float)(frameIdx - timeRange.startFrame) + 0.7F;
            // Keeps the bitmap's aspect ratio on a non-square output. A 1080x1080 bitmap on
            // 720x1280 video at scaleY 0.75 gives 1 * 1280 / 720 * 0.75 ≈ 1.333.
            scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight();
            scaleX = scaleX * (float)this.videoHeight / (float)this.videoWidth * scaleY;
            // android.opengl.Matrix post-multiplies, so the result is rotate * translate * scale.
            // Vertices are scaled, then moved by the center offset, then flipped about the X axis,
            // which also negates the y offset.
            Matrix.setIdentityM(this.matrix, 0);
            Matrix.setRotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
            Matrix.translateM(this.matrix, 0, centerX, centerY, 0.0F);
            Matrix.scaleM(this.matrix, 0, scaleX, scaleY * 1.0F, 1.0F);
            this.transformFilter.setMatrix(this.matrix);
            this.filterChain.swapFilter(this.transformFilter, false);
            outputTex = this.filterChain.drawFrame(textureId, null);
            if (outputTex == -1) {
                return outputTex;
            }

            // Without a background texture, the transformed image alone is returned.
            if (this.backgroundTexture != -1) {
                this.bufferA.setOverlayTexture(outputTex);
                this.filterChain.swapFilter(this.bufferA, false);
                outputTex = this.filterChain.drawFrame(this.backgroundTexture, null);
            }
        }

        return outputTex;
    }

    /**
     * Splits the timeline by phaseFrames = (int) frameRate. Image 0 takes the first 2 *
     * phaseFrames frames, all with switchPoint 0 and frameIdx unchanged; each later image takes 3
     * * phaseFrames. At 30 fps, frame 100 gives base 40, imageIndex 1 and inner frame 40, which is
     * hold frame 10; frame 130 is leaving frame 10, and frame 150 starts image 2. The animation
     * type sets the shared matrix and possibly alpha. The image then goes through transformFilter,
     * through alphaFilter when alpha is not 1, and then through the VideoFilter.
     */
    private int drawAnimationFrame(int frameIdx) {
        int phaseFrames = (int)(this.frameRate * 1.0F);
        int holdFrames = (int)(this.frameRate * 1.0F);
        int firstImageFrames = phaseFrames + holdFrames;
        int totalFramesPerImage = phaseFrames * 2 + holdFrames;
        // switchPoint: 0 = entering, 1 = holding, 2 = leaving; frameIdx becomes the frame inside that phase
        int switchPoint;
        int imageIndex;
        if (frameIdx < firstImageFrames) {
            switchPoint = 0;
            imageIndex = 0;
        } else {
            // base counts the frames after image 0's share. Each later image owns
            // totalFramesPerImage frames, so the quotient plus one is its index and the remainder
            // is its position.
            int base = frameIdx - firstImageFrames;
            imageIndex = base / totalFramesPerImage + 1;
            frameIdx = base % totalFramesPerImage;
            // The bound is exclusive, so entering covers frameIdx 0..phaseFrames - 1 and hold
            // starts at frameIdx 0 after the subtraction.
            if (frameIdx < phaseFrames) {
                switchPoint = 0;
            } else if (frameIdx < firstImageFrames) {
                frameIdx -= phaseFrames;
                switchPoint = 1;
            } else {
                frameIdx -= firstImageFrames;
                switchPoint = 2;
            }
        }

        // Frames past the last image return -1 instead of reading beyond the texture array.
        if (imageIndex > this.textures.length - 1) {
            return -1;
        } else {
            int textureId = this.textures[imageIndex];
            int animationType = this.animationTypes.get(imageIndex);
            Bitmap bitmap = this.bitmaps.get(imageIndex);
            // alpha stays 1 except in the leaving phase of types 25 and 26, which fade out instead
            // of moving.
            float alpha = 1.0F;
            int outputTex;
            // A phase without its own branch in a case leaves the matrix as an earlier frame set
            // it. For example, type 0 keeps its last entering matrix through the hold phase.
            switch(animationType) {
                // Type -1 replaces the matrix with a plain 180-degree flip about X in every phase,
                // with no motion.
                case -1:
                    Matrix.setRotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                    break;
                // Type 0 zooms from nothing to full height while entering, with scale = frameIdx /
                // phaseFrames (0 on the first frame), and shrinks back to nothing while leaving.
                case 0:
                    if (switchPoint == 0) {
                        // The ratio aspect * videoHeight / videoWidth appears in every case below,
                        // so that a quad scaled by it keeps the bitmap's proportions on the video
                        // frame.
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth;
                        float scale = 1.0F / (float)phaseFrames * (float)frameIdx;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * scale, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth;
                        float scale = 1.0F - 1.0F / (float)phaseFrames * (float)frameIdx;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * scale, scale * 1.0F, 1.0F);
                    }
                    break;
                // Type 1 slides in along x at 0.7 scale. With phaseFrames 30, x starts at 1.35 -
                // 1.35 / 30 * 1 = 1.305 and reaches 0 on the last entering frame. The hold grows
                // it from 0.7 toward 0.8, and leaving slides it to x = -1.4 at scale 0.8.
                case 1:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * 0.7F;
                        Matrix.setIdentityM(this.matrix, 0);
                        // Here translateM comes before rotateM, so the offset is applied after the
                        // flip and keeps its sign, unlike in drawStaticEffect.
                        Matrix.translateM(this.matrix, 0, 1.35F - 1.35F / (float)phaseFrames * (float)(frameIdx + 1), 0.0F, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, 0.7F, 1.0F);
                    } else if (switchPoint == 1) {
                        // Uses frameIdx + 1, so the hold ends at exactly 0.8 on its last frame,
                        // matching the leaving scale.
                        float scale = 0.100000024F / (float)phaseFrames * (float)(frameIdx + 1) + 0.7F;
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * scale;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, -(1.4F / (float)phaseFrames * (float)(frameIdx + 1)), 0.0F, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, 0.8F, 1.0F);
                    }
                    break;
                // Type 3 starts at a negative y offset and rises to 0 at 0.7 scale, then leaves
                // toward positive y at 0.8. offsetY is the travel distance: a 1080x720 image gives
                // 1.5 * 0.5 * 0.7 + 1 = 1.525, so the first entering frame at phaseFrames 30 sits
                // at 1.525 / 30 - 1.525 ≈ -1.474.
                case 3:
                    if (switchPoint == 0) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float offsetY = (float)width / (float)height * 0.5F * 0.7F + 1.0F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 0.0F, offsetY / (float)phaseFrames * (float)(frameIdx + 1) - offsetY, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.7F, 0.7F, 1.0F);
                    } else if (switchPoint == 1) {
                        float scale = 0.100000024F / (float)phaseFrames * (float)(frameIdx + 1) + 0.7F;
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * scale;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)width / (float)height;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 0.0F, (ratio * 0.5F * 0.8F + 1.0F) / (float)phaseFrames * (float)(frameIdx + 1), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // Type 4 mirrors type 3 in y. It enters from a positive y offset down to 0 and
                // leaves toward negative y, with the same 0.7 entering, growing hold and 0.8
                // leaving scales.
                case 4:
                    if (switchPoint == 0) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float offsetY = (float)(width / height) * 0.5F * 0.7F + 1.0F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 0.0F, offsetY - offsetY / (float)phaseFrames * (float)(frameIdx + 1), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.7F, 0.7F, 1.0F);
                    } else if (switchPoint == 1) {
                        float scale = 0.100000024F / (float)phaseFrames * (float)(frameIdx + 1) + 0.7F;
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * scale;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 0.0F, -((ratio * 0.5F * 0.8F + 1.0F) / (float)phaseFrames * (float)(frameIdx + 1)), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // Type 5 combines the motions of types 1 and 3. It enters diagonally from positive
                // x and negative y to the center and leaves toward negative x and positive y.
                case 5:
                    if (switchPoint == 0) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float offsetY = (float)width / (float)height * 0.5F * 0.7F + 1.0F;
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.35F - 1.35F / frames * progress, offsetY / frames * progress - offsetY, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.7F, 0.7F, 1.0F);
                    } else if (switchPoint == 1) {
                        float scale = 0.100000024F / (float)phaseFrames * (float)(frameIdx + 1) + 0.7F;
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * scale;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.setRotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)width / (float)height;
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, -(1.4F / frames * progress), (ratio * 0.5F * 0.8F + 1.0F) / frames * progress, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // Type 13 enters along x from 1.4 and along y from a negative offset, tilted 45
                // degrees about Z. The hold turns the tilt back to 0 (45 - 45 * (frameIdx + 1) /
                // phaseFrames reaches 0 on the last hold frame) at a fixed 0.8 scale. It leaves
                // toward negative x and positive y.
                case 13:
                    if (switchPoint == 0) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float offsetY = (float)(width / height) * 0.5F * 0.8F + 1.0F;
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.4F - 1.4F / frames * progress, offsetY / frames * progress - offsetY, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 45.0F, 0.0F, 0.0F, 1.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    } else if (switchPoint == 1) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 45.0F - 45.0F / (float)phaseFrames * (float)(frameIdx + 1), 0.0F, 0.0F, 1.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, 0.8F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, -(1.4F / frames * progress), (ratio * 0.5F * 0.8F + 1.0F) / frames * progress, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // Type 16 is type 13 entering from a positive y offset instead; it leaves toward
                // negative x and negative y.
                case 16:
                    if (switchPoint == 0) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float offsetY = (float)(width / height) * 0.5F * 0.8F + 1.0F;
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.4F - 1.4F / frames * progress, offsetY - offsetY / frames * progress, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 45.0F, 0.0F, 0.0F, 1.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    } else if (switchPoint == 1) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 45.0F - 45.0F / (float)phaseFrames * (float)(frameIdx + 1), 0.0F, 0.0F, 1.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, 0.8F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, -(1.4F / frames * progress), -((ratio * 0.5F * 0.8F + 1.0F) / frames * progress), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // Type 18 zooms in to 0.8 while entering; at 30 fps, entering frame 14 gives 0.8 *
                // 15 / 30 = 0.4. It keeps its last entering matrix through the hold and slides
                // toward positive x while leaving.
                case 18:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth;
                        float scale = 1.0F / (float)phaseFrames * (float)(frameIdx + 1) * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * scale, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.4F / (float)phaseFrames * (float)(frameIdx + 1), 0.0F, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, 0.8F, 1.0F);
                    }
                    break;
                // Types 21 to 24 share type 18's zoom-in and differ only in where they leave. Type
                // 21 leaves toward negative x and positive y, 22 toward positive x and negative y,
                // 23 toward positive x and positive y, and 24 toward negative x and negative y.
                case 21:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth;
                        float scale = 1.0F / (float)phaseFrames * (float)(frameIdx + 1) * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * scale, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, -(1.4F / frames * progress), (ratio * 0.5F * 0.8F + 1.0F) / frames * progress, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                case 22:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth;
                        float scale = 1.0F / (float)phaseFrames * (float)(frameIdx + 1) * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * scale, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.4F / frames * progress, -((ratio * 0.5F * 0.8F + 1.0F) / frames * progress), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                case 23:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth;
                        float scale = 1.0F / (float)phaseFrames * (float)(frameIdx + 1) * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * scale, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.4F / frames * progress, (ratio * 0.5F * 0.8F + 1.0F) / frames * progress, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                case 24:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth;
                        float scale = 1.0F / (float)phaseFrames * (float)(frameIdx + 1) * 0.8F;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * scale, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, -(1.4F / frames * progress), -((ratio * 0.5F * 0.8F + 1.0F) / frames * progress), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // Type 25 swings in while turning about the Y axis. In the first three quarters of
                // the entering phase, x moves from 1.35 past the center and the turn angle falls
                // from 180; in the last quarter the angle jumps to 0 and x returns to 0. With
                // phaseFrames 40, turnFrames is 30: frame 29 gives x -0.675 at 45 degrees, frame
                // 30 gives 0.675 * 31 / 10 - 2.7 = -0.6075 at 0 degrees, and frame 39 gives
                // exactly 0.
                case 25:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * 0.8F;
                        float frames = (float)phaseFrames;
                        float turnFrames = 0.75F * frames;
                        float offsetX;
                        float rot;
                        if ((float)frameIdx < turnFrames) {
                            float progress = (float)(frameIdx + 1);
                            offsetX = -2.025F * progress / turnFrames + 1.35F;
                            rot = 180.0F - 180.0F / frames * progress;
                        } else {
                            offsetX = 0.675F * (float)(frameIdx + 1) / (frames * 0.25F) - 2.7F;
                            rot = 0.0F;
                        }

                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, offsetX, 0.0F, 0.0F);
                        Matrix.rotateM(this.matrix, 0, rot, 0.0F, 1.0F, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, 0.8F, 1.0F);
                    } else if (switchPoint == 2) {
                        // Leaving keeps the last matrix and lowers alpha by 1 / phaseFrames per
                        // frame, reaching 0 on the last leaving frame; at 30 fps, leaving frame 14
                        // gives 0.5.
                        alpha = 1.0F - 1.0F / (float)phaseFrames * (float)(frameIdx + 1);
                    }
                    break;
                // Type 26 mirrors type 25 in x. It starts at -1.35, overshoots to 0.675 and
                // returns to 0, then fades out the same way.
                case 26:
                    if (switchPoint == 0) {
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * 0.8F;
                        float frames = (float)phaseFrames;
                        float turnFrames = 0.75F * frames;
                        float offsetX;
                        float rot;
                        if ((float)frameIdx < turnFrames) {
                            float progress = (float)(frameIdx + 1);
                            offsetX = 2.025F * progress / turnFrames - 1.35F;
                            rot = 180.0F - 180.0F / frames * progress;
                        } else {
                            offsetX = -0.675F * (float)(frameIdx + 1) / (frames * 0.25F) + 2.7F;
                            rot = 0.0F;
                        }

                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, offsetX, 0.0F, 0.0F);
                        Matrix.rotateM(this.matrix, 0, rot, 0.0F, 1.0F, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, 0.8F, 1.0F);
                    } else if (switchPoint == 2) {
                        alpha = 1.0F - 1.0F / (float)phaseFrames * (float)(frameIdx + 1);
                    }
                    break;
                // Type 29 enters from negative x and a positive y offset while spinning about Z
                // from 180 to 0 degrees. It holds with the 0.7-to-0.8 growth and leaves toward
                // positive x and negative y.
                case 29:
                    if (switchPoint == 0) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float offsetY = (float)(width / height) * 0.5F * 0.7F + 1.0F;
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.35F / frames * progress - 1.35F, offsetY - offsetY / frames * progress, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F - 180.0F / frames * progress, 0.0F, 0.0F, 1.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.7F, 0.7F, 1.0F);
                    } else if (switchPoint == 1) {
                        float scale = 0.100000024F / (float)phaseFrames * (float)(frameIdx + 1) + 0.7F;
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * scale;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.4F / frames * progress, -((ratio * 0.5F * 0.8F + 1.0F) / frames * progress), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // Type 30 is type 29 entering from positive x instead; it leaves toward negative x
                // and negative y.
                case 30:
                    if (switchPoint == 0) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float offsetY = (float)(width / height) * 0.5F * 0.7F + 1.0F;
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, 1.35F - 1.35F / frames * progress, offsetY - offsetY / frames * progress, 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F - 180.0F / frames * progress, 0.0F, 0.0F, 1.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.7F, 0.7F, 1.0F);
                    } else if (switchPoint == 1) {
                        float scale = 0.100000024F / (float)phaseFrames * (float)(frameIdx + 1) + 0.7F;
                        float scaleX = (float)bitmap.getWidth() / (float)bitmap.getHeight() * (float)this.videoHeight / (float)this.videoWidth * scale;
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX, scale * 1.0F, 1.0F);
                    } else if (switchPoint == 2) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float scaleX = (float)width / (float)height * (float)this.videoHeight / (float)this.videoWidth;
                        float ratio = (float)(width / height);
                        float frames = (float)phaseFrames;
                        float progress = (float)(frameIdx + 1);
                        Matrix.setIdentityM(this.matrix, 0);
                        Matrix.translateM(this.matrix, 0, -(1.4F / frames * progress), -((ratio * 0.5F * 0.8F + 1.0F) / frames * progress), 0.0F);
                        Matrix.rotateM(this.matrix, 0, 180.0F, 1.0F, 0.0F, 0.0F);
                        Matrix.scaleM(this.matrix, 0, scaleX * 0.8F, 0.8F, 1.0F);
                    }
                    break;
                // An unknown type is reported through the listener, but the frame is still drawn
                // with whatever matrix remains from earlier.
                default:
                    Log.e(TAG, "staticEffectProc: not support animation type=" + animationType);
                    this.notifyFailed("not support animation type=" + animationType);
                    break;
            }

            // Every type ends in the same passes. The matrix pass turns the bitmap texture into a
            // placed image, and the extra alpha pass runs only when alpha differs from 1.
            this.transformFilter.setMatrix(this.matrix);
            this.filterChain.swapFilter(this.transformFilter, false);
            outputTex = this.filterChain.drawFrame(textureId, null);
            if (alpha != 1.0F) {
                this.alphaFilter.setAlpha(alpha);
                this.filterChain.swapFilter(this.alphaFilter, false);
                outputTex = this.filterChain.drawFrame(outputTex, null);
            }

            // A -1 from the chain is passed straight back. Otherwise the VideoFilter takes the
            // placed image as its input texture, and its render result is the frame's output.
            if (outputTex == -1) {
                return outputTex;
            } else {
                this.videoFilter.setInputTexture(outputTex);
                return this.videoFilter.render();
            }
        }
    }

    /**
     * Stores the three template paths. The first path is where init reads frame rate, size and
     * length, and for effect type 1 it is the only video played. An empty second path falls back
     * to the first, so effect type 0 can run with one video serving as both mask and front.
     */
    @Override
    public TDIShowDanceTitlesDisplay setTemplate(@NonNull String backgroundVideoPath, @NonNull String middleVideoPath, @NonNull String imagePath) {
        this.maskVideoPath = backgroundVideoPath;
        this.frontVideoPath = middleVideoPath;
        this.backgroundPath = imagePath;
        if (TextUtils.isEmpty(middleVideoPath)) {
            this.frontVideoPath = backgroundVideoPath;
        }

        return this;
    }

    /**
     * The list is stored by reference, not copied, so release clears the caller's own list; the
     * same holds for the other list setters.
     */
    @Override
    public TDIShowDanceTitlesDisplay setInputBitmapList(@NonNull ArrayList<String> paths) {
        this.imagePaths = paths;
        return this;
    }

    /**
     * Entry i applies to image i for effect type 0. init converts each entry to frame indices with
     * the template video's frame rate.
     */
    @Override
    public TDIShowDanceTitlesDisplay setTimeRangeList(@NonNull ArrayList<TDTimeRange> list) {
        this.timeRanges = list;
        return this;
    }

    /**
     * Points are in video pixels and are read only by the effect type 0 path; entry i places image
     * i.
     */
    @Override
    public TDIShowDanceTitlesDisplay setImageCenterList(@NonNull ArrayList<TDPoint3f> list) {
        this.imageCenters = list;
        return this;
    }

    /**
     * Entry i picks the animation of image i for effect type 1. init requires at least as many
     * entries as image paths.
     */
    @Override
    public TDIShowDanceTitlesDisplay setAnimationTypeList(@NonNull ArrayList<Integer> list) {
        this.animationTypes = list;
        return this;
    }

    /**
     * init accepts only 0 and 1. The value also decides which video filter init builds and which
     * drawing path each frame takes.
     */
    @Override
    public TDIShowDanceTitlesDisplay setEffectType(int effectType) {
        this.effectType = effectType;
        return this;
    }

    /**
     * Converts milliseconds to a frame index with truncation: at 30 fps, 2000 ms gives frame 60,
     * and 2010 ms gives 60.3, cut to 60. The value is not clamped; a frame at or past totalFrames
     * makes onDrawFrame return -1. While frameRate is 0, as before init, every time maps to frame
     * 0.
     */
    public TDIShowDanceTitlesDisplay seekTo(int timeMs) {
        this.currentFrame = (int)((float)timeMs * this.frameRate / 1000.0F);
        return this;
    }

    /**
     * 0 until init succeeds, then set again when uploadBitmaps reads the time ranges.
     */
    public float getDuration() {
        return this.durationMs;
    }

    /**
     * Restarts only the video filter of the current effect type; with effect type -1, as after
     * release, it does nothing.
     */
    public void restartMedia() {
        if (this.effectType == 0) {
            if (this.maskFilter != null) {
                this.maskFilter.restartVideo();
            }
        } else if (this.effectType == 1 && this.videoFilter != null) {
            this.videoFilter.restartPlayback();
        }

    }

    @Override
    public TDIShowDanceTitlesDisplay setListener(ShowDanceTitlesDisplayListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only clears paused. GL resources freed by pause are rebuilt by ensureSetup on the next drawn
     * frame.
     */
    public void resume() {
        Log.i(TAG, "onResume: ");
        if (!this.initialized) {
            this.notifyFailed("onResume failed, please call init first!");
        } else {
            this.paused = false;
        }
    }

    /**
     * Acts only while not paused. It sets paused, destroys every filter and deletes the textures,
     * but keeps the decoded bitmaps and the filter chain object so a later resume can rebuild.
     * Texture deletion is a GLES20 call, so it needs the GL context current on the calling thread.
     */
    public void pause() {
        Log.i(TAG, "onPause: ");
        if (!this.initialized) {
            this.notifyFailed("onPause failed, please call init first!");
        } else if (!this.paused) {
            this.paused = true;
            if (this.maskFilter != null) {
                this.maskFilter.destroy();
            }

            if (this.bufferA != null) {
                this.bufferA.destroy();
            }

            if (this.transformFilter != null) {
                this.transformFilter.destroy();
            }

            if (this.bufferB != null) {
                this.bufferB.destroy();
            }

            if (this.videoFilter != null) {
                this.videoFilter.destroy();
            }

            if (this.alphaFilter != null) {
                this.alphaFilter.destroy();
            }

            this.deleteTextures();
            // Cleared so the next drawn frame repeats onSurfaceCreated and onSurfaceChanged, which
            // re-upload the kept bitmaps.
            this.needsSetup = false;
        }
    }

    /**
     * Does nothing before a successful init. It destroys and drops each filter and the chain,
     * deletes textures, recycles bitmaps, clears the lists and resets the configuration, so a new
     * init needs fresh setter calls. The destroy notification goes out while initialized is still
     * true.
     */
    public void release() {
        Log.i(TAG, "destroy: ");
        if (!this.initialized) {
            return;
        }

        if (this.maskFilter != null) {
            this.maskFilter.destroy();
            this.maskFilter = null;
        }

        if (this.bufferA != null) {
            this.bufferA.destroy();
            this.bufferA = null;
        }

        if (this.transformFilter != null) {
            this.transformFilter.destroy();
            this.transformFilter = null;
        }

        if (this.bufferB != null) {
            this.bufferB.destroy();
            this.bufferB = null;
        }

        if (this.videoFilter != null) {
            this.videoFilter.destroy();
            this.videoFilter = null;
        }

        if (this.alphaFilter != null) {
            this.alphaFilter.destroy();
            this.alphaFilter = null;
        }

        if (this.filterChain != null) {
            this.filterChain.releaseTexture();
            this.filterChain = null;
        }

        this.deleteTextures();
        this.clearLists();
        this.effectType = -1;
        this.maskVideoPath = null;
        this.frontVideoPath = null;
        this.backgroundPath = null;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.zValue = 0.0F;
        this.frameRate = 0.0F;
        this.matrix = null;
        this.notifyDestroy("destroy success.");
        this.initialized = false;
    }

    /**
     * Deletes the background and image textures and marks both as absent, so a second call does
     * nothing; it needs a current GL context.
     */
    private void deleteTextures() {
        if (this.backgroundTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.backgroundTexture}, 0);
            this.backgroundTexture = -1;
        }

        if (this.textures != null) {
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
            this.textures = null;
        }

    }

    /**
     * Recycles each decoded bitmap that is not already recycled, then clears and drops the lists;
     * because these are the caller's list objects, their contents are gone afterwards. imagePaths
     * is cleared only together with bitmaps, so it stays untouched when no bitmap list exists.
     */
    private void clearLists() {
        if (this.bitmaps != null) {
            Iterator iterator = this.bitmaps.iterator();

            while(iterator.hasNext()) {
                Bitmap bitmap = (Bitmap)iterator.next();
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            this.bitmaps.clear();
            this.bitmaps = null;
            this.imagePaths.clear();
            this.imagePaths = null;
        }

        if (this.timeRanges != null) {
            this.timeRanges.clear();
            this.timeRanges = null;
        }

        if (this.imageCenters != null) {
            this.imageCenters.clear();
            this.imageCenters = null;
        }

        if (this.animationTypes != null) {
            this.animationTypes.clear();
            this.animationTypes = null;
        }

    }

    /**
     * Each notify helper sends the message, prefixed with TAG and ": ", to the listener, and does
     * nothing when no listener is set.
     */
    private void notifyInit(String msg) {
        if (this.listener != null) {
            this.listener.onInit(this, TAG + ": " + msg);
        }

    }

    private void notifyDestroy(String msg) {
        if (this.listener != null) {
            this.listener.onDestroy(this, TAG + ": " + msg);
        }

    }

    private void notifyFailed(String msg) {
        if (this.listener != null) {
            this.listener.onFailed(this, TAG + ": " + msg);
        }

    }
}
