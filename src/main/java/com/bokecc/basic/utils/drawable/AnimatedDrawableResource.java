package com.bokecc.basic.utils.drawable;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * A decoded drawable handed to Glide; recycling stops its animation.
 */
class AnimatedDrawableResource implements Resource<Drawable> {

    private final Drawable drawable;

    AnimatedDrawableResource(Drawable drawable) {
        this.drawable = drawable;
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
        return Drawable.class;
    }

    @NonNull
    @Override
    public Drawable get() {
        return drawable;
    }

    @Override
    public int getSize() {
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** RIFF....WEBP with an ANIM chunk: an animated WebP. */
    static boolean isAnimatedWebp(byte[] head, int length) {
        if (length < 21) {
            return false;
        }
        boolean webp = head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P';
        if (!webp) {
            return false;
        }
        // VP8X header: the animation flag is bit 1 of the byte after the chunk size.
        return head[12] == 'V' && head[13] == 'P' && head[14] == '8' && head[15] == 'X' && (head[20] & 0x02) != 0;
    }
}
