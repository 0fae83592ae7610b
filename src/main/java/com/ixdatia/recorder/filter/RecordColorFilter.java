package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

/**
 * A colour look for recording: colour 1 warm, 2 black and white, 3 old photo (sepia), others
 * unchanged; level is the strength from 0 (none) to 3 (full).
 */
public class RecordColorFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform int colorType;\n"
            + "uniform lowp float strength;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float gray = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    lowp vec3 o = c.rgb;\n"
            + "    if (colorType == 1) o = clamp(c.rgb * vec3(1.1, 1.0, 0.85), 0.0, 1.0);\n"
            + "    else if (colorType == 2) o = vec3(gray);\n"
            + "    else if (colorType == 3) o = clamp(vec3(gray) * vec3(1.07, 0.74, 0.43) + vec3(0.1, 0.05, 0.0), 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(mix(c.rgb, o, strength), c.a);\n"
            + "}";

    private final int level;
    private final int colorType;
    private int colorTypeLocation;
    private int strengthLocation;

    public RecordColorFilter(int level, int colorType) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.level = level;
        this.colorType = colorType;
    }

    @Override
    public void onInit() {
        super.onInit();
        colorTypeLocation = GLES20.glGetUniformLocation(getProgram(), "colorType");
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1i(colorTypeLocation, colorType);
        GLES20.glUniform1f(strengthLocation, Math.max(0, Math.min(level, 3)) / 3.0f);
    }
}
