package com.ixdatia.recorder.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ixdatia.recorder.effect.FilterRenderer;
import com.ixdatia.recorder.glutils.Geometry;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.glutils.Rotation;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a picture through a filter on a GLSurfaceView (the view renders on request).
 */
public class GPUImage {
    private static final String TAG = "GPUImage";

    /** How the picture fits the view: cropped to fill it, or whole inside it. */
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private final Context context;
    private GLSurfaceView surfaceView;
    private BaseFilter filter = new BaseFilter();
    private FilterRenderer renderer = new FilterRenderer(filter);
    private final BaseFilter screenFilter = new BaseFilter();
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private Bitmap bitmap;
    private boolean bitmapChanged;
    private int imageTexture = OpenGLUtils.NO_TEXTURE;
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer glTextureBuffer;

    public GPUImage(Context context) {
        this.context = context;
        cubeBuffer = ByteBuffer.allocateDirect(Geometry.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(Geometry.CUBE).position(0);
        glTextureBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        glTextureBuffer.put(Geometry.TEXTURE_COORDS).position(0);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                renderer.onSurfaceCreated();
                screenFilter.init();
                imageTexture = OpenGLUtils.NO_TEXTURE;
                bitmapChanged = true;
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(width, height);
                screenFilter.onOutputSizeChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                drawFrame();
            }
        });
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        surfaceView.requestRender();
    }

    private void drawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Bitmap image;
        synchronized (this) {
            image = bitmapChanged ? bitmap : null;
            bitmapChanged = false;
        }
        if (image != null && !image.isRecycled()) {
            imageTexture = OpenGLUtils.updateTexture2(image, imageTexture, false);
        }
        if (imageTexture == OpenGLUtils.NO_TEXTURE) {
            return;
        }
        int output = renderer.drawFrame(imageTexture, null);
        if (output >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            screenFilter.onDraw(output, cubeBuffer, glTextureBuffer, false, null);
        }
    }

    public void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestRender();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setRotation(Rotation rotation) {
        renderer.setRotation(rotation);
    }

    public void setFilter(BaseFilter filter) {
        this.filter = filter;
        renderer.setFilter(filter);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        synchronized (this) {
            this.bitmap = bitmap;
            bitmapChanged = true;
        }
        requestRender();
    }

    public void setImage(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            setImage(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            Log.e(TAG, "setImage " + uri + " failed: " + e);
        }
    }

    public void setImage(File file) {
        setImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }
}
