/*
 * Turns a comment or video model that carries third-party ad data into an AdLocalModel. It copies
 * the ad fields onto a TDVideoModel and hands it to the AdImageWrapper builder chosen by
 * current_third_id. The Comment overload only copies fields and delegates, and toVideoModel does
 * the same copying without converting.
 */
package com.bokecc.dance.ads.view

import android.content.Context
import com.bokecc.dance.models.AdLocalModel
import com.bokecc.dance.models.Comment
import com.bokecc.dance.models.TDVideoModel

class AdLocalConverter(context: Context) {
    /**
     * 广告数据类型转换映射
     */
    private val adModelMapper = AdImageWrapper(context, AdImageWrapper.AdViewConfig())

    fun toAdLocalModel(comment: Comment): AdLocalModel {
        val model = TDVideoModel()
        model.ad = comment.ad
        model.ixdatiaAd = comment.ixdatiaAd
        model.adGDTVideoData = comment.adGDTDataRef
        model.nativeResponse = comment.nativeResponse
        model.ttFeedAd = comment.ttFeedAd
        model.setmHWNativeAd(comment.mHWNativeAd)
        model.oppoNativeAd = comment.mOppoNativeAd
        return toAdLocalModel(model)
    }

    fun toAdLocalModel(model: TDVideoModel): AdLocalModel {
        // current_third_id is the value AdBannerWrapper.loadAd records for the source in use. The
        // id 100, a missing ad and any unlisted id all fall to buildIxdatiaModel.
        val map = when (model.ad?.current_third_id) {
            101 ->
                adModelMapper.buildGdtModel(model)
            103 ->
                adModelMapper.buildBaiduModel(model)
            105 ->
                adModelMapper.buildTouTiaoModel(model)
            116 ->
                adModelMapper.buildHuaweiModel(model)
            106 ->
                adModelMapper.buildOppoModel(model)
            117 ->
                adModelMapper.buildXiaomiModel(model)
            100 ->
                adModelMapper.buildIxdatiaModel(model)
            else ->
                adModelMapper.buildIxdatiaModel(model)
        }
        return map
    }

    companion object {

        /**
         * JvmStatic lets Java call this as a plain static method on AdLocalConverter, without an
         * instance or context.
         */
        @JvmStatic
        fun toVideoModel(comment: Comment): TDVideoModel {
            val model = TDVideoModel()
            model.nativeResponse = comment.nativeResponse
            model.ttFeedAd = comment.ttFeedAd
            model.adGDTVideoData = comment.adGDTDataRef
            model.setmHWNativeAd(comment.mHWNativeAd)
            model.oppoNativeAd = comment.mOppoNativeAd
            model.ad = comment.ad
            model.ixdatiaAd = comment.ixdatiaAd
            return model
        }
    }
}
