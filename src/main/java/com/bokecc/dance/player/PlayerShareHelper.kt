/*
 * Starts a share of a video only after a 100x100 thumbnail has loaded. Each share method builds a
 * ShareToFriendUtil with the link, description, content and id. When no image URL is given, it
 * uses the stored share image instead, converts the image URL to its small-image form and asks
 * ImageLoader to load it with the API host added. The actual share call is made only inside the
 * callback's onResourceReady, so nothing is shared unless the image loads. ShareCoverCallback
 * calls shareToWxMoments, and ShareWithDataCallback sets lite app info first and then calls
 * shareToWxChatDefault.
 */
package com.bokecc.dance.player

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import com.bokecc.basic.login.ShareToFriendUtil
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.image.ImageRequestBuilder.ImageLoadCallback
import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.liblog.video.ExposureData

/**
 * Helper for share features that load a thumbnail image before sharing
 * through ShareToFriendUtil.
 */
object PlayerShareHelper {

    /**
     * The values 0, 1 and 2 are read only through the three getters at the bottom of this object.
     */
    private val MODE_DEFAULT: Int = 0
    private var MODE_COVER: Int = 1
    private var MODE_VIDEO: Int = 2

    // --- Static ImageLoadCallback classes ---

    class ShareCoverCallback(
        private val shareUtil: ShareToFriendUtil,
        private val imagePath: String
    ) : ImageLoadCallback {
        /**
         * Runs once the bitmap is ready, so the thumbnail is set before the share call. imagePath
         * is the small-image URL without the API host, not the URL that was loaded.
         */
        override fun onResourceReady(resource: Bitmap) {
            shareUtil.setThumbnail(resource, imagePath)
            shareUtil.shareToWxMoments()
        }
    }

    class ShareWithDataCallback(
        private val shareUtil: ShareToFriendUtil,
        private val imagePath: String,
        private val appId: String,
        private val appName: String
    ) : ImageLoadCallback {
        /**
         * Callers pass originalID as appId and userName as appName, and the lite app info must be
         * set before shareToWxChatDefault reads the util's state.
         */
        override fun onResourceReady(resource: Bitmap) {
            shareUtil.setThumbnail(resource, imagePath)
            shareUtil.setLiteAppInfo(appId, appName)
            shareUtil.shareToWxChatDefault()
        }
    }

    // --- Share methods ---

    fun shareVideo(
        activity: Activity,
        imgUrl: String?,
        shareDesc: String,
        content: String,
        url: String,
        shareId: String,
        mVideoModel: TDVideoModel?,
        trackInfo: ExposureData?
    ) {
        // A null or empty imgUrl is replaced by the share image URL stored in AppPrefs, with the
        // API host added.
        var imagePath = imgUrl
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(activity))
        }
        // The share source is fixed at "0" here, while the other two share methods take it as a
        // parameter.
        val shareToFriendUtil = ShareToFriendUtil(activity, null, 1, "0")
        shareToFriendUtil.setLiteParam("1")
        shareToFriendUtil.setVideoModel(mVideoModel)
        shareToFriendUtil.setTrackInfo(trackInfo)
        shareToFriendUtil.setShareInfoWithExtra(url, shareDesc, content, shareId, null)
        // The small-image URL is computed from whichever image path was chosen above. The `!!` on
        // url1 requires addApiHost to return non-null; otherwise a NullPointerException is thrown
        // before any share.
        val smallimg = TextFormatUtils.toSmallImageUrl(imagePath)
        val url1 = TextFormatUtils.addApiHost(smallimg)
        // The method returns as soon as the load is queued, and the share happens later in
        // ShareCoverCallback.
        ImageLoader.loadCenterCrop(activity, url1!!).intoSizedCallback(ShareCoverCallback(shareToFriendUtil, smallimg), 100, 100)
    }

    /**
     * Has the same flow as shareVideo but sets no video model or tracking data. It calls
     * setCropThumb(false) and shares through ShareWithDataCallback, which adds originalID and
     * userName as lite app info.
     */
    fun shareVideoPlain(
        activity: Activity,
        imgUrl: String?,
        shareDesc: String,
        content: String,
        url: String,
        shareId: String,
        userName: String,
        originalID: String,
        shareSource: String
    ) {
        var imagePath = imgUrl
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(activity))
        }
        val shareToFriendUtil = ShareToFriendUtil(activity, null, 1, shareSource)
        shareToFriendUtil.setLiteParam("1")
        shareToFriendUtil.setVideoModel(null)
        shareToFriendUtil.setTrackInfo(null)
        shareToFriendUtil.setCropThumb(false)
        shareToFriendUtil.setShareInfoWithExtra(url, shareDesc, content, shareId, null)
        val smallimg = TextFormatUtils.toSmallImageUrl(imagePath)
        val url1 = TextFormatUtils.addApiHost(smallimg)
        ImageLoader.loadCenterCrop(activity, url1!!).intoSizedCallback(
            ShareWithDataCallback(shareToFriendUtil, smallimg, originalID, userName), 100, 100
        )
    }

    /**
     * Is identical to shareVideoPlain except that it passes the given video model and tracking
     * data on to the util.
     */
    fun shareVideoWithModel(
        activity: Activity,
        imgUrl: String?,
        shareDesc: String,
        content: String,
        url: String,
        shareId: String,
        userName: String,
        originalID: String,
        shareSource: String,
        mVideoModel: TDVideoModel?,
        trackInfoLocal: ExposureData?
    ) {
        var imagePath = imgUrl
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(activity))
        }
        val shareToFriendUtil = ShareToFriendUtil(activity, null, 1, shareSource)
        shareToFriendUtil.setLiteParam("1")
        shareToFriendUtil.setVideoModel(mVideoModel)
        shareToFriendUtil.setTrackInfo(trackInfoLocal)
        shareToFriendUtil.setCropThumb(false)
        shareToFriendUtil.setShareInfoWithExtra(url, shareDesc, content, shareId, null)
        val smallimg = TextFormatUtils.toSmallImageUrl(imagePath)
        val url1 = TextFormatUtils.addApiHost(smallimg)
        ImageLoader.loadCenterCrop(activity, url1!!).intoSizedCallback(
            ShareWithDataCallback(shareToFriendUtil, smallimg, originalID, userName), 100, 100
        )
    }

    /** shareVideoWithModel from share source "0", without tracking data. */
    fun shareToFriend(
        activity: Activity, imgUrl: String?, shareDesc: String?, content: String?, url: String?,
        shareId: String?, userName: String?, originalID: String?, mVideoModel: TDVideoModel?
    ) = shareVideoWithModel(activity, imgUrl, shareDesc.orEmpty(), content.orEmpty(), url.orEmpty(),
        shareId.orEmpty(), userName.orEmpty(), originalID.orEmpty(), "0", mVideoModel, null)

    /**
     * Return the mode values 0, 1 and 2, which nothing else in this object reads.
     */
    fun getModeDefault(): Int = MODE_DEFAULT
    fun getModeCover(): Int = MODE_COVER
    fun getModeVideo(): Int = MODE_VIDEO
}
