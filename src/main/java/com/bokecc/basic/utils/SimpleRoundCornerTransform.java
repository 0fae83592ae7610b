/*
 * A Glide bitmap transformation that rounds all four corners of the source at its own size, by
 * filling a rounded rectangle with a shader of the source on a pooled or new ARGB_8888 bitmap.
 * Unlike RoundCornerBitmapTransform it does no centre crop, and the radius is converted with
 * ScreenUtils2.dpToPx rather than the system density.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class SimpleRoundCornerTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * Corner radius in pixels, as returned by ScreenUtils2.dpToPx in the constructor.
     */
    private float radius = 0.0f;

    public SimpleRoundCornerTransform(Context context) {
        // Uses a radius of 4 before conversion.
        this(context, 4);
    }

    public SimpleRoundCornerTransform(Context context, int radius) {
        this.radius = ScreenUtils2.dpToPx(context, radius);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // outWidth and outHeight are not passed on, so the output has the source's own dimensions.
        return roundBitmap(pool, source);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest md) {
        // The radius is part of the key, so different radii are cached separately.
        md.update(("com.bokecc.basic.utils.SimpleRoundCornerTransform" + radius).getBytes(CHARSET));
    }

    private Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // If pool.get returns null, a fresh ARGB_8888 bitmap of the same size is used. The alpha
        // channel is needed for the transparent corners.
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
        // Unlike RoundCornerBitmapTransform, no square rectangle is drawn afterwards, so all four
        // corners stay rounded.
        canvas.drawRoundRect(rect, this.radius, this.radius, paint);
        return bitmapTmp;
    }
}
