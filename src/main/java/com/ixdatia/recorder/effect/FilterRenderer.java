/*
 * Runs one image filter over an input OpenGL texture and returns the filter's output texture. It
 * also keeps the vertex and texture-coordinate buffers that set cropping, scaling, rotation and
 * flipping. The expected order is onSurfaceCreated, then onSurfaceChanged, then drawFrame once per
 * frame. Work queued through runOnDraw, such as setFilter and releaseTexture, runs on the drawing
 * thread at the start of the next drawFrame. View sizes, image sizes, rotation and flips are
 * shared state that updateBuffers reads each time it rebuilds both buffers.
 */
package com.ixdatia.recorder.effect;

import android.annotation.TargetApi;
import android.opengl.GLES20;

import com.ixdatia.recorder.filter.BaseFilter;
import com.ixdatia.recorder.filter.GPUImage;
import com.ixdatia.recorder.glutils.Geometry;
import com.ixdatia.recorder.glutils.OpenGLUtils;
import com.ixdatia.recorder.glutils.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 当前类包含opengl操作
 * */

@TargetApi(11)
public class FilterRenderer {

    private BaseFilter filter;

    /**
     * Notified after each accepted size change, so a thread waiting on it wakes once the viewport,
     * the filter output size and the buffers are set.
     */
    public final Object lock = new Object();

    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;

    private int viewWidth;
    private int viewHeight;

    private int imageWidth;
    private int imageHeight;

    private final FloatBuffer textureBuffer;
    private final FloatBuffer cubeBuffer;

    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    /**
     * The last output texture id from drawFrame; -1 means none is held.
     */
    private int textureId = -1;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    /**
     * Set only after the filter is initialised; onSurfaceChanged does nothing before that.
     */
    private boolean ready = false;

    public FilterRenderer(BaseFilter filter) {
        this.filter = filter;

        runOnDraw = new LinkedList<>();
        runOnDrawEnd = new LinkedList<>();

        cubeBuffer = ByteBuffer.allocateDirect(Geometry.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // position(0) rewinds so GL reads from the first vertex; the texture buffer is filled by
        // the setRotationAndFlip call below.
        cubeBuffer.put(Geometry.CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        setRotationAndFlip(Rotation.NORMAL, false, true);
    }


    /**
     * init gl resource here
     * */
    public void onSurfaceCreated() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
        ready = true;
    }

    public void onSurfaceChanged(final int width, final int height) {
        if (!ready) return;
        // A repeated call with an unchanged size skips the GL work and the notify.
        if (viewWidth == width && viewHeight == height) return;

        this.viewWidth = width;
        this.viewHeight = height;
        // The image size is set equal to the view size, so in updateBuffers every scale ratio
        // comes out as 1 and no crop or shrink is applied.
        this.imageWidth = width;
        this.imageHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        updateBuffers();

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public int drawFrame(int textureId, ByteBuffer grabFrameDst) {
        // A negative input id skips drawing and returns -1 without any GL call.
        if (textureId < 0) return -1;

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks run before drawing, so a filter swapped by setFilter already draws this
        // frame.
        runPendingTasks(runOnDraw);
        filter.onDraw(textureId, cubeBuffer, textureBuffer, true, grabFrameDst);
        runPendingTasks(runOnDrawEnd);
        this.textureId = filter.getOutputTextureId();

        return this.textureId;
    }


    private void runPendingTasks(Queue<Runnable> pendingTasks) {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.poll().run();
            }
        }
    }

    public void setFilter(final BaseFilter newFilter) {
        // Deferred to the next drawFrame so that destroy and init run on the thread that holds the
        // GL context; the new filter gets the last known view size.
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                final BaseFilter oldFilter = filter;
                filter = newFilter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                filter.init();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(viewWidth, viewHeight);
            }
        });
    }

    /**
     * Swaps at once on the calling thread, which must hold the GL context; with releaseOld false
     * the old filter is not destroyed.
     */
    public void swapFilter(BaseFilter newFilter , boolean releaseOld) {
        final BaseFilter oldFilter = filter;
        filter = newFilter;
        if (releaseOld && oldFilter != null) {
            oldFilter.destroy();
            OpenGLUtils.checkGlError("oldFilter.destroy()");
        }
        filter.init();
        GLES20.glUseProgram(filter.getProgram());
        OpenGLUtils.checkGlError("GLES20.glUseProgram");
        filter.onOutputSizeChanged(viewWidth , viewHeight);
    }


    public void releaseTexture() {
        // Runs on the next drawFrame; resetting the id to -1 makes a second call a no-op.
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                if (textureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{
                            textureId
                    }, 0);
                    textureId = -1;
                }
            }
        });
    }

    /**
     * 计算各个矩阵 , 裁剪缩放 ，翻转旋转 ， 由surfaceView的宽高来确定
     * */
    private void updateBuffers() {
        float outputWidth = viewWidth;
        float outputHeight = viewHeight;
        int imageWidth = this.imageWidth;
        int imageHeight = this.imageHeight;
        // For quarter turns the output and image axes are swapped, so the ratios compare the sides
        // that end up aligned.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputWidth = viewHeight;
            outputHeight = viewWidth;
            int tempSwap = imageWidth;
            imageWidth = imageHeight;
            imageHeight = tempSwap;
        }

        float ratio1 = outputWidth / imageWidth;
        float ratio2 = outputHeight / imageHeight;
        // The larger ratio makes the image cover the whole output. For example, a 640x480 image in
        // a 1080x1920 output gives ratios 1.6875 and 4, a new size of 2560x1920, ratioWidth of
        // about 2.37 and ratioHeight of 1.
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);

        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;

        float[] textureCords = Geometry.getTextureCoordinates(rotation, flipHorizontal, flipVertical,0 , 0);
        float[] cube = Geometry.CUBE;

        if (scaleType == GPUImage.ScaleType.CENTER_CROP) {
            // This is the crop margin on each side in texture space. With ratioWidth 2.37 it is (1
            // - 0.42) / 2, about 0.29, so x runs from 0.29 to 0.71 and only the middle 42 percent
            // is shown.
            float similar = (1 - 1 / ratioWidth) / 2;
            float similarHeight = (1 - 1 / ratioHeight) / 2;
            float xLeft  = flipCoordinate(textureCords[0] , similar);
            float yLeft  = flipCoordinate(textureCords[1] , similarHeight);
            float xLeft2  = flipCoordinate(textureCords[2] , similar);
            float yLeft2  = flipCoordinate(textureCords[3] , similarHeight);
            float xLeft3  = flipCoordinate(textureCords[4] , similar);
            float yLeft3  = flipCoordinate(textureCords[5] , similarHeight);
            float xLeft4  = flipCoordinate(textureCords[6] , similar);
            float yLeft4  = flipCoordinate(textureCords[7] , similarHeight);
            textureCords = new float[] {
                    xLeft  , yLeft,
                    xLeft2  , yLeft2,
                    xLeft3 , yLeft3,
                    xLeft4 , yLeft4,
            };
        } else {
            // Otherwise the full texture is kept and the quad is shrunk by dividing vertex x by
            // ratioHeight and y by ratioWidth.
            cube = new float[] {
                    Geometry.CUBE[0] / ratioHeight, Geometry.CUBE[1] / ratioWidth,
                    Geometry.CUBE[2] / ratioHeight, Geometry.CUBE[3] / ratioWidth,
                    Geometry.CUBE[4] / ratioHeight, Geometry.CUBE[5] / ratioWidth,
                    Geometry.CUBE[6] / ratioHeight, Geometry.CUBE[7] / ratioWidth,
            };
        }

        // Clear, put, then position(0) so that GL reads the eight floats from the start.
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    /**
     * Any coordinate other than 0 counts as the far edge: 0 moves in by the margin, and anything
     * else moves to 1 minus the margin.
     */
    private float flipCoordinate(float source, float similar) {
        return source== 0.0F ? similar : 1.0F - similar;
    }

    public void setRotation( Rotation rotation) {
        this.rotation = rotation;
        updateBuffers();
    }

    public void setRotationAndFlip(Rotation rotation, boolean flipHorizontal,
                                   boolean flipVertical) {
        // The flips are stored first because setRotation rebuilds the buffers from them.
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation( rotation);
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

}
