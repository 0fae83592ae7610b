package com.bokecc.basic.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * One image load over Glide: pick the source (load*), set options (placeholder, crop, size, ...),
 * then start it with into/preload. Without a context the application context is used.
 */
public class ImageRequestBuilder {

    /** Delivers the loaded picture as a Bitmap; null when the load failed. */
    public interface ImageLoadCallback {
        void onResourceReady(Bitmap resource);
    }

    /** Told whether a picture shown in an ImageView loaded. */
    public interface ImageLoadCallback2 {
        void onLoadSuccess(Drawable drawable);

        void onLoadFailed();
    }

    private static final int DEFAULT_ROUND_DP = 4;

    private final Context context;
    private Object model;
    private RequestOptions options = new RequestOptions();
    private float thumbnail;
    private ImageLoadCallback2 callback2;
    private RequestListener<Drawable> drawableListener;

    public ImageRequestBuilder(Context context) {
        this.context = context != null ? context : GlobalApplication.getAppContext();
    }

    // ---- source ----

    public ImageRequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public ImageRequestBuilder loadUrl(String url) {
        return load(url);
    }

    public ImageRequestBuilder loadUri(Uri uri) {
        return load(uri);
    }

    public ImageRequestBuilder loadFile(File file) {
        return load(file);
    }

    public ImageRequestBuilder loadResource(Integer resourceId) {
        return load(resourceId);
    }

    public ImageRequestBuilder loadCircleUrl(String url) {
        return load(url).circleCrop();
    }

    public ImageRequestBuilder loadCircleFile(File file) {
        return load(file).circleCrop();
    }

    public ImageRequestBuilder loadCenterCropUrl(String url) {
        return load(url).centerCrop();
    }

    // ---- options ----

    public ImageRequestBuilder placeholder(int resId) {
        options = options.placeholder(resId);
        return this;
    }

    public ImageRequestBuilder error(int resId) {
        options = options.error(resId);
        return this;
    }

    /** The app's default picture while loading and on failure. */
    public ImageRequestBuilder defaultPlaceholder() {
        return placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic);
    }

    public ImageRequestBuilder applyDefaults() {
        return defaultPlaceholder();
    }

    public ImageRequestBuilder withDefaults() {
        return defaultPlaceholder();
    }

    public ImageRequestBuilder centerCrop() {
        options = options.centerCrop();
        return this;
    }

    public ImageRequestBuilder circleCrop() {
        options = options.circleCrop();
        return this;
    }

    /** Any bitmap transformation (replaces the crop set before). */
    public ImageRequestBuilder transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        options = options.transform(transformation);
        return this;
    }

    public ImageRequestBuilder fitCenter() {
        options = options.fitCenter();
        return this;
    }

    /** ImageView.ScaleType by ordinal: FIT_CENTER (3), CENTER_CROP (6), CENTER_INSIDE (7). */
    public ImageRequestBuilder scaleType(int scaleType) {
        switch (scaleType) {
            case 3:
                options = options.fitCenter();
                break;
            case 6:
                options = options.centerCrop();
                break;
            case 7:
                options = options.centerInside();
                break;
            default:
                break;
        }
        return this;
    }

    /** Rounded corners of the given radius in dp. */
    public ImageRequestBuilder radius(int dp) {
        int px = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        options = options.transform(new RoundedCorners(Math.max(1, px)));
        return this;
    }

    public ImageRequestBuilder roundCorners() {
        return radius(DEFAULT_ROUND_DP);
    }

    /** Center crop with rounded corners. */
    public ImageRequestBuilder cropRoundCorners() {
        int px = (int) (DEFAULT_ROUND_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        options = options.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(Math.max(1, px)));
        return this;
    }

    /** Circle crop with a border of the given width in dp and colour. */
    public ImageRequestBuilder border(int dp, int color) {
        return transform(new com.bokecc.basic.utils.CircleBorderTransform(context, dp, color));
    }

    public ImageRequestBuilder size(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    public ImageRequestBuilder resize(int width, int height) {
        return size(width, height);
    }

    /** Neither memory nor disk cache. */
    public ImageRequestBuilder skipCache() {
        options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        return this;
    }

    public ImageRequestBuilder dontAnimate() {
        options = options.dontAnimate();
        return this;
    }

    public ImageRequestBuilder noFade() {
        return dontAnimate();
    }

    public ImageRequestBuilder thumbnail(float sizeMultiplier) {
        this.thumbnail = sizeMultiplier;
        return this;
    }

    /** Bitmap requests are made by the callback forms of into; kept for the call chains. */
    public ImageRequestBuilder asBitmap() {
        return this;
    }

    public ImageRequestBuilder asDrawable() {
        return this;
    }

    /** A GIF loaded through the Drawable request already plays as a GifDrawable. */
    public ImageRequestBuilder asGif() {
        return this;
    }

    public ImageRequestBuilder listener(ImageLoadCallback2 callback) {
        this.callback2 = callback;
        return this;
    }

    public ImageRequestBuilder listener(RequestListener<Drawable> listener) {
        this.drawableListener = listener;
        return this;
    }

    // ---- start ----

    private RequestBuilder<Drawable> drawableRequest() {
        RequestBuilder<Drawable> request = Glide.with(context).load(model).apply(options);
        if (thumbnail > 0) {
            request = request.thumbnail(thumbnail);
        }
        if (drawableListener != null) {
            request = request.addListener(drawableListener);
        }
        if (callback2 != null) {
            final ImageLoadCallback2 cb = callback2;
            request = request.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    cb.onLoadFailed();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    cb.onLoadSuccess(resource);
                    return false;
                }
            });
        }
        return request;
    }

    public void into(ImageView view) {
        if (view != null) {
            drawableRequest().into(view);
        }
    }

    /** Shows the picture at its original size, not fitted to the view. */
    public void intoOriginal(ImageView view) {
        size(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(view);
    }

    public void intoCircle(ImageView view) {
        circleCrop().into(view);
    }

    public void intoTarget(Target<Drawable> target) {
        drawableRequest().into(target);
    }

    public void into(ImageLoadCallback callback) {
        intoSizedCallback(callback, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public void intoCallback(ImageLoadCallback callback) {
        into(callback);
    }

    /** Loads a Bitmap of at most width x height and hands it to the callback (null on failure). */
    public void intoSizedCallback(final ImageLoadCallback callback, int width, int height) {
        Glide.with(context).asBitmap().load(model).apply(options).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onResourceReady(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onResourceReady(null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Fetches the picture into Glide's caches without showing it. */
    public void preload() {
        drawableRequest().preload();
    }
}
