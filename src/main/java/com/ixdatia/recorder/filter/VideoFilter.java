package com.ixdatia.recorder.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ixdatia.recorder.glutils.Geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Plays a video and draws its current frame with a picture (the input texture) blended over it by
 * the picture's alpha; render()/drawFrame() return the texture drawn into, sized like the viewport
 * at the first draw. Use it on the GL thread: prepare()/init(), then a draw per frame.
 */
public class VideoFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform samplerExternalOES videoTexture;\n"
            + "uniform float hasInput;\n"
            + "void main() {\n"
            + "    vec4 video = texture2D(videoTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n"
            + "    vec4 over = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = hasInput > 0.5 ? vec4(mix(video.rgb, over.rgb, over.a), 1.0) : video;\n"
            + "}";

    private final int type;
    private String videoPath;
    private VideoTexture video;
    private int inputTexture = -1;
    private int videoLocation;
    private int hasInputLocation;
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;

    public VideoFilter(int type) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.type = type;
        cubeBuffer = ByteBuffer.allocateDirect(Geometry.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(Geometry.CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(Geometry.TEXTURE_COORDS).position(0);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void setDataSource(String path) {
        setVideoPath(path);
    }

    /** Compiles the program and starts the video. */
    public void prepare() {
        init();
    }

    @Override
    public void onInit() {
        super.onInit();
        videoLocation = GLES20.glGetUniformLocation(getProgram(), "videoTexture");
        hasInputLocation = GLES20.glGetUniformLocation(getProgram(), "hasInput");
        if (videoPath != null && video == null) {
            video = new VideoTexture(videoPath, false, null);
            if (!video.start()) {
                video = null;
            }
        }
    }

    /** The picture drawn over the video (-1 for none). */
    public void setInputTexture(int textureId) {
        this.inputTexture = textureId;
    }

    public void setTextureId(int textureId) {
        setInputTexture(textureId);
    }

    /** Draws the current video frame with the picture; returns the output texture (-1 if not ready). */
    public int render() {
        if (!isInitialized() || video == null) {
            return -1;
        }
        if (getFrameBufferId() <= 0) {
            int[] viewport = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            onOutputSizeChanged(viewport[2], viewport[3]);
        }
        onDraw(inputTexture, cubeBuffer, textureBuffer, true, null);
        return getOutputTextureId();
    }

    public int drawFrame() {
        return render();
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1f(hasInputLocation, inputTexture != -1 ? 1f : 0f);
    }

    @Override
    protected void onDrawArraysPre() {
        if (video != null) {
            bindTexture(1, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, video.update(), videoLocation);
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void restartPlayback() {
        if (video != null) {
            video.rewind();
        }
    }

    @Override
    public void onDestroy() {
        if (video != null) {
            video.release();
            video = null;
        }
        super.onDestroy();
    }
}
