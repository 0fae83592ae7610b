package com.ixdatia.recorder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Saves a read-back RGBA frame as an image file on a worker thread. A message with what=1 carries
 * the pixel buffer in obj and imageWidth, imageHeight and imagePath in its data.
 */
public class SaveFrameHandler extends Handler {
    private static final String TAG = "SaveFrameHandler";
    public static final int MSG_SAVE_FRAME = 1;

    private final Context context;

    public SaveFrameHandler(Context context) {
        super(startThread());
        this.context = context;
    }

    private static android.os.Looper startThread() {
        HandlerThread thread = new HandlerThread("SaveFrame");
        thread.start();
        return thread.getLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SAVE_FRAME || !(msg.obj instanceof ByteBuffer)) {
            return;
        }
        Bundle data = msg.getData();
        int width = data.getInt("imageWidth");
        int height = data.getInt("imageHeight");
        String path = data.getString("imagePath");
        ByteBuffer buffer = (ByteBuffer) msg.obj;
        ((Buffer) buffer).position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        Bitmap.CompressFormat format = path != null && path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save frame to " + path + " failed: " + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }
}
