package com.ixdatia.recorder.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the input through a model-view-projection matrix (for the quad) and, when enabled, a
 * texture matrix (for the coordinates).
 */
public class TransformFilter extends BaseFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
            + "}";

    protected final float[] mvpMatrix = new float[16];
    protected final float[] texMatrix = new float[16];
    private boolean transformEnabled;
    private int mvpLocation;
    private int texMatrixLocation;
    private final float[] identity = new float[16];

    public TransformFilter() {
        super(VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.setIdentityM(identity, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        mvpLocation = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "uTexMatrix");
    }

    /** The model-view-projection matrix of the quad. */
    public void setMVPMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mvpMatrix, 0, 16);
    }

    public void setMatrix(float[] matrix) {
        setMVPMatrix(matrix);
    }

    /** The texture-coordinate matrix, used while the transform is enabled. */
    public void setTransformMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, texMatrix, 0, 16);
    }

    public void setTransformEnabled(boolean enabled) {
        this.transformEnabled = enabled;
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, transformEnabled ? texMatrix : identity, 0);
    }
}
