package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

/**
 * Thin-body and zoom: stretches the picture about its centre by a width and a height scale
 * (above 1 enlarges). Horizontal/vertical scales are the same as width/height; the thin-body
 * scale stretches the height; zoom scales both.
 */
public class BeautyFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 scale;\n"
            + "void main() {\n"
            + "    highp vec2 uv = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));\n"
            + "}";

    private float widthScale = 1.0f;
    private float heightScale = 1.0f;
    private int scaleLocation;

    public BeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
    }

    public void setWidthScale(float scale) {
        widthScale = scale > 0 ? scale : 1.0f;
    }

    public void setHeightScale(float scale) {
        heightScale = scale > 0 ? scale : 1.0f;
    }

    public void setHorizontalScale(float scale) {
        setWidthScale(scale);
    }

    public void setVerticalScale(float scale) {
        setHeightScale(scale);
    }

    public void setThinBodyScale(float scale) {
        setHeightScale(scale);
    }

    public void setZoom(float zoom) {
        setWidthScale(zoom);
        setHeightScale(zoom);
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform2f(scaleLocation, widthScale, heightScale);
    }
}
