/*
 * Wraps the ImageLoader.INSTANCE request builder in static helpers that each issue one image load.
 * Each method that does not forward to another opens a request from a source (URL string, resource
 * id, File or Uri), always passing null as the first argument. It then chains display options such
 * as cropping, placeholder and error drawables, size and thumbnail, and ends in a target: an
 * ImageView, a bitmap callback, or preload. The class holds no state, so the helpers can be called
 * in any order and differ only in which options they chain and in what order.
 */
package com.bokecc.basic.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;

import java.io.File;

/**
 * Each helper is a single builder chain on ImageLoader.INSTANCE, so a caller can write the same
 * chain directly in place of calling this class.
 */
@Deprecated
public class GlideUtils {
    /**
     * Plain centre-cropped load of a drawable resource; displayUrl below is the same chain for a
     * URL.
     */
    public static void displayResource(Integer resourceId, ImageView view) {
        ImageLoader.INSTANCE.loadResource(null, resourceId)
                .centerCrop()
                .into(view);
    }

    public static void displayUrl(String url, ImageView view) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .centerCrop()
                .into(view);
    }

    /**
     * Same chain as displayUrl without centerCrop, so no crop option is set on the request.
     */
    public static void displayUrlRaw(String url, ImageView view) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .into(view);
    }

    /**
     * The listener is chained before into, which ends every chain here; no crop option is added.
     */
    public static void displayUrlWithListener(String url, ImageView view, ImageRequestBuilder.ImageLoadCallback2 listener) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .listener(listener)
                .into(view);
    }

    /**
     * Chains circleCrop, then centerCrop, then skipCache; displayFileRaw keeps only skipCache and
     * drops both crops.
     */
    public static void displayFile(File file, ImageView view) {
        ImageLoader.INSTANCE.loadFile(null, file)
                .circleCrop()
                .centerCrop()
                .skipCache()
                .into(view);
    }

    public static void displayFileRaw(File file, ImageView view) {
        ImageLoader.INSTANCE.loadFile(null, file)
                .skipCache()
                .into(view);
    }

    /**
     * placeholderId goes straight to placeholder on a centre-cropped load; the Raw form below is
     * the same chain without centerCrop.
     */
    public static void displayUrlWithPlaceholder(String url, ImageView view, int placeholderId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .centerCrop()
                .placeholder(placeholderId)
                .into(view);
    }

    public static void displayUrlWithPlaceholderRaw(String url, ImageView view, int placeholderId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .into(view);
    }

    /**
     * Adds error(errorId) to the centre-cropped placeholder load, and no size is chained;
     * displayUrlWithSize takes the same arguments but chains fitCenter in place of centerCrop.
     */
    public static void displayUrlWithPlaceholderSize(String url, ImageView view, int placeholderId, int errorId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .centerCrop()
                .placeholder(placeholderId)
                .error(errorId)
                .into(view);
    }

    public static void displayUrlWithSize(String url, ImageView view, int placeholderId, int errorId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .error(errorId)
                .fitCenter()
                .into(view);
    }

    public static void displayUrlCircle(String url, ImageView view) {
        // Starts from loadCenterCrop rather than loadUrl, adds circleCrop, and ends in intoCircle
        // instead of into.
        ImageLoader.INSTANCE.loadCenterCrop(null, url)
                .circleCrop()
                .intoCircle(view);
    }

    /**
     * multiplier goes straight to thumbnail; the URL and resource forms follow it with circleCrop,
     * while the Uri form below uses centerCrop.
     */
    public static void displayUrlWithThumbnail(String url, ImageView view, float multiplier) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .thumbnail(multiplier)
                .circleCrop()
                .into(view);
    }

    public static void displayResourceWithThumbnail(Integer resourceId, ImageView view, float multiplier) {
        ImageLoader.INSTANCE.loadResource(null, resourceId)
                .thumbnail(multiplier)
                .circleCrop()
                .into(view);
    }

    public static void displayUriWithThumbnail(Uri uri, ImageView view, float multiplier) {
        ImageLoader.INSTANCE.loadUri(null, uri)
                .thumbnail(multiplier)
                .centerCrop()
                .into(view);
    }

    /**
     * width and height go to size after circleCrop; loadCircle near the end does the same for a
     * URL but chains size first.
     */
    public static void displayResourceSized(Integer resourceId, ImageView view, int width, int height) {
        ImageLoader.INSTANCE.loadResource(null, resourceId)
                .circleCrop()
                .size(width, height)
                .into(view);
    }

    /**
     * Circle crop with placeholder and error drawables and no size.
     */
    public static void displayUrlSizedCircle(String url, ImageView view, int placeholderId, int errorId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .circleCrop()
                .placeholder(placeholderId)
                .error(errorId)
                .into(view);
    }

    /**
     * cropRoundCorners is chained here and in displayUrlPlaceholderRound, while the Original and
     * plain Round forms below chain roundCorners instead.
     */
    public static void displayUrlSizedRound(String url, ImageView view, int placeholderId, int errorId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .error(errorId)
                .cropRoundCorners()
                .into(view);
    }

    public static void displayUrlPlaceholderRound(String url, ImageView view, int placeholderId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .cropRoundCorners()
                .into(view);
    }

    /**
     * Chains resize rather than size, alongside a placeholder; no crop option is added.
     */
    public static void displayUrlSizedPlaceholder(String url, ImageView view, int placeholderId, int width, int height) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .resize(width, height)
                .into(view);
    }

    /**
     * The request ends in a callback sized 200 by 200 instead of the view, and the view is only
     * updated when onResourceReady sets the returned bitmap; default_round_head serves as both
     * placeholder and error drawable.
     */
    public static void displayRoundHead(String imageUrl, ImageView view) {
        ImageLoader.INSTANCE.loadCenterCrop(null, imageUrl)
                .placeholder(R.drawable.default_round_head)
                .error(R.drawable.default_round_head)
                .intoSizedCallback(new ImageRequestBuilder.ImageLoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap bitmap) {
                        view.setImageBitmap(bitmap);
                    }
                }, 200, 200);
    }

    public static void displayUrlSizedRoundOriginal(String url, ImageView view, int placeholderId, int errorId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .error(errorId)
                .roundCorners()
                .into(view);
    }

    public static void displayUrlRound(String url, ImageView view, int placeholderId) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .roundCorners()
                .into(view);
    }

    public static void displayResourceRound(int resourceId, ImageView view, int placeholderId) {
        ImageLoader.INSTANCE.loadResource(null, resourceId)
                .placeholder(placeholderId)
                .roundCorners()
                .into(view);
    }

    /**
     * Chains size, dontAnimate and listener; this is the only helper that chains dontAnimate.
     */
    public static void displayUrlSizedWithListener(String url, int placeholderId, ImageView view, int width, int height, ImageRequestBuilder.ImageLoadCallback2 listener) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .size(width, height)
                .dontAnimate()
                .listener(listener)
                .into(view);
    }

    /**
     * preload ends the chain with no view or callback, and no display options are chained.
     */
    public static void preload(String url) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .preload();
    }

    /**
     * The view is updated only from the callback and only when the bitmap is non-null, so a null
     * result leaves the view's current drawable in place.
     */
    public static void displayUrlBitmapCallback(String url, final ImageView view, int placeholderId, int errorId, int width, int height) {
        ImageLoader.INSTANCE.loadCenterCrop(null, url)
                .placeholder(placeholderId)
                .error(errorId)
                .intoSizedCallback(new ImageRequestBuilder.ImageLoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap bitmap) {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                }, width, height);
    }

    public static void displayUrlCallbackSized(String url, final ImageView view, int width, int height) {
        // The only helper that passes the URL through TextFormatUtils.addApiHost before loading
        // it.
        ImageLoader.INSTANCE.loadCenterCrop(null, TextFormatUtils.addApiHost(url))
                .intoSizedCallback(new ImageRequestBuilder.ImageLoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap bitmap) {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                }, width, height);
    }

    /**
     * Starts from loadFromFile and adds asBitmap; the caller's callback receives the result at the
     * given width and height.
     */
    public static void loadFileBitmap(File file, ImageRequestBuilder.ImageLoadCallback callback, int width, int height) {
        ImageLoader.INSTANCE.loadFromFile(null, file)
                .asBitmap()
                .intoSizedCallback(callback, width, height);
    }

    public static void loadUrlBitmapSized(String url, ImageRequestBuilder.ImageLoadCallback callback, int width, int height) {
        ImageLoader.INSTANCE.loadCenterCrop(null, url)
                .asBitmap()
                .intoSizedCallback(callback, width, height);
    }

    /**
     * Overload with the size before the callback; it forwards unchanged to the other
     * loadUrlBitmapSized.
     */
    public static void loadUrlBitmapSized(String url, int width, int height, ImageRequestBuilder.ImageLoadCallback callback) {
        loadUrlBitmapSized(url, callback, width, height);
    }

    /**
     * Same source as loadUrlBitmapSized but with neither asBitmap nor a size, ending in
     * intoCallback.
     */
    public static void loadUrlBitmap(String url, ImageRequestBuilder.ImageLoadCallback callback) {
        ImageLoader.INSTANCE.loadCenterCrop(null, url)
                .intoCallback(callback);
    }

    /**
     * Same chain as loadUrlBitmapSized without asBitmap.
     */
    public static void loadUrlBitmapAt(String url, int width, int height, ImageRequestBuilder.ImageLoadCallback callback) {
        ImageLoader.INSTANCE.loadCenterCrop(null, url)
                .intoSizedCallback(callback, width, height);
    }

    public static void displayUrlSizedCrop(String url, ImageView view, int width, int height) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .size(width, height)
                .centerCrop()
                .into(view);
    }

    /**
     * Chains centerCrop, size, placeholder and error; no rounding option is added.
     */
    public static void displayUrlSizedRoundOffset(String url, ImageView view, int placeholderId, int error, int width, int height) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .centerCrop()
                .size(width, height)
                .placeholder(placeholderId)
                .error(error)
                .into(view);
    }

    public static void displayUrlSizedOnly(String url, ImageView view, int width, int height) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .size(width, height)
                .into(view);
    }

    /**
     * Chains size, placeholder and error only; no crop option is added.
     */
    public static void displayUrlSizedCenterCrop(String url, ImageView view, int placeholderId, int errorId, int width, int height) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .size(width, height)
                .placeholder(placeholderId)
                .error(errorId)
                .into(view);
    }

    public static void displayUrlSizedCropRound(String url, ImageView view, int placeholderId, int errorId, int width, int height) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .size(width, height)
                .placeholder(placeholderId)
                .error(errorId)
                .circleCrop()
                .into(view);
    }

    /**
     * Uses a fixed thumbnail multiplier of 0.1f rather than taking one from the caller.
     */
    public static void displayUriThumbnailSized(Uri uri, ImageView view, int placeholderId, int errorId, int width, int height) {
        ImageLoader.INSTANCE.loadUri(null, uri)
                .thumbnail(0.1f)
                .size(width, height)
                .placeholder(placeholderId)
                .error(errorId)
                .into(view);
    }

    /**
     * Starts from loadCircular, adds asBitmap, and ends in intoOriginal rather than into.
     */
    public static void displayUrlOriginal(String url, ImageView view) {
        ImageLoader.INSTANCE.loadCircular(null, url)
                .asBitmap()
                .intoOriginal(view);
    }

    // The same loads under the other names callers use.

    public static void loadImage(String url, ImageView view, int placeholderId) {
        // Forwards to displayUrlWithPlaceholder, so the image is centre-cropped.
        displayUrlWithPlaceholder(url, view, placeholderId);
    }

    public static void loadImage(String url, ImageView view, int placeholderId, int errorId) {
        // Forwards to displayUrlWithPlaceholderSize, adding the error drawable to the
        // centre-cropped load.
        displayUrlWithPlaceholderSize(url, view, placeholderId, errorId);
    }

    public static void loadCircle(String url, ImageView view, int width, int height) {
        ImageLoader.INSTANCE.loadUrl(null, url)
                .size(width, height)
                .circleCrop()
                .into(view);
    }

    /** A round picture with a border of borderDp in the given color. */
    public static void loadCircleImageWithBorder(String url, ImageView view, int placeholderId, int borderDp, int borderColor) {
        // view.getContext() is read while the transform is built, before the request is issued, so
        // a null view throws NullPointerException here.
        ImageLoader.INSTANCE.loadUrl(null, url)
                .placeholder(placeholderId)
                .transform(new CircleBorderTransform(view.getContext(), borderDp, borderColor))
                .into(view);
    }
}
