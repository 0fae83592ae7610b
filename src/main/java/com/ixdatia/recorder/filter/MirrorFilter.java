package com.ixdatia.recorder.filter;

/**
 * Redraws the front camera's frame for the stream: the camera's texture matrix and a transform
 * (e.g. a turn about the X axis) applied to the quad.
 */
public class MirrorFilter extends TransformFilter {
    public MirrorFilter() {
        setTransformEnabled(true);
    }

    /** The camera SurfaceTexture's transform matrix. */
    public void setTextureMatrix(float[] matrix) {
        setTransformMatrix(matrix);
    }

    public void setMvpMatrix(float[] matrix) {
        setMVPMatrix(matrix);
    }

    public void setTransform(float[] matrix) {
        setMVPMatrix(matrix);
    }
}
