package com.ixdatia.recorder.filter;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ixdatia.recorder.entry.TDTex2DInfo;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.nativeapi.TDRenderEngine;
import com.ixdatia.recorder.utils.FileUtils;

/**
 * Green screen: the camera frame (setTextureInfo, refreshed through update()) is keyed on its
 * green and put over a background picture or video (setPath). The person appears once, or two to
 * four times side by side (replace mode), at the given size (fraction of the frame) and horizontal
 * position (0 left to 1 right). Key colour (hue 0..1), distance and edge width tune the keying.
 */
public class TextureFilter2 extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D personTexture;\n"
            + "uniform sampler2D imageBackground;\n"
            + "uniform samplerExternalOES videoBackground;\n"
            + "uniform float useVideo;\n"
            + "uniform float hasBackground;\n"
            + "uniform float copies;\n"
            + "uniform float size;\n"
            + "uniform float position;\n"
            + "uniform vec3 keyColor;\n"
            + "uniform float keyDistance;\n"
            + "uniform float edge;\n"
            + "uniform float rotate;\n"
            + "void main() {\n"
            + "    vec2 p = textureCoordinate;\n"
            + "    vec2 bp = vec2(p.x, 1.0 - p.y);\n"
            + "    if (rotate > 0.5) bp = vec2(1.0) - bp;\n"
            + "    vec4 bg = useVideo > 0.5 ? texture2D(videoBackground, bp) : texture2D(imageBackground, bp);\n"
            + "    if (hasBackground < 0.5) bg = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "    float cell = 1.0 / copies;\n"
            + "    float cx = fract(p.x / cell);\n"
            + "    float w = size;\n"
            + "    vec2 q = vec2((cx - (position - w * 0.5) / 1.0) / w, p.y / size);\n"
            + "    vec4 color = bg;\n"
            + "    if (q.x >= 0.0 && q.x <= 1.0 && q.y >= 0.0 && q.y <= 1.0) {\n"
            + "        vec4 person = texture2D(personTexture, q);\n"
            + "        float d = distance(normalize(person.rgb + 0.001), normalize(keyColor));\n"
            + "        float a = smoothstep(keyDistance, keyDistance + edge, d);\n"
            + "        color = vec4(mix(bg.rgb, person.rgb, a), 1.0);\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}";

    private final int type;
    private String path;
    private boolean loop;
    private TDRenderEngine.JGreenReplaceMode replaceMode = TDRenderEngine.JGreenReplaceMode.REPLACE_ONE;
    private TDRenderEngine.JRotationMode rotationMode = TDRenderEngine.JRotationMode.NoRotation;
    private TDRenderEngine renderEngine;
    private TDTex2DInfo textureInfo;
    private float density = 1.0f;
    private float size = 1.0f;
    private float position = 0.5f;
    private float keyHue = 1.0f / 3.0f;
    private float distance = 0.2f;
    private float edgeWidth = 0.1f;
    private int personTexture = -1;
    private VideoTexture video;
    private int imageTexture = OpenGLUtils.NO_TEXTURE;
    private boolean backgroundLoaded;
    private int personLocation;
    private int imageLocation;
    private int videoLocation;
    private int useVideoLocation;
    private int hasBackgroundLocation;
    private int copiesLocation;
    private int sizeLocation;
    private int positionLocation;
    private int keyColorLocation;
    private int distanceLocation;
    private int edgeLocation;
    private int rotateLocation;

    public TextureFilter2(int type) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.type = type;
    }

    @Override
    public void onInit() {
        super.onInit();
        int p = getProgram();
        personLocation = GLES20.glGetUniformLocation(p, "personTexture");
        imageLocation = GLES20.glGetUniformLocation(p, "imageBackground");
        videoLocation = GLES20.glGetUniformLocation(p, "videoBackground");
        useVideoLocation = GLES20.glGetUniformLocation(p, "useVideo");
        hasBackgroundLocation = GLES20.glGetUniformLocation(p, "hasBackground");
        copiesLocation = GLES20.glGetUniformLocation(p, "copies");
        sizeLocation = GLES20.glGetUniformLocation(p, "size");
        positionLocation = GLES20.glGetUniformLocation(p, "position");
        keyColorLocation = GLES20.glGetUniformLocation(p, "keyColor");
        distanceLocation = GLES20.glGetUniformLocation(p, "keyDistance");
        edgeLocation = GLES20.glGetUniformLocation(p, "edge");
        rotateLocation = GLES20.glGetUniformLocation(p, "rotate");
    }

    /** The background picture or video (.mp4). */
    public void setPath(String path) {
        this.path = path;
        backgroundLoaded = false;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setReplaceMode(TDRenderEngine.JGreenReplaceMode mode) {
        this.replaceMode = mode;
    }

    public void setRotationMode(TDRenderEngine.JRotationMode mode) {
        this.rotationMode = mode;
    }

    public void setRenderEngine(TDRenderEngine engine) {
        this.renderEngine = engine;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /** The person's size as a fraction of the frame (the second value is not used). */
    public void setSize(float size, float unused) {
        this.size = Math.max(0.05f, Math.min(size, 1.0f));
    }

    public float getScale() {
        return size;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    /** The key colour as a hue from 0 to 1 (green is 1/3). */
    public void setKeyColor(float hue) {
        this.keyHue = hue;
    }

    public void setColor(float hue) {
        setKeyColor(hue);
    }

    /** How far from the key colour a pixel stays transparent. */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setFar(float far) {
        setDistance(far);
    }

    /** The width of the soft edge between keyed and kept pixels. */
    public void setEdgeWidth(float width) {
        this.edgeWidth = width;
    }

    public void setWidth(float width) {
        setEdgeWidth(width);
    }

    /** Loads the background again on the next draw (after the GL context was recreated). */
    public void reload() {
        if (video != null) {
            video.release();
            video = null;
        }
        imageTexture = OpenGLUtils.NO_TEXTURE;
        backgroundLoaded = false;
    }

    /** The camera frame to key. */
    public void setTextureInfo(TDTex2DInfo info) {
        this.textureInfo = info;
    }

    /** Takes the texture of the last setTextureInfo. */
    public void update() {
        personTexture = textureInfo != null ? textureInfo.textureId : -1;
    }

    private int copies() {
        switch (replaceMode) {
            case REPLACE_TWO:
                return 2;
            case REPLACE_THREE:
            case REPLACE_THREE_ALONGSIDE:
                return 3;
            case REPLACE_FOUR:
                return 4;
            default:
                return 1;
        }
    }

    @Override
    public void uploadBitmaps() {
        if (backgroundLoaded || path == null) {
            return;
        }
        backgroundLoaded = true;
        if (video != null) {
            video.release();
            video = null;
        }
        if (path.toLowerCase().endsWith(".mp4")) {
            video = new VideoTexture(path, loop, null);
            if (!video.start()) {
                video = null;
            }
        } else {
            Bitmap bitmap = FileUtils.loadImageByPath(path);
            if (bitmap != null) {
                imageTexture = OpenGLUtils.updateTexture2(bitmap, imageTexture, true);
            }
        }
    }

    @Override
    public void onPreDraw() {
        GLES20.glUniform1f(copiesLocation, copies());
        GLES20.glUniform1f(sizeLocation, size);
        GLES20.glUniform1f(positionLocation, position);
        float[] rgb = hueToRgb(keyHue);
        GLES20.glUniform3f(keyColorLocation, rgb[0], rgb[1], rgb[2]);
        GLES20.glUniform1f(distanceLocation, distance);
        GLES20.glUniform1f(edgeLocation, edgeWidth);
        GLES20.glUniform1f(rotateLocation, rotationMode == TDRenderEngine.JRotationMode.Rotate180 ? 1f : 0f);
    }

    @Override
    protected void onDrawArraysPre() {
        boolean useVideo = video != null;
        GLES20.glUniform1f(useVideoLocation, useVideo ? 1f : 0f);
        GLES20.glUniform1f(hasBackgroundLocation, useVideo || imageTexture != OpenGLUtils.NO_TEXTURE ? 1f : 0f);
        bindTexture(1, GLES20.GL_TEXTURE_2D, personTexture, personLocation);
        if (useVideo) {
            bindTexture(2, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, video.update(), videoLocation);
        } else if (imageTexture != OpenGLUtils.NO_TEXTURE) {
            bindTexture(3, GLES20.GL_TEXTURE_2D, imageTexture, imageLocation);
        }
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        if (video != null) {
            video.release();
            video = null;
        }
        if (imageTexture != OpenGLUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
            imageTexture = OpenGLUtils.NO_TEXTURE;
        }
        backgroundLoaded = false;
        super.onDestroy();
    }

    private static float[] hueToRgb(float hue) {
        int color = android.graphics.Color.HSVToColor(new float[]{(hue % 1f) * 360f, 1f, 1f});
        return new float[]{((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f};
    }
}
