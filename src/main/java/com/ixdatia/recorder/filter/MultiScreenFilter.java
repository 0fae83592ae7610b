package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

/**
 * Split screen: the picture repeated in screenCount strips, side by side (mode 0) or stacked
 * (mode 1), each strip showing the middle part of the picture.
 */
public class MultiScreenFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float count;\n"
            + "uniform int vertical;\n"
            + "void main() {\n"
            + "    highp vec2 uv = textureCoordinate;\n"
            + "    if (vertical == 1) uv.y = 0.5 + (fract(uv.y * count) - 0.5) / count;\n"
            + "    else uv.x = 0.5 + (fract(uv.x * count) - 0.5) / count;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    private final int mode;
    private int screenCount;
    private int countLocation;
    private int verticalLocation;

    public MultiScreenFilter(int mode, int screenCount) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.mode = mode;
        this.screenCount = screenCount;
    }

    @Override
    public void onInit() {
        super.onInit();
        countLocation = GLES20.glGetUniformLocation(getProgram(), "count");
        verticalLocation = GLES20.glGetUniformLocation(getProgram(), "vertical");
    }

    public void setScreenCount(int screenCount) {
        this.screenCount = screenCount;
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1f(countLocation, Math.max(screenCount, 1));
        GLES20.glUniform1i(verticalLocation, mode == 1 ? 1 : 0);
    }
}
