package com.bokecc.dance.media.tinyvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that can keep its SurfaceTexture when it leaves the window: when the set
 * listener's onSurfaceTextureDestroyed answers false, the texture is saved and put back on the
 * view when it gets a surface again, so a player drawing into it goes on without a new surface.
 * When the texture is really released, the OnDestroyListener hears of it.
 */
public class TextureSavedView extends TextureView {

    public interface OnDestroyListener {
        void onDestroy(SurfaceTexture surface);
    }

    private SurfaceTextureListener listener;
    private OnDestroyListener onDestroyListener;
    private SurfaceTexture savedTexture;
    private Surface surface;

    public TextureSavedView(Context context) {
        this(context, null, 0);
    }

    public TextureSavedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureSavedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                if (savedTexture != null && savedTexture != st) {
                    // the kept texture goes back on the view (the new one is released by it)
                    setSurfaceTexture(savedTexture);
                } else {
                    savedTexture = st;
                }
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(savedTexture, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                if (listener != null) {
                    listener.onSurfaceTextureSizeChanged(st, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                boolean release = listener == null || listener.onSurfaceTextureDestroyed(st);
                if (release) {
                    if (onDestroyListener != null) {
                        onDestroyListener.onDestroy(st);
                    }
                    dropSurface();
                    savedTexture = null;
                }
                return release;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
                if (listener != null) {
                    listener.onSurfaceTextureUpdated(st);
                }
            }
        });
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        this.listener = listener;
    }

    @Override
    public SurfaceTextureListener getSurfaceTextureListener() {
        return listener;
    }

    public void setOnDestroyListener(OnDestroyListener onDestroyListener) {
        this.onDestroyListener = onDestroyListener;
    }

    /** The surface over the current (or kept) texture; null while there is none. */
    public Surface getSurface() {
        if (surface == null && savedTexture != null) {
            surface = new Surface(savedTexture);
        }
        return surface;
    }

    public boolean isSurfaceReady() {
        Surface s = getSurface();
        return s != null && s.isValid();
    }

    /** Puts the kept texture back on the view if the view lost it while away. */
    public void resume() {
        if (savedTexture != null && isAvailable() && getSurfaceTexture() != savedTexture) {
            setSurfaceTexture(savedTexture);
        }
    }

    /** Drops the surface and a kept texture that the view no longer shows. */
    public void releaseSurface() {
        dropSurface();
        if (savedTexture != null && getSurfaceTexture() != savedTexture) {
            savedTexture.release();
        }
        savedTexture = null;
    }

    public void clearSurface() {
        releaseSurface();
    }

    public void release() {
        releaseSurface();
    }

    private void dropSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
