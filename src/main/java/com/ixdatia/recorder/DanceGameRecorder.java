/*
 * Extends the recorder so that each shot(timestamp) call produces one RGBA frame for a
 * FrameDataListener. shot() queues the timestamp in a bounded queue. The draw-texture listener
 * installed by the constructor takes one queued timestamp per drawn frame. It reads the texture
 * into a buffer through the renderer and posts that buffer, with the timestamp, to the main thread
 * for the listener. destroy() clears and nulls the queue, so later shots and draws return early.
 */
package com.ixdatia.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.ixdatia.recorder.api.FrameDataListener;
import com.ixdatia.recorder.api.TDIDrawTextureListener;
import com.ixdatia.recorder.api.TDIRecorderDanceGame;
import com.ixdatia.recorder.struct.TDConstants;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 舞蹈游戏的录制类
 */
public class DanceGameRecorder extends RecorderImpl implements TDIRecorderDanceGame {
    private static final String TAG5 = "c";
    /**
     * The capacity of 100 matches the size check in shot().
     */
    private LinkedBlockingQueue<Long> pendingTimestamps = new LinkedBlockingQueue<>(100);

    public DanceGameRecorder(Context context) {
        this(context, Camera.CameraInfo.CAMERA_FACING_BACK, DEFAULT_ASPECT_W, DEFAULT_ASPECT_H);
    }

    public DanceGameRecorder(Context context, int cameraType) {
        this(context, cameraType, DEFAULT_ASPECT_W, DEFAULT_ASPECT_H);
    }

    public DanceGameRecorder(Context context, int cameraType, int w, int h) {
        super(context, cameraType, w, h);
        initConfig();
    }

    @Override
    public void shot(long timestamp) {
        // A local copy keeps the queue reference stable if destroy() nulls the field during this
        // call.
        LinkedBlockingQueue<Long> queue = pendingTimestamps;
        if (queue == null) {
            return;
        }
        // A full queue drops the shot with a warning instead of waiting for space.
        if (queue.size() >= 100) {
            Log.w(TAG5, "shot: too much frame data not be processed!");
            return;
        }
        try {
            queue.put(timestamp);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (pendingTimestamps != null) {
            pendingTimestamps.clear();
            // After this, shot() and the draw callback both see null and return.
            pendingTimestamps = null;
        }
    }

    /**
     * Read when the posted task runs, so a listener set after a shot can still receive that frame.
     */
    private FrameDataListener frameListener;
    @Override
    public TDIRecorderDanceGame setFrameDataListener(FrameDataListener frameListener) {
        this.frameListener = frameListener;
        return this;
    }

    private void initConfig() {
        this.setDrawTextureListener(new TDIDrawTextureListener() {
            @Override
            public void onDrawTextureAfter(int width, int height, int glTexture) {
                // Returns when the queue is empty, so the draw callback never blocks
                // waiting for a shot.
                final LinkedBlockingQueue<Long> queue = pendingTimestamps;
                if (queue == null || queue.size() < 1)
                    return;
                long timestamp = 0;
                try {
                    // A zero wait returns null instead of blocking if the queue emptied after the
                    // size check.
                    Long next = queue.poll(0, TimeUnit.MILLISECONDS);
                    if (next == null)
                        return;
                    timestamp = next;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // Each drawn frame uses at most one timestamp, so frames pair with shots in queue
                // order.
                DanceGameRecorder.this.deliverFrame(glTexture, width, height, timestamp);
            }

            @Override
            public void onDrawTexturePre(int gltexture) {

            }
        });
    }

    private void deliverFrame(int gltexture, final int width, final int height, final long timestamp) {
        long timeCounterStart = startTimeCounter();
        // Four bytes per pixel: 720 by 1280 gives 3,686,400 bytes, and a new buffer is allocated
        // for every frame.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
        getRenderer().drawToMainBuffer(gltexture, byteBuffer);
        // The readback above runs on the drawing thread, while the listener runs later on the main
        // thread with the captured buffer.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                final FrameDataListener listener = frameListener;
                if (listener != null) {
                    listener.onFrameData(TDConstants.VideoFrameFormatRGBA, byteBuffer, width, height, timestamp);
                }
            }
        });
        // The measured time covers allocation and readback only, not the listener call.
        logTimeCost(timeCounterStart, "zh_debug, texture2Data cost");
    }
}
