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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Lets Glide show animated WebP pictures from streams, through the platform's ImageDecoder
 * (Android 9 and later); other pictures are left to Glide's own decoders.
 */
public class StreamDrawableDecoder implements ResourceDecoder<InputStream, Drawable> {

    private final Context context;

    public StreamDrawableDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !source.markSupported()) {
            return false;
        }
        byte[] head = new byte[32];
        source.mark(head.length);
        int n = 0;
        try {
            int r;
            while (n < head.length && (r = source.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } finally {
            source.reset();
        }
        return AnimatedDrawableResource.isAnimatedWebp(head, n);
    }

    @Override
    public Resource<Drawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = source.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bos.toByteArray())));
        if (drawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) drawable).start();
        }
        return new AnimatedDrawableResource(drawable);
    }
}
