package com.bokecc.basic.rpc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ixdatia.datasdk.utils.FilePercent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks pictures before upload: a file above maxBytes is decoded at a smaller scale and saved
 * as JPEG (lower quality until it fits) in the app's cache; smaller files are kept as they are.
 * Work runs on a background thread; callbacks come on the main thread. Files that cannot be
 * decoded are left out of the result.
 */
public class ImageCompressor {

    public interface CompressCallback {
        void onStart();

        void onFinished(List<FilePercent> result);
    }

    private static final int MAX_SIDE = 1920;

    private final Context context;
    private final long maxBytes;

    public ImageCompressor(Context context, long maxBytes) {
        this.context = context.getApplicationContext();
        this.maxBytes = maxBytes;
    }

    public void compress(final List<FilePercent> files, final CompressCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FilePercent> result = new ArrayList<>();
                for (FilePercent item : files) {
                    File out = compressOne(item.mFile);
                    if (out != null) {
                        FilePercent p = new FilePercent();
                        p.mFile = out;
                        result.add(p);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished(result);
                        }
                    }
                });
            }
        }).start();
    }

    private File compressOne(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        if (file.length() <= maxBytes) {
            return file;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            while (bos.size() > maxBytes && quality > 30) {
                quality -= 10;
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            bitmap.recycle();
            File out = new File(context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bos.writeTo(fos);
            } finally {
                fos.close();
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
