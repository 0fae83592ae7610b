/*
 * Renders a template-driven album video offscreen and encodes it. The caller sets a JSON
 * description, mask and front template videos, an audio path, input image paths, an author bitmap
 * and an output path, then calls init, execute and destroy in that order. init checks these
 * inputs, decodes each image into a TDImage byte buffer for MagicAlbumRenderer, and wires an
 * OffscreenRecorder2. The recorder's render callback draws the native album frame, and its
 * processTexture hook passes each frame through TransformFilter and TextureFilter inside a
 * FilterRenderer. Encoder progress, completion and errors reach the MagicAlbumListener with logTag
 * prefixed, and frame counts taken from the mask video decide when the author texture pass runs
 * near the end.
 */
package com.ixdatia.recorder.offscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.api.MagicAlbumListener;
import com.ixdatia.recorder.api.TDIMagicAlbum;
import com.ixdatia.recorder.api.TDIRender;
import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.effect.MagicAlbumRenderer;
import com.ixdatia.recorder.entry.TDAVConfig;
import com.ixdatia.recorder.entry.TDImage;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDRectf;
import com.ixdatia.recorder.entry.TDVideoConfig;
import com.ixdatia.recorder.filter.TextureFilter;
import com.ixdatia.recorder.filter.TransformFilter;
import com.ixdatia.recorder.filter.MediaFilter;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.utils.FileUtils;
import com.ixdatia.recorder.utils.SystemUtil;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MagicAlbumImpl implements TDIMagicAlbum {
    private static final String logTag = "b";
    private Context context;
    private MagicAlbumListener listener;
    private String jsonPath;
    private String maskVideoPath;
    private String frontVideoPath;
    private String audioPath;
    private String dstVideoPath;
    private int videoWidth;
    private int videoHeight;
    private float frameRate;
    private ArrayList<String> inputImagePaths;
    private ArrayList<TDImage> images;
    private ArrayList<TDRectf> imgFrameRects;
    private Bitmap authorBitmap;
    /**
     * Holds -1 while no GL texture exists for the author bitmap; the upload paths and
     * releaseTexture test for and restore this value.
     */
    private int authorTexture = -1;
    private TransformFilter transformFilter;
    private TextureFilter textureFilter;
    private FilterRenderer filterChain;
    private boolean initialized = false;
    private float[] matrix;
    private MagicAlbumRenderer nativeAlbum;
    private OffscreenRecorder2 renderer;
    private float[] defaultFillColor = new float[3];// fill color as normalized RGB
    private int reservedA = 0;
    private int reservedB = 0;
    private int reservedC = 0;
    private float fadeAudioTime = 0;
    /**
     * Length of the closing window that takes the author pass; init turns it into a frame count.
     */
    private long fadeDurationMs = 3000;
    private int fadeStartFrame = 0;
    /**
     * Inclusive upper frame bound for the author pass, set to the mask video's total frame count.
     */
    private int lastFrame = 0;
    private static final String[] sdm845CpuNames = new String[] {
        "Qualcomm Technologies, Inc SDM845",
    };
    private static final String[] sm8150CpuNames = new String[] {
        "Qualcomm Technologies, Inc SM8150",
    };

    public MagicAlbumImpl(Context c) {
        context = c;
    }

    /**
     * Each check runs inside do/while(false), so a failure reports through notifyFailed and breaks
     * out with initialized still false. A return inside an inner loop has the same effect, because
     * nothing follows the loop body.
     */
    @Override
    public void init() {
        do {
            // A second init is refused rather than rebuilding; destroy clears the flag so the
            // object can be set up again.
            if(initialized) {
                notifyFailed("init failed, already init.");
                break;
            }
            if(jsonPath == null || jsonPath.isEmpty()) {
                notifyFailed("init failed, input json file path is null.");
                break;
            }
            if(audioPath == null || audioPath.equals("")) {
                notifyFailed("init failed, input audio path is null.");
                break;
            }
            if(maskVideoPath == null || maskVideoPath.equals("")) {
                notifyFailed("init failed, mask video path is null.");
                break;
            }
            if(frontVideoPath == null || frontVideoPath.equals("")) {
                notifyFailed("init failed, front video path is null.");
                break;
            }
            if(inputImagePaths == null || inputImagePaths.size() < 1) {
                notifyFailed("init failed, input image list error.");
                break;
            }
            for(int i = 0; i < inputImagePaths.size(); i++) {
                String imgPath = inputImagePaths.get(i);
                if (imgPath == null || imgPath.isEmpty()) {
                    notifyFailed("init failed, input image is invalid in list[" + i + "].");
                    return;
                }
            }
            if(authorBitmap == null || authorBitmap.isRecycled()) {
                notifyFailed("init failed, input author image is invalid.");
                break;
            }
            float frameRate = 0.0f;
            int totalFrames = 0;
            // Only the mask video's metadata drives the output size, frame count and frame rate;
            // the front video is just checked to be preparable.
            TDMediaInfo videoInfo = new TDMediaInfo(maskVideoPath);
            if(!videoInfo.prepare()) {
                notifyFailed("init failed, template file mask video is invaild!");
                break;
            }
            if(!new TDMediaInfo(frontVideoPath).prepare()) {
                notifyFailed("init failed, template file front video is invaild!");
                break;
            }
            {
                images = new ArrayList<TDImage>();
                int imgCount = inputImagePaths.size();
                for(int i = 0; i < imgCount; i++) {
                    // Images are decoded sampled against a 1080x1080 bound. The bitmap is recycled
                    // once its size, byte count, converted bytes and rotation have been taken into
                    // the TDImage.
                    Bitmap imgBmp = FileUtils.decodeSampledBitmapFromFile(inputImagePaths.get(i), 1080, 1080);
                    if(imgBmp == null || imgBmp.isRecycled()) {
                        notifyFailed("init failed, can not load input image,paths[" + i + "]=" + inputImagePaths.get(i));
                        return;
                    }
                    TDImage image = new TDImage(imgBmp.getByteCount());
                    image.width = imgBmp.getWidth();
                    image.height = imgBmp.getHeight();
                    image.size = imgBmp.getByteCount();
                    image.data = FileUtils.Bitmap2Bytes2(imgBmp);
                    image.rotate = FileUtils.readPictureDegree(inputImagePaths.get(i));
                    images.add(image);
                    imgBmp.recycle();
                }
            }
            {
                // Must follow the decoding block, because initNative hands the filled images list
                // to the native renderer.
                int ret = initNative();
                if(ret < 0) {
                    notifyFailed("init failed, init magic album native failed!");
                    break;
                }
            }

            transformFilter = new TransformFilter();
            textureFilter = new TextureFilter();
            filterChain = new FilterRenderer(textureFilter);
            matrix = new float[16];
            MediaFilter mediaFilter = new MediaFilter(0);
            mediaFilter.setMaskVideoPath(maskVideoPath);
            mediaFilter.setFrontVideoPath(frontVideoPath);
            mediaFilter.setTimeDiffEnabled(false);
            // The chain kept for rendering wraps mediaFilter, which carries the mask and front
            // paths; textureFilter and transformFilter stay as fields for the per-frame swaps in
            // processTexture.
            filterChain = new FilterRenderer(mediaFilter);
            matrix = new float[16];
            videoWidth = videoInfo.vWidth;
            videoHeight = videoInfo.vHeight;
            totalFrames = videoInfo.vTotalFrames;
            frameRate = this.frameRate = videoInfo.vFrameRate;
            // fadeDurationMs / 1000 is integer division on a long, so 3000 ms gives 3 s (3500 ms
            // would also give 3). With 300 total frames at 25 fps, fadeStartFrame = 300 - 75 =
            // 225, and frames 225 through 300 take the author branch.
            fadeStartFrame = totalFrames - (int)((fadeDurationMs / 1000) * frameRate);
            lastFrame = totalFrames;
            // 初始化编码录制部分
            renderer = new OffscreenRecorder2(context);
            // init listeners
            renderer.setListener(new OffscreenRecorder2.Listener() {
                @Override
                public void onInit(OffscreenRecorder2 recorder, String msg) {
                    Log.i(logTag, "onInit: success.");
                }

                @Override
                public void onProgress(OffscreenRecorder2 recorder, float progress, String msg) {
                    if (listener != null) {
                        listener.onProgress(progress, logTag + ":" + msg);
                    }
                }

                @Override
                public void onComplete(OffscreenRecorder2 recorder, String path) {
                    if (listener != null) {
                        listener.onComplete(logTag + ": output path=" + path);
                    }
                }

                @Override
                public void onError(OffscreenRecorder2 recorder, String msg) {
                    if (listener != null) {
                        listener.onFailed(logTag + ":" + msg);
                    }
                }

                @Override
                public void onDestroy(OffscreenRecorder2 recorder, String msg) {
                    Log.i(logTag, "onDestroy: success.");
                }

                @Override
                public int processTexture(OffscreenRecorder2 recorder, int iTextureIn) {
                    int comboFilterText = iTextureIn;
                    if(authorBitmap != null && !authorBitmap.isRecycled() && filterChain != null) {
                        // Uploads lazily here in case onSurfaceCreated had no valid bitmap to
                        // upload; after that the texture id is reused for every frame.
                        if(authorTexture == -1) {
                            authorTexture = OpenGLUtils.updateTexture2(authorBitmap, authorTexture, false);
                        }
                        // the author avatar is drawn during the final frames
                        int frameCount = renderer.getFrameCount();
                        if(frameCount >= fadeStartFrame && frameCount <= lastFrame) {
                            //draw author avatar
                            Matrix.setIdentityM(matrix, 0);
                            // A 180-degree rotation about the X axis negates Y, flipping the image
                            // vertically before it is composited.
                            Matrix.setRotateM(matrix, 0,180, 1, 0, 0);
                            transformFilter.setMatrix(matrix);
                            filterChain.swapFilter(transformFilter, false);
                            // In this branch the flipped source is the author texture; in the
                            // other branch it is the album frame itself.
                            int outputTexture = filterChain.drawFrame(authorTexture, null);
                            textureFilter.setInputTexture(outputTexture);
                            filterChain.swapFilter(textureFilter, false);
                            comboFilterText = filterChain.drawFrame(iTextureIn, null);
                        } else {
                            //draw album video
                            Matrix.setIdentityM(matrix, 0);
                            Matrix.setRotateM(matrix, 0,180, 1, 0, 0);
                            transformFilter.setMatrix(matrix);
                            filterChain.swapFilter(transformFilter, false);
                            int outputTexture = filterChain.drawFrame(iTextureIn, null);
                            textureFilter.setInputTexture(outputTexture);
                            filterChain.swapFilter(textureFilter, false);
                            comboFilterText = filterChain.drawFrame(iTextureIn, null);
                        }
                    }
                    return comboFilterText;
                }
            });
            // Supplies the frames: the native album draws each one, and its texture id becomes the
            // recorder's input.
            renderer.setRenderer(new TDIRender() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    if(authorBitmap != null && !authorBitmap.isRecycled()) {
                        authorTexture = OpenGLUtils.updateTexture2(authorBitmap, authorTexture, false);
                    }
                    filterChain.onSurfaceCreated();
                    if(nativeAlbum != null) {
                        nativeAlbum.onSurfaceCreated();
                        // Pushes the fill colour stored before init, so a colour set early still
                        // reaches the renderer once its surface exists.
                        nativeAlbum.setFillColor(defaultFillColor[0], defaultFillColor[1], defaultFillColor[2]);
                    }

                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    // Ignores the surface size passed in and uses the template video size, so the
                    // filters and native renderer match the mask video's dimensions.
                    filterChain.onSurfaceChanged(videoWidth, videoHeight);
                    if(nativeAlbum != null) {
                        nativeAlbum.onSurfaceChanged(videoWidth, videoHeight);
                    }
                }

                @Override
                public int onDrawFrame(GL10 gl, int textureId) {
                    GLES20.glClearColor(0, 0, 0, 1);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    // Stays -1 when there is no native album; the recorder's texture id is only
                    // replaced by a real texture.
                    int texOut = -1;
                    if(nativeAlbum != null) {
                        nativeAlbum.drawFrame();
                        texOut = nativeAlbum.getTextureId();
                    } else {
                        texOut = -1;
                    }
                    if(texOut != -1) {
                        renderer.setTextureId(texOut);
                    }
                    return texOut;
                }
            });
            // createAvConfig reads the frameRate field, so it must run after the field is assigned
            // from the mask video above.
            renderer.setEncoderConfig(createAvConfig());
            renderer.setTotalFrames(totalFrames);
            renderer.setRenderSize(videoWidth, videoHeight);
            // Starts the recorder with the output path; frame encoding only begins when execute
            // calls startEncoding.
            renderer.start(dstVideoPath);
            renderer.setFilter(mediaFilter);

            // Listeners hear onInit just before the flag is set, so an execute call made from
            // within onInit is still refused.
            notifyInit();
            initialized = true;
        } while(false);
    }

    /**
     * Returns a negative value when native setup fails after reporting it itself; init then sends
     * its own message as well, so the listener gets two onFailed calls.
     */
    private int initNative() {
        Log.i(logTag, "initNative: --------");
        int ret = -1;
        nativeAlbum = new MagicAlbumRenderer();
        int count = images.size();
        TDImage[] array = images.toArray(new TDImage[count]);
        ret = nativeAlbum.initInstance(jsonPath, array);
        if(ret < 0) {
            notifyFailed("init native magic album failed!");
            return ret;
        }
        return 0;
    }

    /**
     * Picks a bitrate mode from the CPU name and keeps mode 0 when nothing matches. Each entry is
     * tested for containing the reported name and the reported name for containing the entry, so
     * a reported name that is part of an entry also matches. An empty name matches nothing. The
     * SM8150 list is checked only when the SDM845 list has no match.
     */
    private TDAVConfig createAvConfig() {
        int rateMode = 0;
        // The name is used without a null check, so getCpuName must return a non-null string.
        String cpu = SystemUtil.getCpuName();
        do {
            boolean match = false;
            for(String c : sdm845CpuNames) {
                // For a reported name "SDM845", the entry contains it, so mode 4 is chosen and the
                // second list is skipped.
                if(!cpu.isEmpty() && (c.contains(cpu) || cpu.contains(c))) {
                    rateMode = 4;
                    match = true;
                    break;
                }
            }
            if(match) break;
            for (String c : sm8150CpuNames) {
                if(!cpu.isEmpty() && (c.contains(cpu) || cpu.contains(c))) {
                    rateMode = 5;
                    match = true;
                    break;
                }
            }
        } while (false);
        Log.i(logTag, "," + "cpuName=" + cpu + ",bitRateMode=" + rateMode);
        TDAVConfig avConfig = new TDAVConfig();
        TDVideoConfig vConfig = new TDVideoConfig();
        // Bitrate is fixed at 4,000,000 bits per second, and the frame rate is truncated, so 29.97
        // fps becomes 29.
        vConfig.setBitRate(4000000);
        vConfig.setBitRateMode(rateMode);
        vConfig.setFrameRate((int)frameRate);
        avConfig.setVideoConfig(vConfig);
        return avConfig;
    }

    @Override
    public void setJsonPath(@NonNull String json) {
        jsonPath = json;
    }

    @Override
    public void setTemplate(@NonNull String maskVideoPath, @NonNull String frontVideoPath) {
        this.maskVideoPath = maskVideoPath;
        this.frontVideoPath = frontVideoPath;
    }

    @Override
    public void setInputImageList(@NonNull ArrayList<String> imgPath) {
        inputImagePaths = imgPath;
    }

    @Override
    public void setAuthorBitmap(@NonNull Bitmap bmp) {
        authorBitmap = bmp;
    }

    @Override
    public void setAudioPath(@NonNull String audioPath) {
        this.audioPath = audioPath;
    }

    @Override
    public void setDefaultFillColor(int r, int g, int b) {
        if(defaultFillColor == null) return;
        if(r < 0) {
            r = 0;
        } else if(r > 255){
            r = 255;
        }
        if(g < 0) {
            g = 0;
        } else if(g > 255) {
            g = 255;
        }
        if(b < 0) {
            b = 0;
        } else if(b > 255){
            b = 255;
        }
        defaultFillColor[0] = r / 255.0f;
        defaultFillColor[1] = g / 255.0f;
        defaultFillColor[2] = b / 255.0f;
        if(nativeAlbum != null) {
            nativeAlbum.setFillColor(defaultFillColor[0], defaultFillColor[1], defaultFillColor[2]);
        }
    }

    @Override
    public void setDstVideoPath(@NonNull String path) {
        dstVideoPath = path;
    }

    @Override
    public void setFadeAudioTime(float time) {
        fadeAudioTime = time;
    }

    @Override
    public void setImgFrameRectList(@NonNull ArrayList<TDRectf> imgFrameRectList) {
        imgFrameRects = imgFrameRectList;
    }

    /**
     * Requires a successful init; otherwise only the listener hears about it and nothing is
     * encoded.
     */
    @Override
    public void execute() {
        if(!initialized) {
            if(listener != null) {
                listener.onFailed(logTag + ":exexute failed, please init first.");
            }
            return;
        }
        renderer.startEncoding();
    }

    @Override
    public void destroy() {
        // Does nothing unless init completed, so a failed init leaves partly created objects to
        // the next successful init and destroy.
        if(!initialized) return;
        if(renderer != null) {
            // The native album is destroyed before the recorder is released.
            if (nativeAlbum != null) {
                nativeAlbum.destroy();
                nativeAlbum = null;
            }
            renderer.release();
        }

        if(filterChain != null) {
            filterChain.releaseTexture();
        }
        releaseTexture();
        releaseResources();

        // The JSON path and listener survive destroy; every other input cleared here must be set
        // again before the next init.
        maskVideoPath = null;
        frontVideoPath = null;
        audioPath = null;
        dstVideoPath = null;
        videoWidth = 0;
        videoHeight = 0;
        frameRate = 0.0f;
        matrix = null;
        reservedB = 0;

        notifyDestroy();
        initialized = false;
    }


    /**
     * glDeleteTextures acts on the GL context current on the calling thread, so this only frees
     * the texture when destroy runs with that context current.
     */
    private void releaseTexture() {
        if(authorTexture != -1) {
            GLES20.glDeleteTextures(1, new int[] {authorTexture}, 0);
            authorTexture = -1;
        }
    }

    private void releaseResources() {
        // The setter stored the caller's list itself, so clear() also empties the caller's list.
        if(inputImagePaths != null) {
            inputImagePaths.clear();
            inputImagePaths = null;
        }
        if(images != null) {
            for (TDImage img : images) {
                if(img != null && img.data != null) {
                    img.release();
                }
            }
            images.clear();
            images = null;
        }
        if(imgFrameRects != null) {
            imgFrameRects.clear();
            imgFrameRects = null;
        }
        // The caller's bitmap is recycled here, because setAuthorBitmap kept the same reference.
        if(authorBitmap != null && !authorBitmap.isRecycled()) {
            authorBitmap.recycle();
            authorBitmap = null;
        }
        if(defaultFillColor != null) {
            defaultFillColor[0] = defaultFillColor[1] = defaultFillColor[2] = 0.0f;

        }
    }

    private void notifyDestroy() {
        if(listener != null) {
            listener.onDestroy(logTag + ": destroy success.");
        }
    }

    private void notifyInit() {
        if(listener != null) {
            listener.onInit(logTag + ":init success.");
        }
    }
    
    /**
     * Every failure message is prefixed with logTag and a colon, matching the recorder error path.
     */
    private void notifyFailed(String msg) {
        if(listener != null) {
            listener.onFailed(logTag + ":" + msg);
        }
    }

    @Override
    public void setListener(MagicAlbumListener l) {
        listener = l;
    }
}
