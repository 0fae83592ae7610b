package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

/**
 * Symmetry modes: 0 shows the left half and its mirror image on the right, 1 the right half
 * mirrored onto the left (so 0 and 1 swap for a mirrored picture), 2 the top half mirrored onto
 * the bottom, 3 the bottom half onto the top. Other modes leave the picture as it is.
 */
public class ModeFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform int mode;\n"
            + "void main() {\n"
            + "    highp vec2 uv = textureCoordinate;\n"
            + "    if (mode == 0 && uv.x > 0.5) uv.x = 1.0 - uv.x;\n"
            + "    else if (mode == 1 && uv.x < 0.5) uv.x = 1.0 - uv.x;\n"
            + "    else if (mode == 2 && uv.y < 0.5) uv.y = 1.0 - uv.y;\n"
            + "    else if (mode == 3 && uv.y > 0.5) uv.y = 1.0 - uv.y;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, uv);\n"
            + "}";

    private int mode;
    private int modeLocation;

    public ModeFilter(int mode) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.mode = mode;
    }

    @Override
    public void onInit() {
        super.onInit();
        modeLocation = GLES20.glGetUniformLocation(getProgram(), "mode");
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1i(modeLocation, mode);
    }
}
