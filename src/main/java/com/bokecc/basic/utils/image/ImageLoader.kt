/*
 * Entry points for image loading. Almost every method builds a fresh ImageRequestBuilder from the
 * given Activity or Context and returns the result of one load call. The caller can chain further
 * options on that result. The exception is showVideoThumbnail, which shows a video's
 * first-requested frame in an ImageView. It serves the bitmap from ImageCacheManager keyed by the
 * file path when one is cached. Otherwise it extracts a frame, caches it under that path and
 * displays it, falling back to a default resource on failure.
 */
package com.bokecc.basic.utils.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bokecc.dance.R
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager
import com.ixdatia.recorder.entry.TDExtractVideoFrame
import com.ixdatia.recorder.entry.TDMediaInfo
import java.io.File

object ImageLoader {
    @JvmStatic
    fun load(context: Context?, model: Any?) = ImageRequestBuilder(context).load(model)

    @JvmStatic
    fun loadFromFile(context: Context?, file: File?) = ImageRequestBuilder(context).loadFile(file)

    @JvmStatic
    fun loadUrl(activity: Activity?, url: String?) = ImageRequestBuilder(activity).loadUrl(url)

    @JvmStatic
    fun loadUrlFromContext(context: Context?, url: String?) = ImageRequestBuilder(context).loadUrl(url)

    @JvmStatic
    fun loadUri(activity: Activity?, uri: Uri?) = ImageRequestBuilder(activity).loadUri(uri)

    @JvmStatic
    fun loadCircular(activity: Activity?, url: String?) = ImageRequestBuilder(activity).loadCircleUrl(url)

    @JvmStatic
    fun loadCenterCrop(activity: Activity?, url: String?) = ImageRequestBuilder(activity).loadCenterCropUrl(url)

    @JvmStatic
    fun loadCircularFromContext(context: Context?, url: String?) = ImageRequestBuilder(context).loadCircleUrl(url)

    @JvmStatic
    fun loadFile(activity: Activity?, file: File?) = ImageRequestBuilder(activity).loadFile(file)

    @JvmStatic
    fun loadFileCircular(activity: Activity?, file: File?) = ImageRequestBuilder(activity).loadCircleFile(file)

    @JvmStatic
    fun loadResource(activity: Activity?, resource: Int?) = ImageRequestBuilder(activity).loadResource(resource)

    /**
     * The same default round-head drawable serves as both the placeholder while loading and the
     * image shown on error.
     */
    @JvmStatic
    fun loadRoundHead(context: Context?, url: String?) = ImageRequestBuilder(context).loadUrl(url).placeholder(R.drawable.default_round_head).error(R.drawable.default_round_head)

    @JvmStatic
    fun showVideoThumbnail(activity: Activity, path: String, imageView: ImageView?, defaultImage: Int) {
        var info: TDMediaInfo = TDMediaInfo(path)
        // The media info is prepared even when the bitmap is already cached; its vWidth and
        // vHeight are used only on the extraction path.
        info.prepare()
        if (ImageCacheManager.getInstance().getBitmap(path) != null) {
            var bitmap = ImageCacheManager.getInstance().getBitmap(path)
            imageView?.setImageBitmap(bitmap)
        } else {
            var tdFrame: TDExtractVideoFrame = TDExtractVideoFrame(activity, path);
            // Requests extraction type 0 at target time 0, with the output bitmap sized to the
            // video's own width and height.
            tdFrame.setExtractVideoType(0)
            tdFrame.setTargetFrameTime(0f)
            tdFrame.setBitmapWH(info.vWidth, info.vHeight)
            tdFrame.setOnExtractVideoFrameListener(object : TDExtractVideoFrame.onExtractVideoFrameListener {
                override fun onExtractBitmap(extractVideoFrame: TDExtractVideoFrame?, bitmap: Bitmap?, index: Long) {
                    if (imageView != null) {
                        // Caching under the path means a later call for the same path takes the
                        // cached branch and skips extraction.
                        ImageCacheManager.getInstance().putBitmap(path, bitmap)
                        imageView!!.setImageBitmap(bitmap)
                    }
                }

                // Completion needs no action, because the image is already set in onExtractBitmap.
                override fun onExtractCompleted(extractVideoFrame: TDExtractVideoFrame?) {
                }

                override fun onExtractFailed(extractVideoFrame: TDExtractVideoFrame?, errMsg: String?) {
                    if (imageView != null) {
                        imageView!!.setImageResource(defaultImage)
                    }
                }
            })
            // Extraction is started only after the listener is registered, so its callbacks reach
            // this listener.
            tdFrame.start()
        }
    }
}
