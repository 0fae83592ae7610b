package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

/**
 * Draws the input frame with a second texture blended over it by that texture's alpha.
 */
public class TextureFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D overlayTexture;\n"
            + "uniform lowp float hasOverlay;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 over = texture2D(overlayTexture, textureCoordinate);\n"
            + "    gl_FragColor = hasOverlay > 0.5 ? vec4(mix(base.rgb, over.rgb, over.a), base.a) : base;\n"
            + "}";

    private int overlayTexture = -1;
    private int overlayLocation;
    private int hasOverlayLocation;

    public TextureFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        overlayLocation = GLES20.glGetUniformLocation(getProgram(), "overlayTexture");
        hasOverlayLocation = GLES20.glGetUniformLocation(getProgram(), "hasOverlay");
    }

    /** The texture drawn over the input (-1 for none). */
    public void setOverlayTexture(int textureId) {
        this.overlayTexture = textureId;
    }

    public void setBlendTexture(int textureId) {
        setOverlayTexture(textureId);
    }

    public void setInputTexture(int textureId) {
        setOverlayTexture(textureId);
    }

    public void setTextureId(int textureId) {
        setOverlayTexture(textureId);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(hasOverlayLocation, overlayTexture != -1 ? 1f : 0f);
        if (overlayTexture != -1) {
            bindTexture(1, GLES20.GL_TEXTURE_2D, overlayTexture, overlayLocation);
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
