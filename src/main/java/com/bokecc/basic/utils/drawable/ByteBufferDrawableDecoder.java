package com.bokecc.basic.utils.drawable;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * StreamDrawableDecoder for pictures Glide holds as a ByteBuffer (for example from its disk cache).
 */
public class ByteBufferDrawableDecoder implements ResourceDecoder<ByteBuffer, Drawable> {

    private final Context context;

    public ByteBufferDrawableDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ByteBuffer copy = source.duplicate();
        byte[] head = new byte[Math.min(32, copy.remaining())];
        copy.get(head);
        return AnimatedDrawableResource.isAnimatedWebp(head, head.length);
    }

    @Override
    public Resource<Drawable> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options) throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(source));
        if (drawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) drawable).start();
        }
        return new AnimatedDrawableResource(drawable);
    }
}
