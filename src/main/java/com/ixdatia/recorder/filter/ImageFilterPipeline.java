package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Picture-in-picture compositor: the input frame drawn into the main rectangle and a second
 * texture (courseware, remote video, overlay) into the sub rectangle, blended by the sub alpha
 * times the strength. Rectangles are x, y, width, height as fractions of the output, from the top
 * left. Blend mode 0 mixes by alpha, 1 screens the sub picture over the main one.
 */
public class ImageFilterPipeline extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D subTexture;\n"
            + "uniform highp vec4 mainRect;\n"
            + "uniform highp vec4 subRect;\n"
            + "uniform lowp float subAlpha;\n"
            + "uniform lowp float hasSub;\n"
            + "uniform int blendMode;\n"
            + "bool inside(highp vec2 p) { return p.x >= 0.0 && p.x <= 1.0 && p.y >= 0.0 && p.y <= 1.0; }\n"
            + "void main() {\n"
            + "    highp vec2 p = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
            + "    lowp vec4 color = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "    highp vec2 m = (p - mainRect.xy) / mainRect.zw;\n"
            + "    if (inside(m)) color = texture2D(inputImageTexture, vec2(m.x, 1.0 - m.y));\n"
            + "    if (hasSub > 0.5 && subRect.z > 0.0 && subRect.w > 0.0) {\n"
            + "        highp vec2 s = (p - subRect.xy) / subRect.zw;\n"
            + "        if (inside(s)) {\n"
            + "            lowp vec4 sub = texture2D(subTexture, s);\n"
            + "            lowp vec3 blended = blendMode == 1 ? 1.0 - (1.0 - color.rgb) * (1.0 - sub.rgb) : sub.rgb;\n"
            + "            color = vec4(mix(color.rgb, blended, sub.a * subAlpha), color.a);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}";

    private final float[] mainRect = {0f, 0f, 1f, 1f};
    private final float[] subRect = {0f, 0f, 1f, 1f};
    private float subAlpha = 1.0f;
    private float strength = 1.0f;
    private int blendMode;
    private int level;
    private int filterIndex;
    private int mainFillMode;
    private int subFillMode;
    private final float[] sliderParams = new float[4];
    private int subTexture = -1;
    private int subLocation;
    private int mainRectLocation;
    private int subRectLocation;
    private int subAlphaLocation;
    private int hasSubLocation;
    private int blendModeLocation;

    public ImageFilterPipeline() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        subLocation = GLES20.glGetUniformLocation(getProgram(), "subTexture");
        mainRectLocation = GLES20.glGetUniformLocation(getProgram(), "mainRect");
        subRectLocation = GLES20.glGetUniformLocation(getProgram(), "subRect");
        subAlphaLocation = GLES20.glGetUniformLocation(getProgram(), "subAlpha");
        hasSubLocation = GLES20.glGetUniformLocation(getProgram(), "hasSub");
        blendModeLocation = GLES20.glGetUniformLocation(getProgram(), "blendMode");
    }

    public void initialize() {
        init();
    }

    public void setOutputSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    public int getOutputTexture() {
        return getOutputTextureId();
    }

    public void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isDirectLive,
                          ByteBuffer srcBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer, isDirectLive, srcBuffer);
    }

    /** The second picture. */
    public void setTexture(int textureId) {
        this.subTexture = textureId;
    }

    public void setPipTexture(int textureId) {
        setTexture(textureId);
    }

    public void setOverlayTexture(int textureId) {
        setTexture(textureId);
    }

    private static void set(float[] rect, float x, float y, float w, float h) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
    }

    public void setMainScreenRect(float x, float y, float w, float h) {
        set(mainRect, x, y, w, h);
    }

    public void setMainRect(float x, float y, float w, float h) {
        setMainScreenRect(x, y, w, h);
    }

    public void setSubScreenRect(float x, float y, float w, float h) {
        set(subRect, x, y, w, h);
    }

    public void setPipRect(float x, float y, float w, float h) {
        setSubScreenRect(x, y, w, h);
    }

    public void setOverlayRect(float x, float y, float w, float h) {
        setSubScreenRect(x, y, w, h);
    }

    public void setSubScreenAlpha(float alpha) {
        this.subAlpha = alpha;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setFilterStrength(float strength) {
        setStrength(strength);
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setMode(int mode) {
        setBlendMode(mode);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setSliderParams(float p0, float p1, float p2, float p3) {
        sliderParams[0] = p0;
        sliderParams[1] = p1;
        sliderParams[2] = p2;
        sliderParams[3] = p3;
    }

    public void setMainFillMode(int fillMode) {
        this.mainFillMode = fillMode;
    }

    public void setSubFillMode(int fillMode) {
        this.subFillMode = fillMode;
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform4fv(mainRectLocation, 1, mainRect, 0);
        GLES20.glUniform4fv(subRectLocation, 1, subRect, 0);
        GLES20.glUniform1f(subAlphaLocation, subAlpha * strength);
        GLES20.glUniform1f(hasSubLocation, subTexture != -1 ? 1f : 0f);
        GLES20.glUniform1i(blendModeLocation, blendMode);
    }

    @Override
    protected void onDrawArraysPre() {
        if (subTexture != -1) {
            bindTexture(1, GLES20.GL_TEXTURE_2D, subTexture, subLocation);
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
