/*
 * Rewrites a texture's alpha in one shader pass: each sampled pixel whose alpha is above uMinAlpha
 * gets uAlpha instead, provided uAlpha lies in 0..1, and RGB is left untouched. The setters store
 * their values in fields, and onPreDraw sends both values again before each draw.
 */
package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

/**
 * Alpha调整
 */

public class AlphaFilter extends BaseFilter {

    private int alphaHandle = -1;
    private float alpha = 1.0f;
    private int minAlphaHandle = -1;
    private float minAlpha = 0.0f;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    // 更新每个像素的alpha值
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float uAlpha;\n" +
            "uniform lowp float uMinAlpha;\n" +
            "void main()\n" +
            "{\n" +
            "     lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     if(uAlpha >= 0.0 && uAlpha <= 1.0 && color.a > uMinAlpha){\n" +
            "           color.a = uAlpha;\n" +
            "     }\n" +
            "     gl_FragColor = color;\n" +
            "}";

    public AlphaFilter(){
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * With minAlpha 0.1, a pixel of alpha 0.05 keeps its alpha, while one of alpha 0.5 takes
     * uAlpha.
     */
    public AlphaFilter(float minAlpha){
        this();
        this.minAlpha = minAlpha;
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaHandle = GLES20.glGetUniformLocation(getProgram(), "uAlpha");
        minAlphaHandle = GLES20.glGetUniformLocation(getProgram(), "uMinAlpha");
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        // Both values are sent again every frame, so values set before onInit, while the handles
        // were still -1, still reach the shader.
        setMinAlpha(minAlpha);
        setAlpha(alpha);
    }

    /**
     * Values outside 0..1, such as 1.5, fail the shader's range check and leave every pixel's
     * alpha unchanged.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        setFloat(alphaHandle, this.alpha);
    }

    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
        setFloat(minAlphaHandle, this.minAlpha);
    }
}
