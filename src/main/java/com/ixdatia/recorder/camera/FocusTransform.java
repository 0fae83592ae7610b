/*
 * Builds a matrix that maps the camera's [-1000,1000] area space onto a view of a given size, with
 * optional mirroring and rotation. The inverse is stored to map view points back. updateMatrix
 * records the size and rebuilds both matrices through configureMatrix.
 */
package com.ixdatia.recorder.camera;

import android.graphics.Matrix;

public class FocusTransform {
    private int viewWidth;
    private int viewHeight;
    private Matrix inverseMatrix = new Matrix();

    public void updateMatrix(int previewWidth, int previewHeight, boolean mirroring, int displayOrientation){
        viewWidth = previewWidth;
        viewHeight = previewHeight;

        Matrix matrix = new Matrix();
        configureMatrix(matrix, mirroring, displayOrientation, viewWidth, viewHeight);
        matrix.invert(inverseMatrix);
    }

    // Maps the [-1000, 1000] camera area space onto the view, with optional mirroring and rotation
    public void configureMatrix(Matrix matrix, boolean mirroring, int displayOrientation, int viewWidth, int viewHeight) {
        // The set and post calls apply in order: mirror, rotate, scale, translate. With width
        // 1000, area x 1000 becomes 500+500 = 1000.
        matrix.setScale(mirroring ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        float width = viewWidth;
        float height = viewHeight;
        matrix.postScale(
                width / 2000f,
                height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
    }
}
