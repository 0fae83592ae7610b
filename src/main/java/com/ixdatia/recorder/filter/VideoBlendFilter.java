package com.ixdatia.recorder.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Blends a front video over the input frame, through a mask video when one is set (its red channel
 * is the front's opacity) or else through the front's own alpha. The videos play in
 * {@link VideoTexture}s started on the first draw. Base of the video filters.
 */
abstract class VideoBlendFilter extends BaseFilter implements VideoTexture.Callback {
    static final String VIDEO_BLEND_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform samplerExternalOES frontTexture;\n"
            + "uniform samplerExternalOES maskTexture;\n"
            + "uniform float hasFront;\n"
            + "uniform float hasMask;\n"
            + "uniform float rotation;\n"
            + "void main() {\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    if (hasFront < 0.5) {\n"
            + "        gl_FragColor = base;\n"
            + "        return;\n"
            + "    }\n"
            + "    vec2 vc = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
            + "    if (rotation > 0.5) {\n"
            + "        vc = vec2(1.0) - vc;\n"
            + "    }\n"
            + "    vec4 front = texture2D(frontTexture, vc);\n"
            + "    float a = hasMask > 0.5 ? texture2D(maskTexture, vc).r : front.a;\n"
            + "    gl_FragColor = vec4(mix(base.rgb, front.rgb, a), base.a);\n"
            + "}";

    protected String frontVideoPath;
    protected String maskVideoPath;
    protected boolean looping;
    protected volatile boolean stopped;
    /** Turns the videos upside down (180 degrees). */
    protected boolean rotated;
    private VideoTexture front;
    private VideoTexture mask;
    private boolean started;
    private int frontLocation;
    private int maskLocation;
    private int hasFrontLocation;
    private int hasMaskLocation;
    private int rotationLocation;

    VideoBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, VIDEO_BLEND_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        frontLocation = GLES20.glGetUniformLocation(getProgram(), "frontTexture");
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
        hasFrontLocation = GLES20.glGetUniformLocation(getProgram(), "hasFront");
        hasMaskLocation = GLES20.glGetUniformLocation(getProgram(), "hasMask");
        rotationLocation = GLES20.glGetUniformLocation(getProgram(), "rotation");
    }

    @Override
    public void onPreDraw() {
        if (!started && !stopped) {
            started = true;
            if (frontVideoPath != null) {
                front = new VideoTexture(frontVideoPath, looping, this);
                if (!front.start()) {
                    front = null;
                }
            }
            if (maskVideoPath != null && front != null) {
                mask = new VideoTexture(maskVideoPath, looping, this);
                if (!mask.start()) {
                    mask = null;
                }
            }
            onVideoStarted(front != null);
        }
        boolean showFront = front != null && !stopped;
        GLES20.glUniform1f(hasFrontLocation, showFront ? 1f : 0f);
        GLES20.glUniform1f(hasMaskLocation, showFront && mask != null ? 1f : 0f);
        GLES20.glUniform1f(rotationLocation, rotated ? 1f : 0f);
    }

    @Override
    protected void onDrawArraysPre() {
        if (front != null && !stopped) {
            bindTexture(1, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, front.update(), frontLocation);
            if (mask != null) {
                bindTexture(2, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mask.update(), maskLocation);
            }
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        releaseVideos();
        super.onDestroy();
    }

    protected void releaseVideos() {
        if (front != null) {
            front.release();
            front = null;
        }
        if (mask != null) {
            mask.release();
            mask = null;
        }
        started = false;
    }

    protected void rewindVideos() {
        if (front != null) {
            front.rewind();
        }
        if (mask != null) {
            mask.rewind();
        }
    }

    protected void seekVideos(long ms) {
        if (front != null && Math.abs(front.getCurrentPosition() - ms) > 100) {
            front.seekTo(ms);
            if (mask != null) {
                mask.seekTo(ms);
            }
        }
    }

    protected void setVideosLooping(boolean looping) {
        this.looping = looping;
        if (front != null) {
            front.setLooping(looping);
        }
        if (mask != null) {
            mask.setLooping(looping);
        }
    }

    /** Hook after the videos were started on the GL thread. */
    protected void onVideoStarted(boolean ok) {
    }

    @Override
    public void onComplete(VideoTexture video) {
    }

    @Override
    public void onError(VideoTexture video, int what, String msg) {
    }
}
