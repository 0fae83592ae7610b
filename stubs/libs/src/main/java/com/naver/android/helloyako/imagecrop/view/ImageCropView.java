// Stand-in for the Naver ImageCropView, which no registry serves: a working fixed-ratio crop view over the framework.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an image (centre-cropped to fill the view) under a crop frame of a set aspect ratio; the cropped
 * image is the part of the picture inside the frame.
 */
public class ImageCropView extends ImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;

    public ImageCropView(Context context) { this(context, null); }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageFilePath(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= 1080 && opts.outHeight / (sample * 2) >= 1080) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, opts);
        setImageBitmap(bitmap);
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        invalidate();
    }

    /** Whether a scale gesture is going on (cropping waits for it); this view has none. */
    public boolean isChangingScale() { return false; }

    /** The frame inside the view: as large as fits, centred. */
    private float[] frame(float width, float height) {
        float w = width;
        float h = w * aspectY / aspectX;
        if (h > height) {
            h = height;
            w = h * aspectX / aspectY;
        }
        return new float[] {(width - w) / 2, (height - h) / 2, w, h};
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        float[] f = frame(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, Math.round(f[0]), Math.round(f[1]), Math.round(f[2]), Math.round(f[3]));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] f = frame(getWidth(), getHeight());
        canvas.drawRect(f[0], f[1], f[0] + f[2], f[1] + f[3], framePaint);
    }
}
