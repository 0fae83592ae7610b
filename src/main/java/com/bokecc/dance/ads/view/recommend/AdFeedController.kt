/*
 * Maps an ad's banner style to a RecyclerView view type, then creates and binds the matching
 * holder. modeForStyle turns the style into a mode value. createViewHolder and bindViewHolder must
 * receive the same mode, because the Banner path casts the holder to AdBannerHolder.
 */
package com.bokecc.dance.ads.view.recommend

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.dance.ads.view.AdFeedRowView
import com.bokecc.dance.models.TDVideoModel

class AdFeedController {

    /**
     * The mode values serve as RecyclerView view types.
     */
    enum class AdMode(var modeValue: Int){
        Default(10001),
        Banner(10002),
        BannerBig(10003),
        Banner2(10004),
    }

    companion object {

        @JvmStatic
        fun createViewHolder(viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder {
            // Only Banner gets AdBannerHolder. Default, BannerBig, Banner2 and any unknown type
            // all get an AdFeedRowView holder.
            if (viewType == AdMode.Default.modeValue){
                return AdFeedRowView.createViewHolder(parent)
            }

            if (viewType == AdMode.Banner.modeValue){
                return AdBannerHolder.createViewHolder(parent)
            }

            if (viewType == AdMode.BannerBig.modeValue){
                return AdFeedRowView.createViewHolder(parent)
            }

            return AdFeedRowView.createViewHolder(parent)
        }

        @JvmStatic
        fun bindViewHolder(holder: RecyclerView.ViewHolder?, model: TDVideoModel, pageName: String?, adImageRatio: Float) {
            // A BannerBig holder is created but left unbound.
            val mode = modeForStyle(model.ad.ad_banner_style)
            if (mode == AdMode.Default.modeValue){
                AdFeedRowView.bindViewHolder(holder, model, pageName, adImageRatio)
            }else if (mode == AdMode.Banner.modeValue) {
                (holder as AdBannerHolder).bindModel(model)
            } else if (mode == AdMode.BannerBig.modeValue) {
                // BannerBig 模式不做绑定
            }
        }

        /**
         * 右侧小图模式
         * 大图模式1
         * 默认模式
         */
        @JvmStatic
        fun isSupportedMode(mode: Int): Boolean {

            // Banner2 is not a supported mode.
            return  mode == AdMode.Default.modeValue ||
                    mode == AdMode.Banner.modeValue ||
                    mode == AdMode.BannerBig.modeValue
        }

        @JvmStatic
        fun modeForStyle(style: Int): Int {

            // Example: style 1 becomes 10002 (Banner). Any unlisted style, such as 5, falls back
            // to 10001 (Default).
            return when (style) {
                0 -> AdMode.Default.modeValue
                1 -> AdMode.Banner.modeValue
                2 -> AdMode.BannerBig.modeValue
                else -> AdMode.Default.modeValue
            }
        }
    }
}
