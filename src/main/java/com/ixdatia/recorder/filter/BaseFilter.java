package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

import com.ixdatia.recorder.glutils.OpenGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GLES 2 filter: a program drawing an input texture over a quad, into its own framebuffer (whose
 * texture is getOutputTextureId()) or into the framebuffer bound by the caller. Subclasses add
 * uniforms in onInit/onPreDraw, or replace draw().
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + "uniform sampler2D inputImageTexture;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int programId;
    protected int attribPosition;
    protected int uniformTexture;
    protected int attribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    private boolean isInitialized;
    protected boolean mirrored;
    protected boolean flipped;
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private FloatBuffer transformedTexCoords;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Compiles the program (once until destroy()); call on the GL thread. */
    public final void init() {
        if (isInitialized) {
            return;
        }
        onInit();
        isInitialized = true;
        onInitialized();
    }

    public void onInit() {
        programId = OpenGLUtils.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(programId, "position");
        uniformTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        attribTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
    }

    public void onInitialized() {
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /** Frees the program and framebuffer; call on the GL thread. */
    public final void destroy() {
        isInitialized = false;
        destroyFrameBuffers();
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
        onDestroy();
    }

    /** Same as destroy(). */
    public void release() {
        destroy();
    }

    public void onDestroy() {
    }

    /** Sets the output size and (re)creates the framebuffer when the size changes. */
    public void onOutputSizeChanged(final int width, final int height) {
        if (frameBuffers != null && width == outputWidth && height == outputHeight) {
            onOutputSizeChanged();
            return;
        }
        outputWidth = width;
        outputHeight = height;
        destroyFrameBuffers();
        frameBuffers = new int[1];
        frameBufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        OpenGLUtils.bindTextureToFrameBuffer(frameBufferTextures[0], frameBuffers[0], width, height);
        onOutputSizeChanged();
    }

    /** Hook after the output size changed. */
    public void onOutputSizeChanged() {
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    public int getFrameBufferId() {
        return frameBuffers != null ? frameBuffers[0] : -1;
    }

    /** The texture of the framebuffer the filter draws into. */
    public int getOutputTextureId() {
        return frameBufferTextures != null ? frameBufferTextures[0] : -1;
    }

    public int getProgram() {
        return programId;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /** Mirrors the picture left to right. */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /** Flips the picture upside down. */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Runs pending tasks, then draws. With isDirectLive the filter draws into its own framebuffer,
     * else into the bound one; srcBuffer, when given, receives the RGBA pixels drawn.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isDirectLive,
                       ByteBuffer srcBuffer) {
        draw(textureId, cubeBuffer, textureBuffer, isDirectLive, srcBuffer);
    }

    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isDirectLive,
                     ByteBuffer srcBuffer) {
        if (!isInitialized) {
            return;
        }
        GLES20.glUseProgram(programId);
        onPreDraw();
        runPendingOnDrawTasks();
        uploadBitmaps();
        if (isDirectLive && getFrameBufferId() > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getFrameBufferId());
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        FloatBuffer texCoords = transform(textureBuffer);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (srcBuffer != null) {
            srcBuffer.position(0);
            GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, srcBuffer);
        }
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        onDrawArraysAfter();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (isDirectLive && getFrameBufferId() > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /** The texture coordinates with mirroring and flipping applied. */
    private FloatBuffer transform(FloatBuffer textureBuffer) {
        if (!mirrored && !flipped) {
            return textureBuffer;
        }
        int n = textureBuffer.capacity();
        if (transformedTexCoords == null || transformedTexCoords.capacity() != n) {
            transformedTexCoords = ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        for (int i = 0; i < n; i++) {
            float v = textureBuffer.get(i);
            boolean x = i % 2 == 0;
            transformedTexCoords.put(i, (x && mirrored) || (!x && flipped) ? 1.0f - v : v);
        }
        return transformedTexCoords;
    }

    /** Hook run each draw with the program in use, before pending tasks. */
    public void onPreDraw() {
    }

    /** Hook for uploading bitmaps to textures, run each draw. */
    public void uploadBitmaps() {
    }

    /** Hook to bind extra textures before the quad is drawn. */
    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysAfter() {
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    public void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    public void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    public void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    public void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    /** Binds texture to the given unit and sampler uniform. */
    protected static void bindTexture(int unit, int target, int texture, int location) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(location, unit);
    }
}
