/*
 * Sends one-off interaction reports (like, favorite, download, flower, share, comment) to the
 * server. Each public method takes a parameter map filled by the caller, asks the log service for
 * the matching request, and passes that request to the shared request helper without waiting for a
 * result. Code outside this object can only read the three integer codes.
 */
package com.bokecc.dance.serverlog

import com.bokecc.basic.rpc.ApiRequestHelper
import com.ixdatia.datasdk.utils.HashMapReplaceNull

object ClickReporter {
    /**
     * Java callers read this as a static getter. The setter is private, so only this object can
     * change the value.
     */
    @JvmStatic
    var firstCode: Int = 2
        get() = field
        private set

    @JvmStatic
    var secondCode: Int = 1
        get() = field
        private set

    @JvmStatic
    val thirdCode: Int = 0
        get() = field

    //点赞
    @JvmStatic
    fun reportLike(map: HashMapReplaceNull<String, Any?>) {
        // The map goes to the service unchanged. Null fills the first argument, where
        // VideoHitReporter passes its activity, and also the third, so nothing here handles the
        // response.
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getTDLogService().sendlikeOnclick(map),
            null
        )
    }

    //喜欢
    @JvmStatic
    fun reportFavorite(map: HashMapReplaceNull<String, Any?>) {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getTDLogService().sendfavOnclick(map),
            null
        )
    }

    //下载
    @JvmStatic
    fun reportDownload(map: HashMapReplaceNull<String, Any?>) {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getTDLogService().downloadOnclick(map),
            null
        )
    }

    //送花
    @JvmStatic
    fun reportFlower(map: HashMapReplaceNull<String, Any?>) {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getTDLogService().sendFlowerClick(map),
            null
        )
    }

    //分享
    @JvmStatic
    fun reportShare(map: HashMapReplaceNull<String, Any?>) {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getTDLogService().shareClick(map),
            null
        )
    }

    //评论
    @JvmStatic
    fun reportComment(map: HashMapReplaceNull<String, Any?>) {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getTDLogService().commentDisplay(map),
            null
        )
    }
}
