package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

/**
 * Puts a second picture next to the frame: type 0 side by side (frame left), 1 stacked (frame
 * top). With crop enabled each half shows the middle of its picture at the aspect ratio
 * (width/height of a half), otherwise the whole picture squeezed in.
 */
public class StitchFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D secondTexture;\n"
            + "uniform int type;\n"
            + "uniform highp float crop;\n"
            + "void main() {\n"
            + "    highp vec2 uv = textureCoordinate;\n"
            + "    bool first = type == 1 ? uv.y >= 0.5 : uv.x < 0.5;\n"
            + "    if (type == 1) { uv.y = fract(uv.y * 2.0); uv.x = 0.5 + (uv.x - 0.5) * crop; }\n"
            + "    else { uv.x = fract(uv.x * 2.0); uv.y = 0.5 + (uv.y - 0.5) * crop; }\n"
            + "    gl_FragColor = first ? texture2D(inputImageTexture, uv) : texture2D(secondTexture, uv);\n"
            + "}";

    private int type;
    private float aspectRatio = 1.0f;
    private boolean cropEnabled;
    private int inputTexture = -1;
    private int secondLocation;
    private int typeLocation;
    private int cropLocation;

    public StitchFilter(int type) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.type = type;
    }

    @Override
    public void onInit() {
        super.onInit();
        secondLocation = GLES20.glGetUniformLocation(getProgram(), "secondTexture");
        typeLocation = GLES20.glGetUniformLocation(getProgram(), "type");
        cropLocation = GLES20.glGetUniformLocation(getProgram(), "crop");
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /** The picture stitched next to the frame. */
    public void setInputTexture(int textureId) {
        this.inputTexture = textureId;
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1i(typeLocation, type);
        GLES20.glUniform1f(cropLocation, cropEnabled ? Math.min(Math.max(aspectRatio, 0.01f), 1.0f) : 1.0f);
    }

    @Override
    protected void onDrawArraysPre() {
        if (inputTexture != -1) {
            bindTexture(1, GLES20.GL_TEXTURE_2D, inputTexture, secondLocation);
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
