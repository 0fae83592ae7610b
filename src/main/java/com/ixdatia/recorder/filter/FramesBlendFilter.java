/*
 * Composites up to three image-sequence overlays onto an incoming video texture on the GPU: a
 * static layer, then two dynamic layers, each read from the image files in a directory and
 * alpha-blended over the front texture in that order. The directory setters list and sort each
 * directory's files into shared path lists. Each draw calls advanceFrames to choose the next
 * bitmap per layer and uploadBitmaps to push those bitmaps into textures, then renders a quad,
 * optionally into the framebuffer and back into a byte buffer. The ratio between target and video
 * frame rate decides when a layer holds or skips an image. onInit must run before drawing, the
 * static directory must be set before the first draw, and onDestroy frees textures, bitmaps and
 * the lists.
 */
package com.ixdatia.recorder.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.ixdatia.recorder.api.TDFilterListener;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.utils.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Relies on BaseFilter for the program, the attribute handles, the framebuffer id and the output
 * size used in draw.
 */
public class FramesBlendFilter extends BaseFilter {

    private String logTag = "TDFramesBlendFilter";

    //以下为着色器中uniform变量的位置
    private int frontTextureLocation = -1;
    /**
     * Stays -1 when onInit skips the lookup because layerCount is too small; GLES ignores
     * glUniform1i on location -1.
     */
    private int dynamicLayerOneLocation = -1;
    private int dynamicLayerTwoLocation = -1;
    private int staticLayerLocation = -1;
    private int layerNumLocation = -1;  //层数

    //记录GLSL是否初始化成功
    private boolean initialized = false;

    /**
     * Texture ids are -1 until uploadBitmaps first receives one from OpenGLUtils.updateTexture2;
     * draw binds only ids other than -1.
     */
    private int dynamicLayerOneTextureId = -1;
    private int dynamicLayerTwoTextureId = -1;
    private int staticLayerTextureId = -1;

    /**
     * Image currently shown by each layer. It is recycled before a replacement is loaded, and set
     * to null once a non-looping sequence ends.
     */
    private Bitmap dynamicLayerOneBitmap = null;
    private Bitmap dynamicLayerTwoBitmap = null;
    private Bitmap staticLayerBitmap = null;

    /**
     * 1 blends the static layer only, 2 adds dynamic layer one, and any larger value adds both
     * dynamic layers, matching the shader's uLayerNum branches.
     */
    private int layerCount = 1;
    /**
     * Index of the next file to load in each list. It can reach the list size, which makes the
     * next advanceFrames wrap or stop the layer.
     */
    private int dynamicOneIndex = 0;
    private int dynamicTwoIndex = 0;
    private int staticIndex = 0;
    private int dynamicOneCount = 0;
    private int dynamicTwoCount = 0;
    private int staticCount = 0;
    private boolean loopEnabled = true;
    private int videoFps = -1;
    private int targetFps = -1;
    private int ratioFpsScale = -1; //目标帧率与帧率差之比，两者相等时为0
    /**
     * Index at which the next hold (positive ratio) or skip (negative ratio) happens; it moves
     * forward by stepIncrement after each one.
     */
    private int dynamicOneStep = -1;
    private int dynamicTwoStep = -1;
    private int staticStep = -1;
    /**
     * Absolute value of ratioFpsScale, fixed at construction and used to reset the steps when a
     * layer wraps.
     */
    private int stepIncrement = -1;
    private String dynamicOneDir = null;
    private String dynamicTwoDir = null;
    private String staticDir = null;

    //各层帧图片的本地路径列表
    private static ArrayList<String> dynamicOneFiles;
    /**
     * Static fields, so every instance of the filter reads the same lists, and setting a directory
     * or destroying one instance changes them for all.
     */
    private static ArrayList<String> dynamicTwoFiles;
    private static ArrayList<String> staticFiles;

    private long timestamp = 0;
    private boolean released = false;

    private TDFilterListener listener = null;
    /**
     * True while advanceFrames swaps bitmaps; onDestroy waits on it before recycling them.
     */
    private boolean updating = false;

    /**
     * Example: videoFps 30 and targetFps 25 give ratioFpsScale 5, so every step starts at 5.
     */
    public FramesBlendFilter(int layerCount, int videoFps, int mTargetFps) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D staticLayerTexture;\nuniform sampler2D dynamicLayerOneTexture;\nuniform sampler2D dynamicLayerTwoTexture;\nuniform sampler2D frontTexture;\nuniform int uLayerNum;\n\nvoid main()\n{\n   vec4 dst;\n   vec4 staticColor;\n   vec4 dylayerOneColor;\n   vec4 dylayerTwoColor;\n   vec4 frontColor = texture2D(frontTexture, textureCoordinate);\n   if(uLayerNum == 1){\n       staticColor = texture2D(staticLayerTexture, textureCoordinate);\n       dst = mix(frontColor,staticColor, staticColor.w);\n   }\n   else if(uLayerNum == 2){\n       staticColor = texture2D(staticLayerTexture, textureCoordinate);\n       dylayerOneColor = texture2D(dynamicLayerOneTexture, textureCoordinate);\n       dst = mix(frontColor,staticColor, staticColor.w);\n       dst = mix(dst,dylayerOneColor, dylayerOneColor.w);\n   }\n   else {\n       staticColor = texture2D(staticLayerTexture, textureCoordinate);\n       dylayerOneColor = texture2D(dynamicLayerOneTexture, textureCoordinate);\n       dylayerTwoColor = texture2D(dynamicLayerTwoTexture, textureCoordinate);\n       dst = mix(frontColor,staticColor, staticColor.w);\n       dst = mix(dst,dylayerOneColor, dylayerOneColor.w);\n       dst = mix(dst,dylayerTwoColor, dylayerTwoColor.w);\n   }\n   gl_FragColor = dst;\n}");

        this.layerCount = layerCount;
        this.videoFps = videoFps;
        this.targetFps = mTargetFps;

        ratioFpsScale = computeFpsRatio();
        dynamicOneStep = Math.abs(ratioFpsScale);
        dynamicTwoStep = dynamicOneStep;
        // All three layers start with the same step and share one increment.
        stepIncrement = staticStep = dynamicTwoStep;

        Log.i(logTag, "mRatioFpsScale: " + ratioFpsScale +
                " mSclaeFpsStep: " + staticStep +
                " videoFps: " + videoFps
        );
    }

    /**
     * Returns 0 for equal rates, positive when the video rate is higher than the target, negative
     * when it is lower.
     */
    private int computeFpsRatio() {
        int result;

        // Invalid rates are only logged; the ratio is still computed from them.
        if (videoFps == -1 || targetFps == -1) {
            Log.i(logTag, "fps is invalid value!");
        }

        if (videoFps == targetFps) {
            result = 0;
        } else {
            // Float division before rounding: target 25 and video 20 give 25 / -5.0 = -5; target
            // 25 and video 30 give 5.
            result = Math.round(targetFps/(videoFps - targetFps*1.0f));
        }
        return result;
    }

    @Override
    public void onInit() {
        super.onInit();

        // The static location is always looked up; the dynamic ones only for the layers layerCount
        // enables.
        staticLayerLocation = GLES20.glGetUniformLocation(getProgram(), "staticLayerTexture");

        if (layerCount > 1) {
            dynamicLayerOneLocation = GLES20.glGetUniformLocation(getProgram(), "dynamicLayerOneTexture");
        }

        if (layerCount > 2) {
            dynamicLayerTwoLocation = GLES20.glGetUniformLocation(getProgram(), "dynamicLayerTwoTexture");
        }

        frontTextureLocation = GLES20.glGetUniformLocation(getProgram(), "frontTexture");
        layerNumLocation = GLES20.glGetUniformLocation(getProgram(), "uLayerNum");

        // draw does nothing until this is set, and onDestroy clears it again.
        initialized = true;

        if (listener != null) {
            listener.onInit(this, logTag + ": init success");
        }
    }

    @Override
    public void onOutputSizeChanged() {
        // Re-sends uLayerNum, which needs layerNumLocation from onInit, so this has to follow
        // onInit.
        super.onOutputSizeChanged();

        //set layer count
        setLayerCount(layerCount);
    }

    /**
     * Called once per draw. It moves each enabled layer one file forward, except that a positive
     * ratio holds the current image one extra frame every stepIncrement frames, and a negative
     * ratio skips one file every stepIncrement frames.
     */
    public void advanceFrames() {
        int mTempStaticCount;

        updating = true;

        // A static list of zero or one file is not animated; setStaticDir already loaded the
        // single image. staticFiles must be non-null here, so setStaticDir has to be called before
        // the first draw.
        if (staticFiles.size() > 1) {
            staticCount = staticFiles.size();
            mTempStaticCount = staticCount;
        } else {
            mTempStaticCount = -1;
        }

        if (mTempStaticCount > 0) {
            if (staticIndex < mTempStaticCount) {
                // Skip case. With step 5, files 0 to 3 are shown; at index 4 the index jumps to 5,
                // file 5 is loaded and the step becomes 10, so file 4 is never shown.
                if (ratioFpsScale < 0 && staticStep == staticIndex + 1) {
                    staticIndex++;

                    // The skip moved past the last file, so wrap to the start or end the layer.
                    if (staticIndex >= mTempStaticCount) {
                        if (loopEnabled) {
                            staticIndex -= mTempStaticCount;

                            if (staticLayerBitmap != null && !staticLayerBitmap.isRecycled()) {
                                staticLayerBitmap.recycle();
                            }

                            // Loads the wrapped file and advances past it, so the next call
                            // continues from the following file.
                            String mStaticPath = staticFiles.get(staticIndex++);
                            staticLayerBitmap = FileUtils.loadImageByPath(mStaticPath);

                            //reset step
                            staticStep = stepIncrement;
                        } else {
                            //release when list is bigger than 1 already and index is out
                            if (staticLayerBitmap != null && !staticLayerBitmap.isRecycled()) {
                                staticLayerBitmap.recycle();
                                staticLayerBitmap = null;
                            }
                        }
                    } else {
                        // The old bitmap is recycled before the load, so one decoded image per
                        // layer is held at a time.
                        if (staticLayerBitmap != null && !staticLayerBitmap.isRecycled()) {
                            staticLayerBitmap.recycle();
                        }

                        staticStep += stepIncrement;
                        String mStaticPath = staticFiles.get(staticIndex++);
                        staticLayerBitmap = FileUtils.loadImageByPath(mStaticPath);
                    }
                } else if (ratioFpsScale > 0 && staticStep == staticIndex) {
                    staticStep += stepIncrement;
                } else {
                    // Normal advance, which also covers a zero ratio since both step branches need
                    // a non-zero ratio.
                    if (staticLayerBitmap != null && !staticLayerBitmap.isRecycled()) {
                        staticLayerBitmap.recycle();
                    }

                    String mStaticPath = staticFiles.get(staticIndex++);
                    staticLayerBitmap = FileUtils.loadImageByPath(mStaticPath);
                }
            } else {

                // Reached when a hold left the index at the list size; wrapping from index equal
                // to the size gives index 0.
                if (loopEnabled) {
                    staticIndex -= mTempStaticCount;
                    //release old
                    if (staticLayerBitmap != null && !staticLayerBitmap.isRecycled()) {
                        staticLayerBitmap.recycle();
                    }

                    String mStaticPath = staticFiles.get(staticIndex++);
                    staticLayerBitmap = FileUtils.loadImageByPath(mStaticPath);
                    //reset step
                    staticStep = stepIncrement;
                } else {
                    //release when list is bigger than 1 already and index is out
                    if (staticLayerBitmap != null && !staticLayerBitmap.isRecycled()) {
                        staticLayerBitmap.recycle();
                        staticLayerBitmap = null;
                    }
                }
            }
        }

        if (layerCount > 1) {
            // Unlike the static layer, a one-file list is still animated, so its only file is
            // loaded again on each call.
            dynamicOneCount = dynamicOneFiles.size();
            if (dynamicOneCount > 0) {
                if (dynamicOneIndex < dynamicOneCount) {
                    // Same skip and hold rules as the static layer, using this layer's own index
                    // and step.
                    if (ratioFpsScale < 0 && dynamicOneStep == (dynamicOneIndex + 1)) {

                        dynamicOneIndex++;

                        if (dynamicOneIndex >= dynamicOneCount) {
                            if (loopEnabled) {
                                dynamicOneIndex -= dynamicOneCount;

                                //release old
                                if (dynamicLayerOneBitmap != null && !dynamicLayerOneBitmap.isRecycled()) {
                                    dynamicLayerOneBitmap.recycle();
                                }

                                String path = dynamicOneFiles.get(dynamicOneIndex++);
                                dynamicLayerOneBitmap = FileUtils.loadImageByPath(path);
                                //reset step
                                dynamicOneStep = stepIncrement;
                            } else {
                                //release when list is bigger than 1 already and index is out
                                if (dynamicLayerOneBitmap != null && !dynamicLayerOneBitmap.isRecycled()) {
                                    dynamicLayerOneBitmap.recycle();
                                    dynamicLayerOneBitmap = null;
                                }
                            }
                        } else {
                            dynamicOneStep += stepIncrement;
                            //release old
                            if (dynamicLayerOneBitmap != null && !dynamicLayerOneBitmap.isRecycled()) {
                                dynamicLayerOneBitmap.recycle();
                            }

                            String path = dynamicOneFiles.get(dynamicOneIndex++);
                            dynamicLayerOneBitmap = FileUtils.loadImageByPath(path);
                        }
                    } else if (ratioFpsScale > 0 && dynamicOneStep == dynamicOneIndex) {
                        dynamicOneStep += stepIncrement;
                    } else {
                        //release old
                        if (dynamicLayerOneBitmap != null && !dynamicLayerOneBitmap.isRecycled()) {
                            dynamicLayerOneBitmap.recycle();
                        }

                        String path = dynamicOneFiles.get(dynamicOneIndex++);
                        dynamicLayerOneBitmap = FileUtils.loadImageByPath(path);
                    }
                } else {
                    if (loopEnabled) {
                        dynamicOneIndex -= dynamicOneCount;
                        //release old
                        if (dynamicLayerOneBitmap != null && !dynamicLayerOneBitmap.isRecycled()) {
                            dynamicLayerOneBitmap.recycle();
                        }

                        // Loads file 0 but leaves the index at 0 instead of advancing past it, so
                        // on a normal advance the next call loads file 0 again.
                        String path = dynamicOneFiles.get(0);
                        dynamicLayerOneBitmap = FileUtils.loadImageByPath(path);

                        //reset step
                        dynamicOneStep = stepIncrement;
                    } else {
                        //release when list is bigger than 1 already and index is out
                        if (dynamicLayerOneBitmap != null && !dynamicLayerOneBitmap.isRecycled()) {
                            dynamicLayerOneBitmap.recycle();
                            dynamicLayerOneBitmap = null;
                        }
                    }
                }
            }
        }

        if (layerCount > 2) {
            // Dynamic layer two reloads its list size each call and follows the same pattern as
            // layer one.
            dynamicTwoCount = dynamicTwoFiles.size();
            if (dynamicTwoCount > 0) {
                if (dynamicTwoIndex < dynamicTwoCount) {
                    if (ratioFpsScale < 0 && (dynamicTwoStep == dynamicTwoIndex + 1)) {
                        dynamicTwoIndex++;

                        if (dynamicTwoIndex >= dynamicTwoCount) {
                            if (loopEnabled) {
                                dynamicTwoIndex -= dynamicTwoCount;

                                //release old
                                if (dynamicLayerTwoBitmap != null && !dynamicLayerTwoBitmap.isRecycled()) {
                                    dynamicLayerTwoBitmap.recycle();
                                }

                                String dynamicTwoPath = dynamicTwoFiles.get(dynamicTwoIndex++);
                                dynamicLayerTwoBitmap = FileUtils.loadImageByPath(dynamicTwoPath);
                                //reset step
                                dynamicTwoStep = stepIncrement;
                            } else {
                                //release when list is bigger than 1 already and index is out
                                if (dynamicLayerTwoBitmap != null && !dynamicLayerTwoBitmap.isRecycled()) {
                                    dynamicLayerTwoBitmap.recycle();
                                    dynamicLayerTwoBitmap = null;
                                }

                            }
                        } else {
                            dynamicTwoStep += stepIncrement;
                            //release old
                            if (dynamicLayerTwoBitmap != null && !dynamicLayerTwoBitmap.isRecycled()) {
                                dynamicLayerTwoBitmap.recycle();
                            }

                            String dynamicTwoPath = dynamicTwoFiles.get(dynamicTwoIndex++);
                            dynamicLayerTwoBitmap = FileUtils.loadImageByPath(dynamicTwoPath);
                        }
                    } else if (ratioFpsScale > 0 && (dynamicTwoStep == dynamicTwoIndex - 1)) {
                        dynamicTwoStep += stepIncrement;
                    } else {
                        //release old
                        if (dynamicLayerTwoBitmap != null && !dynamicLayerTwoBitmap.isRecycled()) {
                            dynamicLayerTwoBitmap.recycle();
                        }

                        String dynamicTwoPath = dynamicTwoFiles.get(dynamicTwoIndex++);
                        dynamicLayerTwoBitmap = FileUtils.loadImageByPath(dynamicTwoPath);
                    }
                } else {
                    if (loopEnabled) {
                        dynamicTwoIndex -= dynamicTwoCount;

                        //release old
                        if (dynamicLayerTwoBitmap != null && !dynamicLayerTwoBitmap.isRecycled()) {
                            dynamicLayerTwoBitmap.recycle();
                        }

                        // As for layer one, file 0 is loaded and the index stays at 0.
                        String path = dynamicTwoFiles.get(0);
                        dynamicLayerTwoBitmap = FileUtils.loadImageByPath(path);
                    } else {
                        //release when list is bigger than 1 already and index is out
                        if (dynamicLayerTwoBitmap != null && !dynamicLayerTwoBitmap.isRecycled()) {
                            dynamicLayerTwoBitmap.recycle();
                            dynamicLayerTwoBitmap = null;
                        }
                    }
                }
            }
        }

        // Clears the flag onDestroy waits on.
        updating = false;
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isDirectLive, ByteBuffer srcBuffer) {
        // A framebuffer id of 0 or less means no target has been set up for this filter yet.
        if (!initialized || getFrameBufferId() <= 0) {
            return;
        }

        GLES20.glUseProgram(programId);
        // Advancing before uploading makes the textures hold this frame's images before they are
        // bound.
        advanceFrames();    //Swap FramesBlendFilter bitmap,update textureId
        uploadBitmaps();
        OpenGLUtils.checkGlError("runPendingOnDrawTasks");
        // Checked again after loading images, since onDestroy clears the flag.
        if (!initialized) {
            return;
        }

        // Rewinds the shared buffers so the attribute pointers read from their first vertex.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        OpenGLUtils.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        OpenGLUtils.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);

        // Texture units: 0 static, 1 front, 2 dynamic one, 3 dynamic two; each sampler uniform is
        // set to its unit number.
        if (staticLayerTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, staticLayerTextureId);
            OpenGLUtils.checkGlError("glBindTexture");
            GLES20.glUniform1i(staticLayerLocation, 0);
            OpenGLUtils.checkGlError("glUniform1i");
        }

        // textureId is the incoming video frame the layers are blended over.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            OpenGLUtils.checkGlError("glBindTexture");
            GLES20.glUniform1i(frontTextureLocation, 1);
            OpenGLUtils.checkGlError("glUniform1i");
        }

        if (dynamicLayerOneTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dynamicLayerOneTextureId);
            OpenGLUtils.checkGlError("glBindTexture");
            GLES20.glUniform1i(dynamicLayerOneLocation, 2);
            OpenGLUtils.checkGlError("glUniform1i");
        }

        if (dynamicLayerTwoTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dynamicLayerTwoTextureId);
            OpenGLUtils.checkGlError("glBindTexture");
            GLES20.glUniform1i(dynamicLayerTwoLocation, 3);
            OpenGLUtils.checkGlError("glUniform1i");
        }

        // Only in this mode is the filter's own framebuffer bound and the viewport set to the
        // output size; otherwise whatever target is current is drawn into.
        if (isDirectLive) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getFrameBufferId());
            OpenGLUtils.checkGlError("glBindFramebuffer");
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }

        onDrawArraysPre();
        // Four vertices as a triangle strip form the full-screen quad given by cubeBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        OpenGLUtils.checkGlError("glDrawArrays");

        if (srcBuffer != null) {
            // srcBuffer must have room for outputWidth * outputHeight * 4 bytes of RGBA.
            GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, srcBuffer);
            OpenGLUtils.checkGlError("glReadPixels");
        }

        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        // Unbinds the texture and, if it was bound here, the framebuffer, leaving default state
        // for the next filter.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (isDirectLive) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
    }

    /**
     * Returns full paths of every entry in dirPath, sorted by name. Paths are built as dirPath
     * plus the name, so dirPath must end with a separator.
     */
    public ArrayList<String> loadFileList(String dirPath) {
        ArrayList<String> tempList = new ArrayList<>();
        File path = new File(dirPath);
        // listFiles returns null when dirPath is not a readable directory, and the sort below
        // needs a non-null array.
        File[] files = path.listFiles();

        // Sorting the Arrays.asList view reorders the array itself. Directories come first, then
        // plain string order, so "10.png" sorts before "2.png".
        Collections.sort(Arrays.asList(files), new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return compareFiles(f1, f2);
            }

            public int compareFiles(File f1, File f2) {
                if (f1.isDirectory() && f2.isFile())
                    //Directories come first
                    return -1;
                else if (f1.isFile() && f2.isDirectory())
                    return 1;
                else
                    return f1.getName().compareTo(f2.getName());
            }
        });

        for (File f : files) {
            tempList.add(dirPath + f.getName());
        }

        return tempList;
    }

    public void setDynamicOneDir(String dirPath) {
        dynamicOneDir = dirPath;
        // Replaces the list shared by all instances.
        dynamicOneFiles = loadFileList(dynamicOneDir);
        Log.i(logTag, "stringList_dylayer_one size(): " + dynamicOneFiles.size());
    }

    public void setDynamicTwoDir(String dirPath) {
        dynamicTwoDir = dirPath;
        dynamicTwoFiles = loadFileList(dynamicTwoDir);
    }

    public void setStaticDir(String dirPath) {
        staticDir = dirPath;
        staticFiles = loadFileList(staticDir);

        Log.i(logTag, "size of stringList_stlayer: " + staticFiles.size());
        // A single static image is loaded once here, because advanceFrames only animates lists of
        // two or more files.
        if (staticFiles.size() == 1) {
            String path = staticFiles.get(0);
            staticLayerBitmap = FileUtils.loadImageByPath(path);
        }
    }

    @Override
    public void uploadBitmaps() {
        // The current bitmap is uploaded on every draw, including held frames whose bitmap did not
        // change.
        super.uploadBitmaps();

        if (staticLayerBitmap != null) {
            // The existing id is passed in and the returned id stored, so later uploads use the
            // same texture id.
            staticLayerTextureId = OpenGLUtils.updateTexture2(staticLayerBitmap, staticLayerTextureId, false);
        }

        if (layerCount > 1) {
            if (dynamicLayerOneBitmap != null) {
                dynamicLayerOneTextureId = OpenGLUtils.updateTexture2(dynamicLayerOneBitmap, dynamicLayerOneTextureId, false);
            }
        }

        if (layerCount > 2) {
            if (dynamicLayerTwoBitmap != null) {
                dynamicLayerTwoTextureId = OpenGLUtils.updateTexture2(dynamicLayerTwoBitmap, dynamicLayerTwoTextureId, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(logTag, "onDestroy");
        super.onDestroy();
        initialized = false;

        // Busy-waits while advanceFrames runs, so its bitmaps are not recycled while it swaps
        // them.
        while (updating) { }

        //release textureId
        if (dynamicLayerOneTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{dynamicLayerOneTextureId}, 0);
            dynamicLayerOneTextureId = -1;
        }

        if (dynamicLayerTwoTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{dynamicLayerTwoTextureId}, 0);
            dynamicLayerTwoTextureId = -1;
        }

        if (staticLayerTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{staticLayerTextureId}, 0);
            staticLayerTextureId = -1;
        }

        //release bitmap and list
        if (layerCount > 1) {
            if (dynamicLayerOneBitmap != null && !dynamicLayerOneBitmap.isRecycled()) {
                dynamicLayerOneBitmap.recycle();
                dynamicLayerOneBitmap = null;
            }

            if (dynamicOneFiles != null) {
                dynamicOneFiles.clear();
                dynamicOneFiles = null;
            }
        }

        if (layerCount > 2) {
            if (dynamicLayerTwoBitmap != null && !dynamicLayerTwoBitmap.isRecycled()) {
                dynamicLayerTwoBitmap.recycle();
                dynamicLayerTwoBitmap = null;
            }

            if (dynamicTwoFiles != null) {
                dynamicTwoFiles.clear();
                dynamicTwoFiles = null;
            }
        }

        if (staticLayerBitmap != null && !staticLayerBitmap.isRecycled()) {
            staticLayerBitmap.recycle();
            staticLayerBitmap = null;
        }

        // Clearing the static list here also empties it for any other instance sharing it.
        if (staticFiles != null) {
            staticFiles.clear();
            staticFiles = null;
        }

        timestamp = 0;

        // The listener hears of destruction only after every resource above is released.
        if (listener != null) {
            listener.onDestroy(this, logTag + ": destroy success");
        }
    }

    /**
     * setInteger writes to layerNumLocation, which stays -1 until onInit has run.
     */
    public void setLayerCount(int layerCount) {
        this.layerCount = layerCount;
        setInteger(layerNumLocation, this.layerCount);
    }

    /**
     * When false, each layer stops after its last file and its bitmap is released instead of
     * wrapping.
     */
    public void setLoop(boolean value) {
        loopEnabled = value;
    }

    public void setListener(TDFilterListener listener) {
        this.listener = listener;
    }
}
