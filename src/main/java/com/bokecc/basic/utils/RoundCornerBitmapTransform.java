/*
 * A Glide bitmap transformation that centre-crops the source to the requested size, then draws it
 * onto a pooled or new ARGB_8888 bitmap with rounded top corners. transform hands the cropped
 * bitmap to roundBitmap. updateDiskCacheKey mixes the class name and radius into Glide's cache
 * key.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class RoundCornerBitmapTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * Corner radius in pixels, set once by the constructor.
     */
    private float radius = 0.0f;

    public RoundCornerBitmapTransform(Context context, int radius) {
        // The argument is scaled by the system display density: radius 8 at density 3.0 gives 24
        // px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Cropping first means roundBitmap works on exactly outWidth by outHeight, so the radius
        // applies at display size.
        return roundBitmap(pool, com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(pool, source, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest md) {
        // Including the radius keeps results for different radii from sharing a cache entry.
        md.update(("com.bokecc.basic.utils.RoundCornerBitmapTransform" + radius).getBytes(CHARSET));
    }

    private Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded corners stays
        // transparent. If pool.get returns null, a new bitmap of the same size is created.
        Bitmap bitmapTmp = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmapTmp == null) {
            bitmapTmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmapTmp);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
        // The shader maps each pixel to the source pixel at the same position, so filling the
        // rounded rectangle copies the image with its corners cut away.
        canvas.drawRoundRect(rect, this.radius, this.radius, paint);
        // Square off everything below y = 100 so only the top corners stay rounded
        RectF roundRectF = new RectF(0.0f, 100.0f, bitmap.getWidth(), bitmap.getHeight());
        // 100 is in pixels and not density-scaled: with a 24 px radius, the bottom corners are
        // fully covered only when the bitmap is at least 124 px tall.
        canvas.drawRect(roundRectF, paint);
        return bitmapTmp;
    }
}
