/*
 * Renders camera frames on the GL thread. OES external textures are drawn through one shader
 * program into offscreen framebuffers, and ordinary 2D textures are redrawn through a second
 * program into main, display-sized or single-sized framebuffers, with optional RGBA readback.
 * Callers set a context and call init() while a GL context is current, and only then call the size
 * setters, which do nothing until the renderer is initialized. updateLayout fits the target aspect
 * ratio into a container and stores the output size and crop offsets that updateRotatedTexCoords
 * and the render methods then use. Most draw methods bind their own framebuffer and reset the
 * binding to 0 after drawing; drawTexture instead draws into whatever framebuffer is already
 * bound.
 */
package com.ixdatia.recorder.effect;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.ixdatia.recorder.glutils.AssetFileReader;
import com.ixdatia.recorder.glutils.Geometry;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.glutils.Rotation;
import com.ixdatia.recorder.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class GlRenderer {
    private static final String TAG = "TDGLRender";
    private Context context;

    /**
     * 目标尺寸（输出模块尺寸），默认9：16
     */
    private static int defaultAspectW = 9, defaultAspectH = 16;
    /**
     * Only the ratio of these two values matters to updateLayout; setTargetSize restores 9:16
     * whenever either side is below 1.
     */
    private int targetWidth = defaultAspectW, targetHeight = defaultAspectH;

    /**
     * 输出尺寸
     */
    private int outputWidth, outputHeight;
    /**
     * 裁切比例，取值0～1
     */
    private float fillOffsetX, fillOffsetY;

    /**
     * Two slots, each holding a GL program id and its attribute and uniform locations. Slot 0 is
     * built from the OES shaders and used by renderFrameWithMatrix; slot 1 is built from the 2D
     * shaders and used by the other textured draws. A program id of 0 means not yet loaded, which
     * is what initProgram checks, and -1 for a location means it has not been looked up.
     */
    private ArrayList<HashMap<String, Integer>> programs = new ArrayList<HashMap<String, Integer>>(2) {{
        for (int i = 0; i < 2; i++) {
            HashMap<String, Integer> hashMap = new HashMap<>();
            hashMap.put("program", 0);
            hashMap.put("aPosition", -1);
            hashMap.put("uTextureSample", -1);
            hashMap.put("uMVPMatrix", -1);
            hashMap.put("aTexCoord", -1);
            add(hashMap);
        }
    }};

    /**
     * Created lazily by the first drawPoints call, while pointProgram is still 0.
     */
    private int pointProgram = 0;
    private int pointColorHandle = -1;
    private int pointPositionHandle = -1;

    /**
     * Set by setMainSize; drawPoints also uses it as the viewport for the texture it draws on.
     */
    private int mainWidth, mainHeight; // 主要FBO宽高
    /**
     * Starts at 180x320 rather than 0, so the first setViewSize with a different size already
     * counts as having a previous size and creates the display buffers. A first call with exactly
     * 180x320 returns early and creates none.
     */
    private int viewWidth = 180, viewHeight = 320; // 显示View宽高
    /**
     * Set by setSingleSize and used as drawToSingle's viewport.
     */
    private int singleWidth, singleHeight;
    private boolean initialized;
    /**
     * Becomes true once setViewSize replaces a positive view size, and nothing clears it; while it
     * is false, initSecondary allocates nothing.
     */
    private boolean hasPreviousSize = false;

    /**
     * Four vertices of a triangle strip at two floats each, 4 bytes per float. The buffer is
     * direct and in native byte order because GLES20 reads it as a client-side array.
     */
    private final FloatBuffer positionBuffer = ByteBuffer.allocateDirect(Geometry.VERTEX_COORDS.length * 4).order(
            ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * texCoordBuffer is the unmodified set used by drawTexture. flippedTexCoordBuffer is used by
     * drawToMainBuffer and drawToSecondaryBuffer, and as a fallback in renderFrameWithMatrix.
     */
    private final FloatBuffer texCoordBuffer, flippedTexCoordBuffer;
    private FloatBuffer fullScreenPositionBuffer; /*用来铺满绘制纹理, 值和positionBuffer一样*/
    private FloatBuffer rotatedTexCoordBuffer; /*用来对纹理坐标进行旋转*/
    /**
     * Stays null until updateRotatedTexCoords runs; renderFrameWithMatrix and drawToSingle fall
     * back to other coordinate buffers while it is null.
     */
    private FloatBuffer rotatedTexCoords; /*按旋转和裁切比例生成的纹理坐标*/
    /**
     * Used as the MVP matrix when renderFrameWithMatrix is given no matrix.
     */
    private float identityMatrix[];

    /*主FBO及其纹理*/
    private int[] mainFramebuffers, mainTextures;
    /*显示尺寸的FBO及其纹理*/
    private int[] secondaryFramebuffers, secondaryTextures;
    /*单独尺寸的FBO及其纹理*/
    private int[] singleFramebuffers, singleTextures;

    /**
     * One framebuffer with no texture of its own; drawPoints attaches the caller's texture to it
     * on each call.
     */
    private int[] pointFramebuffer;

    public GlRenderer() {
        // Each buffer is rewound to position 0 after filling, so the first glVertexAttribPointer
        // reads from its start.
        positionBuffer.put(Geometry.VERTEX_COORDS).position(0);
        fullScreenPositionBuffer = ByteBuffer.allocateDirect(Geometry.VERTEX_COORDS.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        fullScreenPositionBuffer.put(Geometry.VERTEX_COORDS).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(Geometry.TEXTURE_COORDS).position(0);

        flippedTexCoordBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTexCoordBuffer.put(Geometry.getTextureCoords(Rotation.NORMAL, false, true, 0.f, 0.f)).position(0);

        rotatedTexCoordBuffer = ByteBuffer.allocateDirect(Geometry.ROTATED_TEXTURE_COORDS.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        // The default coordinates for drawToSingle, used until updateRotatedTexCoords fills
        // rotatedTexCoords.
        rotatedTexCoordBuffer.put(Geometry.getTextureCoords(Rotation.ROTATION_90, false, false, 0.f, 0.f)).position(0);
        identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must run after setContext while a GL context is current, because it reads the shader text
     * through the context and compiles both programs. The initialized flag makes repeated calls do
     * nothing.
     */
    public void init() {
        if (initialized) {
            return;
        }
        String vertexShader = AssetFileReader.readText(context, "shader/td_camera_vshader");
        String fragmentShader = AssetFileReader.readText(context, "shader/td_camera_fshader");

        String vertexOESExt = AssetFileReader.readText(context, "shader/td_camera_vshader_oes");
        String fragmentOESExt = AssetFileReader.readText(context, "shader/td_camera_fshader_oes");
        // The OES pair goes into slot 0 and the 2D pair into slot 1; every draw method depends on
        // this order.
        initProgram(vertexOESExt, fragmentOESExt, programs.get(0));
        initProgram(vertexShader, fragmentShader, programs.get(1));
        initialized = true;
    }

    public void setTargetSize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // Either side below 1 resets both sides, so (0, 16) becomes 9:16, and updateLayout never
        // divides by a zero target side.
        if (this.targetWidth < 1 || this.targetHeight < 1) {
            this.targetWidth = defaultAspectW;
            this.targetHeight = defaultAspectH;
        }
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    /**
     * Rebuilds the display-sized framebuffers only when the size actually changes. textureParams
     * is how many framebuffer/texture pairs to create; drawToSecondaryBuffer uses only the first.
     */
    public void setViewSize(int width, int height, int textureParams) {
        if (!initialized) {
            return;
        }
        if (viewWidth == width && viewHeight == height) {
            return;
        }

        if ((viewWidth > 0) && (viewHeight > 0)) {
            hasPreviousSize = true;
        }

        viewWidth = width;
        viewHeight = height;
        initSecondary(width, height, textureParams);
    }

    /**
     * Passing the same size as before returns early; any other size releases the single
     * framebuffer and recreates it.
     */
    public void setSingleSize(int width, int height) {
        if (!initialized) {
            return;
        }
        if (singleWidth == width && singleHeight == height) {
            return;
        }

        singleWidth = width;
        singleHeight = height;

        initSingle(width, height);
    }

    /**
     * Creates two main framebuffers, which drawToMainBuffer needs because it draws into index 1.
     */
    public void setMainSizeDouble(int width, int height) {
        this.setMainSize(width, height, 2);
    }

    /**
     * A size change recreates all main framebuffers. Changing only textureParams at the same size
     * has no effect because of the size check. renderFrameWithMatrix uses slot 0 and
     * drawToMainBuffer uses slot 1, so at least two are needed for both.
     */
    public void setMainSize(int width, int height, int textureParams) {
        if (!initialized) {
            return;
        }
        if (this.mainWidth == width && this.mainHeight == height) {
            return;
        }
        this.mainWidth = width;
        this.mainHeight = height;
        initMain(width, height, textureParams);
    }

    /**
     * Loads only when the slot's program is 0, so a call on a loaded slot, or on one that release
     * marked -1, changes nothing.
     */
    private void initProgram(String vertexShader, String fragmentShader, HashMap<String, Integer> programParams) {
        if (programParams.get("program") == 0) {
            int programId = OpenGLUtils.loadProgram(vertexShader, fragmentShader);
            programParams.put("program", programId);
            programParams.put("aPosition", GLES20.glGetAttribLocation(programId, "aPosition"));
            programParams.put("uTextureSample", GLES20.glGetUniformLocation(programId, "uTextureSample"));
            programParams.put("uMVPMatrix", GLES20.glGetUniformLocation(programId, "uMVPMatrix"));
            programParams.put("aTexCoord", GLES20.glGetAttribLocation(programId, "aTexCoord"));
        }
    }

    /**
     * The framebuffer is generated only when absent, so a repeated call keeps the existing one.
     */
    private void initPointProgram() {
        pointProgram = OpenGLUtils.loadProgram(
                AssetFileReader.readText(this.context, "shader/td_point_vshader"),
                AssetFileReader.readText(this.context, "shader/td_point_fshader"));
        OpenGLUtils.checkGlError("loadProgram");

        pointColorHandle = GLES20.glGetUniformLocation(pointProgram, "uColor");
        OpenGLUtils.checkGlError("glGetAttribLocation");

        pointPositionHandle = GLES20.glGetAttribLocation(pointProgram, "aPosition");
        OpenGLUtils.checkGlError("glGetUniformLocation");

        if (pointFramebuffer == null) {
            pointFramebuffer = new int[1];
            GLES20.glGenFramebuffers(1, pointFramebuffer, 0);
        }
    }

    /**
     * @param containerWidth 显示容器宽
     * @param containerHeight 显示容器高
     */
    public void updateLayout(int containerWidth, int containerHeight) {
        // Scale factors from target to container; the smaller one fits the target inside. E.g.
        // 9:16 in 1080x2340 gives rateW=120 and rateH=146.25, so the rateW branch runs with
        // displayHeight=1920 and fillOffsetX=(1-1920/2340)/2≈0.0897. In 1440x1920, rateW=160 and
        // rateH=120, so displayWidth=1080 and fillOffsetY=(1-1080/1440)/2=0.125. A container of
        // exactly 1080x1920 gives both offsets 0.
        float rateW = containerWidth / (float) targetWidth;
        float rateH = containerHeight / (float) targetHeight;

        // This is float equality, so ratios that differ only by rounding take a crop branch with
        // an offset near zero.
        if (rateW == rateH) {
            fillOffsetX = 0;
            fillOffsetY = 0;
            outputWidth = containerWidth;
            outputHeight = containerHeight;
        } else if (rateW < rateH) {
            // The container is relatively taller: the width fills it, the height shrinks to
            // targetHeight*rateW, and half of the unused height fraction goes into fillOffsetX.
            float displayHeight = targetHeight * rateW;
            fillOffsetX = (1f - displayHeight / containerHeight) / 2;
            fillOffsetY = 0;
            outputWidth = containerWidth;
            // The (int) cast truncates, so outputHeight can be up to one pixel below
            // displayHeight.
            outputHeight = (int) displayHeight;
        } else if (rateW > rateH) {
            // The container is relatively wider: the height fills it, and half of the unused width
            // fraction goes into fillOffsetY.
            float displayWidth = targetWidth * rateH;
            fillOffsetX = 0;
            fillOffsetY = (1f - displayWidth / containerWidth) / 2;
            outputWidth = (int) displayWidth;
            outputHeight = containerHeight;
        }
    }

    /**
     * Uses the offsets from the last updateLayout, so call it again after updateLayout whenever
     * the layout or rotation changes. rotationValue is converted through Rotation.fromInt, and
     * flipHorizontal is passed through unchanged.
     */
    public void updateRotatedTexCoords(int rotationValue, boolean flipHorizontal) {
        float texCoords[] = Geometry.getTextureCoords(
                Rotation.fromInt(rotationValue),
                true,
                flipHorizontal,
                fillOffsetX,
                fillOffsetY);
        // Allocated once, at the length of the first coordinate array, and then reused. clear()
        // resets position and limit so that put starts at 0 each time.
        if (rotatedTexCoords == null) {
            rotatedTexCoords = ByteBuffer.allocateDirect(texCoords.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        rotatedTexCoords.clear();
        rotatedTexCoords.put(texCoords).position(0);
    }


    /**
     * 将输入的OES纹理渲染到mainFBO上，返回mainFBO第一个纹理的texId
     * 同时可将渲染结果读出到传入的ByteBuffer
     *
     * @param inputTexture   输入纹理
     * @param outBuffer      传出RGBA数据，无需传出，则传null
     */
    public int renderFrame(int inputTexture, ByteBuffer outBuffer) {
        // Uses the rotated, cropped coordinates and the identity matrix.
        return renderFrameWithMatrix(inputTexture, outBuffer, true, null);
    }

    public int renderFrameFlipped(int inputTexture, ByteBuffer outBuffer, boolean flipVertical) {
        // Passing false for flipVertical selects the fixed flipped coordinates instead of the
        // rotated ones.
        return renderFrameWithMatrix(inputTexture, outBuffer, flipVertical, null);
    }

    /**
     * Draws the OES input into main framebuffer 0 at outputWidth x outputHeight and returns
     * mainTextures[0]. It returns -1 when the main buffers are missing, the renderer is not
     * initialized, inputTexture is negative or the OES program is not loaded. setMainSize and
     * updateLayout must run first; while outputWidth is still 0 the viewport is empty.
     */
    public int renderFrameWithMatrix(int inputTexture, ByteBuffer outBuffer, boolean flipVertical,
                                     float[] matrix) {
        if ((mainFramebuffers == null) ||
                !initialized ||
                (inputTexture < 0)) {
            return -1;
        }
        int programHandle = programs.get(0).get("program");

        if (programHandle <= 0) {
            return -1;
        }
        float[] matrix_mvp = matrix != null ? matrix : identityMatrix;
        GLES20.glUseProgram(programs.get(0).get("program"));
        OpenGLUtils.checkGlError("glUseProgram(" + programs.get(0).get("program") + ")");

        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // first.
        positionBuffer.position(0);
        int position = programs.get(0).get("aPosition");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(position);

        // 旋转纹理
        FloatBuffer textureCoordinate;
        // true selects the rotated, cropped coordinates from updateRotatedTexCoords; false selects
        // the fixed flipped set.
        if (flipVertical) {
            textureCoordinate = rotatedTexCoords;
        } else {
            textureCoordinate = flippedTexCoordBuffer;
        }

        // Until updateRotatedTexCoords has run, rotatedTexCoords is null and the flipped set is
        // used instead.
        if(textureCoordinate == null){
            textureCoordinate = flippedTexCoordBuffer;
        }

        if(textureCoordinate == null){
            textureCoordinate = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.length * 4).order(
                    ByteOrder.nativeOrder()).asFloatBuffer();
            textureCoordinate.put(Geometry.getTextureCoords(Rotation.NORMAL, false, true, 0.f, 0.f)).position(0);
        }

        textureCoordinate.position(0);
        int textureCoordinateHandle = programs.get(0).get("aTexCoord");
        GLES20.glVertexAttribPointer(textureCoordinateHandle,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                textureCoordinate);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

        // Unit 0 holds the input and the sampler uniform is set to 0, so the OES program samples
        // that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture); // 设置输入纹理ID
        GLES20.glUniform1i(programs.get(0).get("uTextureSample"), 0); // 设置纹理采样编号

        GLES20.glUniformMatrix4fv(programs.get(0).get("uMVPMatrix"), 1, false, matrix_mvp, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mainFramebuffers[0]); // 设置输出FBO
        OpenGLUtils.checkGlError("glBindFramebuffer");
        // The viewport starts at the origin, so if the main buffer is larger than the output size,
        // only its lower-left region is drawn.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);// 绘制

        // outBuffer needs room for outputWidth*outputHeight*4 bytes, e.g. 1080*1920*4 = 8,294,400.
        // The read happens while main framebuffer 0 is still bound, so it has to come before the
        // unbind below.
        if (outBuffer != null) {
            GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    outBuffer);
        }

        // Resets attributes, texture, framebuffer and program, so the next GL code starts from the
        // default framebuffer with no program bound.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        return mainTextures[0];
    }

    /**
     * Redraws a 2D texture into the single framebuffer at singleWidth x singleHeight and returns
     * singleTextures[0]. It returns -1 when setSingleSize has not created the buffer or the
     * renderer is not initialized.
     */
    public int drawToSingle(int srcTex){
        if(singleFramebuffers == null){
            return -1;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, singleFramebuffers[0]);
        GLES20.glViewport(0, 0, singleWidth, singleHeight);

        GLES20.glUseProgram(programs.get(1).get("program"));

        if (!initialized) return -1;

        // 坐标绑定
        positionBuffer.position(0);
        int position = programs.get(1).get("aPosition");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(position);

        // 纹理映射
        FloatBuffer singleTexCoords = rotatedTexCoords != null ? rotatedTexCoords : rotatedTexCoordBuffer;
        singleTexCoords.position(0);
        int textureCoordinateHandle = programs.get(1).get("aTexCoord");
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0,
                singleTexCoords);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

        // A srcTex of -1 skips the bind, so the draw samples whatever 2D texture unit 0 currently
        // holds.
        if (srcTex != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
            GLES20.glUniform1i(programs.get(1).get("uTextureSample"), 0);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return singleTextures[0];
    }

    /**
     * Draws the x,y pairs in points as GL points in fixed opaque green directly onto textureId, by
     * attaching that texture to the point framebuffer. points.length/2 points are drawn, so 10
     * floats give 5 points and an odd trailing value is ignored. The viewport is mainWidth x
     * mainHeight, so the target texture is expected to have the main buffer size.
     */
    public void drawPoints(int textureId, float[] points) {
        if (pointProgram == 0) {
            initPointProgram();
        }
        GLES20.glUseProgram(pointProgram);
        OpenGLUtils.checkGlError("glUseProgram");

        GLES20.glUniform4f(pointColorHandle, 0.0f, 1.0f, 0.0f, 1.f);
        OpenGLUtils.checkGlError("glUniform4f(mPointsColorHandle)");

        // A new direct buffer of 4 bytes per float is allocated on every call.
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(points.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.clear();
        vertexBuffer.put(points).position(0);

        GLES20.glVertexAttribPointer(pointPositionHandle, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(pointPositionHandle);
        OpenGLUtils.checkGlError("glVertexAttribPointer(mPointsPositionHandle)");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pointFramebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureId, 0);

        // An incomplete framebuffer is only logged; the draw below still runs.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "bindFrameBuffer:  FBO init failed!");
        }

        OpenGLUtils.checkGlError("glBindFramebuffer");
        GLES20.glViewport(0, 0, mainWidth, mainHeight);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, points.length / 2);
        OpenGLUtils.checkGlError("glDrawArrays");

        // The texture stays attached to the point framebuffer after unbinding, until the next call
        // replaces the attachment.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        OpenGLUtils.checkGlError("glBindFramebuffer");
        GLES20.glDisableVertexAttribArray(pointPositionHandle);
    }

    /**
     * 将源纹理绘制到当前绑定的buffer上，成功返回1
     *
     * @param srcTex 源纹理ID
     */
    public int drawTexture(int srcTex) {
        // Draws into whatever framebuffer and viewport the caller has bound, using the full-screen
        // quad and the unflipped coordinates. Returns -1 before initialization and 1 otherwise.
        if (!initialized) {
            return -1;
        }
        GLES20.glUseProgram(programs.get(1).get("program"));

        // 坐标绑定
        fullScreenPositionBuffer.position(0);
        int position = programs.get(1).get("aPosition");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0,
                fullScreenPositionBuffer);
        GLES20.glEnableVertexAttribArray(position);

        // 纹理映射
        texCoordBuffer.position(0);
        int textureCoordinateHandle = programs.get(1).get("aTexCoord");
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0,
                texCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

        if (srcTex != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
            GLES20.glUniform1i(programs.get(1).get("uTextureSample"), 0);
        }

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * 将源纹理绘制到目标buffer上，并返回目标buffer的纹理ID
     *
     * @param srcTex 源纹理ID
     */
    public int drawToMainBuffer(int srcTex, ByteBuffer outBuffer) {
        // Draws a 2D texture into main framebuffer 1 with the flipped coordinates at the output
        // size and returns mainTextures[1], so main texture 0 can serve as the source without
        // being overwritten. Returns -1 while the main buffers are missing or the renderer is not
        // initialized.
        if (mainFramebuffers == null) {
            return -1;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mainFramebuffers[1]);

        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glUseProgram(programs.get(1).get("program"));

        if (!initialized) return -1;

        // 坐标绑定
        positionBuffer.position(0);
        int position = programs.get(1).get("aPosition");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(position);

        // 纹理映射
        flippedTexCoordBuffer.position(0);
        int textureCoordinateHandle = programs.get(1).get("aTexCoord");
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0,
                flippedTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

        if (srcTex != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
            GLES20.glUniform1i(programs.get(1).get("uTextureSample"), 0);
        }

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 读出渲染结果
        if (outBuffer != null) {
            // Same size rule as the readback in renderFrameWithMatrix, but read from main
            // framebuffer 1 while it is bound.
            GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    outBuffer);
        }

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mainTextures[1];
    }

    /**
     * 将源纹理绘制到目标buffer上，并返回目标buffer的纹理ID
     *
     * @param srcTex 源纹理ID
     */
    public int drawToSecondaryBuffer(int srcTex, ByteBuffer outBuffer) {
        // Works like drawToMainBuffer, but draws into the display-sized framebuffer at viewWidth x
        // viewHeight and returns secondaryTextures[0]. Returns -1 until setViewSize has created
        // that framebuffer.
        if (secondaryFramebuffers == null) {
            return -1;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondaryFramebuffers[0]);

        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(programs.get(1).get("program"));

        if (!initialized) return -1;

        // 坐标绑定
        positionBuffer.position(0);
        int position = programs.get(1).get("aPosition");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(position);

        // 纹理映射
        flippedTexCoordBuffer.position(0);
        int textureCoordinateHandle = programs.get(1).get("aTexCoord");
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0,
                flippedTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

        if (srcTex != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
            GLES20.glUniform1i(programs.get(1).get("uTextureSample"), 0);
        }

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 读出渲染结果
        if (outBuffer != null) {
            // outBuffer needs viewWidth*viewHeight*4 bytes, e.g. 180*320*4 = 230,400 for the
            // starting size.
            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    outBuffer);
        }

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return secondaryTextures[0];
    }

    /**
     * 初始化主FBO（可能包含双FBO），内部纹理ID存放在mainTextures中，所有的纹理为width * height大小
     *
     * @param textureParams 纹理个数
     */
    private void initMain(int width, int height, int textureParams) {
        // Releasing first leaves both arrays null, so the null check passes and the buffers are
        // rebuilt at the new size, with each of the textureParams textures getting its own
        // framebuffer.
        releaseMainBuffers();

        if (mainFramebuffers == null) {
            mainFramebuffers = new int[textureParams];
            mainTextures = new int[textureParams];

            GLES20.glGenFramebuffers(textureParams, mainFramebuffers, 0);
            GLES20.glGenTextures(textureParams, mainTextures, 0);

            for (int i = 0; i < textureParams; ++i) {
                OpenGLUtils.bindTextureToFrameBuffer(mainTextures[i], mainFramebuffers[i], width, height);
            }
        }
    }

    /**
     * Frees the old display buffers, then allocates new ones only when hasPreviousSize is set.
     */
    private void initSecondary(int width, int height, int textureParams) {
        releaseSecondaryBuffers();

        if (!hasPreviousSize) {
            return;
        }

        if (secondaryFramebuffers == null) {
            secondaryFramebuffers = new int[textureParams];
            secondaryTextures = new int[textureParams];

            GLES20.glGenFramebuffers(textureParams, secondaryFramebuffers, 0);
            GLES20.glGenTextures(textureParams, secondaryTextures, 0);

            for (int i = 0; i < textureParams; ++i) {
                OpenGLUtils.bindTextureToFrameBuffer(secondaryTextures[i], secondaryFramebuffers[i], width, height);
            }
        }
    }

    /**
     * Creates exactly one framebuffer/texture pair.
     */
    private void initSingle(int width, int height) {
        releaseSingleBuffers();

        if (singleFramebuffers == null) {
            singleFramebuffers = new int[1];
            singleTextures = new int[1];

            GLES20.glGenFramebuffers(1, singleFramebuffers, 0);
            GLES20.glGenTextures(1, singleTextures, 0);
            OpenGLUtils.bindTextureToFrameBuffer(singleTextures[0], singleFramebuffers[0], width, height);
        }
    }

    /**
     * Nulling the arrays makes renderFrameWithMatrix and drawToMainBuffer return -1 and lets
     * initMain allocate again; a second call does nothing.
     */
    public void releaseMainBuffers() {
        if (mainTextures != null) {
            GLES20.glDeleteTextures(mainTextures.length, mainTextures, 0);
            mainTextures = null;
        }

        if (mainFramebuffers != null) {
            GLES20.glDeleteFramebuffers(mainFramebuffers.length, mainFramebuffers, 0);
            mainFramebuffers = null;
        }
    }

    /**
     * Deletes only the framebuffer; release() deletes the point program.
     */
    public void releasePointFramebuffer() {
        if (pointFramebuffer != null) {
            GLES20.glDeleteFramebuffers(1, pointFramebuffer, 0);
            pointFramebuffer = null;
        }
    }

    public void releaseSecondaryBuffers() {
        if (secondaryTextures != null) {
            GLES20.glDeleteTextures(secondaryTextures.length, secondaryTextures, 0);
            secondaryTextures = null;
        }

        if (secondaryFramebuffers != null) {
            GLES20.glDeleteFramebuffers(secondaryFramebuffers.length, secondaryFramebuffers, 0);
            secondaryFramebuffers = null;
        }
    }

    public void releaseSingleBuffers() {
        if (singleTextures != null) {
            GLES20.glDeleteTextures(1, singleTextures, 0);
            singleTextures = null;
        }

        if (singleFramebuffers != null) {
            GLES20.glDeleteFramebuffers(1, singleFramebuffers, 0);
            singleFramebuffers = null;
        }
    }

    /**
     * 默认只初始化一次，释放后不可再被使用，需要重新创建, 只销毁opengl对应的对象
     */
    public final void release() {
        // Returns at once when not initialized, so a second call does nothing. Otherwise it clears
        // the flag, frees every framebuffer set, then deletes the programs.
        if (!initialized) {
            return;
        }

        initialized = false;
        releaseMainBuffers();
        releaseSecondaryBuffers();
        releaseSingleBuffers();
        releasePointFramebuffer();
        for (HashMap<String, Integer> program : programs) {
            if (program.get("program") != -1) {
                GLES20.glDeleteProgram(program.get("program"));
                LogUtils.d(TAG, "zh_debug, destroy: program=" + program);
                // -1 marks the slot as deleted. initProgram loads only when a slot holds 0, so a
                // later init() does not rebuild it, and renderFrameWithMatrix then returns -1.
                program.put("program", -1);
            }
        }
        if (pointProgram != -1) {
            GLES20.glDeleteProgram(pointProgram);
            pointProgram = -1;
        }
    }

    /**
     * Valid only after updateLayout; the readback in renderFrameWithMatrix and drawToMainBuffer
     * uses this size.
     */
    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }
}
