/*
 * Gives the two passes of a DualProgramFilter one-texel step sizes through their texelWidthOffset
 * and texelHeightOffset uniforms. The first pass gets a horizontal step and the second a vertical
 * one. The steps are computed again after init and whenever the output size changes.
 */
package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

public class TexelOffsetFilter extends DualProgramFilter {

    public TexelOffsetFilter(String vertexShader1, String fragmentShader1, String vertexShader2,
                             String fragmentShader2) {
        super(vertexShader1, fragmentShader1, vertexShader2, fragmentShader2);
    }

    @Override
    public void onInit() {
        super.onInit();
        updateTexelOffsets();
    }

    /**
     * For a 720-wide output and ratio 1, pass 0 gets texelWidthOffset 1/720, about 0.00139, and
     * texelHeightOffset 0. Pass 1 mirrors this, dividing by outputHeight instead.
     */
    protected void updateTexelOffsets() {
        float texelOffsetRatioX = getWidthRatio();
        BaseFilter horizontalBlurFilter = filters.get(0);
        int widthOffsetLocation1 = GLES20.glGetUniformLocation(horizontalBlurFilter.getProgram(), "texelWidthOffset");
        int heightOffsetLocation1 = GLES20.glGetUniformLocation(horizontalBlurFilter.getProgram(), "texelHeightOffset");
        horizontalBlurFilter.setFloat(widthOffsetLocation1, texelOffsetRatioX / outputWidth);
        horizontalBlurFilter.setFloat(heightOffsetLocation1, 0.0f);

        float texelOffsetRatioY = getHeightRatio();
        BaseFilter verticalBlurFilter = filters.get(1);
        int widthOffsetLocation2 = GLES20.glGetUniformLocation(verticalBlurFilter.getProgram(), "texelWidthOffset");
        int heightOffsetLocation2 = GLES20.glGetUniformLocation(verticalBlurFilter.getProgram(), "texelHeightOffset");
        verticalBlurFilter.setFloat(widthOffsetLocation2, 0.0f);
        verticalBlurFilter.setFloat(heightOffsetLocation2, texelOffsetRatioY / outputHeight);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // The offsets are computed again only after the superclass has handled the resize.
        super.onOutputSizeChanged(width, height);
        updateTexelOffsets();
    }

    /**
     * Overriding this scales the horizontal step; 1 means a step of exactly one texel.
     */
    public float getWidthRatio() {
        return 1;
    }

    public float getHeightRatio() {
        return 1;
    }

}
