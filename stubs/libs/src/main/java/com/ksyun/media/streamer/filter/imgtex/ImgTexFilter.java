// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.filter.imgtex;

import android.opengl.GLES11Ext;
import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.util.gles.GLRender;
import com.ksyun.media.streamer.util.gles.TexTransformUtil;
import java.nio.FloatBuffer;

/** A one-program texture filter: a subclass builds the program from the shaders and draws in onDraw. */
public class ImgTexFilter extends ImgTexFilterBase {
    public static final String BASE_VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    public static final String BASE_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    protected String mVertexShader = BASE_VERTEX_SHADER;
    protected String mFragmentShader = BASE_FRAGMENT_SHADER;
    protected int mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    protected boolean mInited;
    protected int mProgramId;
    protected int maPositionLoc;
    protected int maTextureCoordLoc;
    protected int muTexMatrixLoc;

    public ImgTexFilter(GLRender render) { super(render); }

    public ImgTexFilter(GLRender render, String vertexShader, String fragmentShader) {
        super(render);
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /** Called once the program is built, to look up further uniforms. */
    protected void onInitialized() {}

    protected FloatBuffer getTexCoords() { return TexTransformUtil.getTexCoordsBuf(); }

    @Override
    protected void onDraw(ImgTexFrame[] frames) {}
}
