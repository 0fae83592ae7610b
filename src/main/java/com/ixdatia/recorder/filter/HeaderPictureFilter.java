package com.ixdatia.recorder.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header pictures in front of the recording, one after the other, each for
 * {@link #PICTURE_DURATION_MS}; the listener hears when the last one has been shown.
 */
public class HeaderPictureFilter extends BaseFilter {
    public static final long PICTURE_DURATION_MS = 2000;

    public interface Listener {
        void onComplete(HeaderPictureFilter filter);
    }

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D pictureTexture;\n"
            + "uniform lowp float hasPicture;\n"
            + "uniform lowp float rotation;\n"
            + "void main() {\n"
            + "    highp vec2 uv = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
            + "    if (rotation > 0.5) uv = vec2(1.0) - uv;\n"
            + "    gl_FragColor = hasPicture > 0.5 ? texture2D(pictureTexture, uv) : texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final int type;
    private final List<String> picturePaths = new ArrayList<>();
    private int rotation;
    private Listener listener;
    private int current = -1;
    private long currentStart;
    private int pictureTexture = OpenGLUtils.NO_TEXTURE;
    private boolean completed;
    private int pictureLocation;
    private int hasPictureLocation;
    private int rotationLocation;

    public HeaderPictureFilter(int type) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.type = type;
    }

    public void setPicturePaths(List<String> paths) {
        picturePaths.clear();
        picturePaths.addAll(paths);
    }

    /** 180 turns the pictures upside down. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onInit() {
        super.onInit();
        pictureLocation = GLES20.glGetUniformLocation(getProgram(), "pictureTexture");
        hasPictureLocation = GLES20.glGetUniformLocation(getProgram(), "hasPicture");
        rotationLocation = GLES20.glGetUniformLocation(getProgram(), "rotation");
    }

    @Override
    public void uploadBitmaps() {
        if (completed) {
            return;
        }
        long now = System.currentTimeMillis();
        if (current >= 0 && now - currentStart < PICTURE_DURATION_MS) {
            return;
        }
        current++;
        currentStart = now;
        if (current >= picturePaths.size()) {
            completed = true;
            if (listener != null) {
                listener.onComplete(this);
            }
            return;
        }
        Bitmap bitmap = FileUtils.loadImageByPath(picturePaths.get(current));
        if (bitmap != null) {
            pictureTexture = OpenGLUtils.updateTexture2(bitmap, pictureTexture, true);
        }
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1f(rotationLocation, rotation == 180 ? 1f : 0f);
    }

    @Override
    protected void onDrawArraysPre() {
        boolean show = !completed && pictureTexture != OpenGLUtils.NO_TEXTURE;
        GLES20.glUniform1f(hasPictureLocation, show ? 1f : 0f);
        if (show) {
            bindTexture(1, GLES20.GL_TEXTURE_2D, pictureTexture, pictureLocation);
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        if (pictureTexture != OpenGLUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{pictureTexture}, 0);
            pictureTexture = OpenGLUtils.NO_TEXTURE;
        }
        super.onDestroy();
    }
}
