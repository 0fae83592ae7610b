/*
 * Adapter that shows one row per GiftSendList from an observable list, with every row using
 * item_gift_send_list. onCreateVH inflates whatever viewType it receives as a layout resource, and
 * getLayoutRes returns that single layout for every type. Each ViewHolder binds the send time,
 * sender name, avatar, level badge, gift image and gift count. The count is turned into a
 * span-decorated string by setNumber.
 */
package com.bokecc.live.view

import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.BigLevelHelper
import com.bokecc.dance.views.CircleImageView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.GiftSendList
import kotlinx.android.extensions.LayoutContainer

class GiftListDelegate(list: ObservableList<GiftSendList>) :
    ReactiveAdapter2<GiftSendList>(list) {

    override fun onCreateVH(group: ViewGroup, viewType: Int): UnbindableVH<GiftSendList> {
        return ViewHolder(
            LayoutInflater.from(group.context).inflate(viewType, group, false)
        )
    }

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_gift_send_list
    }

    private class ViewHolder(view: View) : UnbindableVH<GiftSendList>(view), LayoutContainer {
        /**
         * Created once per holder and reused across binds, wrapping the layout_big_level view.
         */
        var levelLayout = BigLevelHelper(context, itemView.findViewById(R.id.layout_big_level))

        override val containerView: View?
            get() = itemView

        override fun onBind(giftListSend: GiftSendList) {
            itemView.findViewById<TextView>(R.id.tv_time).text = giftListSend.send_date
            itemView.findViewById<TextView>(R.id.tv_name).text = giftListSend.name
            // Avatar and gift image paths go through addApiHost before loading, and both show the
            // round-head placeholder while loading.
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(giftListSend.avatar)).placeholder(R.drawable.default_round_head).applyDefaults().into(itemView.findViewById<CircleImageView>(R.id.iv_avatar))
            val level = giftListSend.level
            // A null or empty level leaves the badge as the previous bind of this holder set it;
            // otherwise the string is parsed with toInt and must be a plain integer.
            if (!level.isNullOrEmpty()) {
                levelLayout.setLevel(level.toInt())
            }
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(giftListSend.gift_png)).placeholder(R.drawable.default_round_head).applyDefaults().into(itemView.findViewById<ImageView>(R.id.iv_gift))
            // Same rule for the count: skipped when null or empty, otherwise parsed with toInt.
            if (!giftListSend.gift_nums.isNullOrEmpty()) {
                setNumber(itemView.findViewById<GiftCounterTextView>(R.id.gift_num), giftListSend.gift_nums!!.toInt())
            }
        }

        private fun setNumber(textView: TextView, number: Int) {
            // E.g. number 12 gives "×_12"; the underscore at index 1 is only a placeholder that
            // the image span below draws over.
            val ss = SpannableString("×_" + number)
            val drawable = context!!.resources.getDrawable(R.drawable.live_number_space)
            // ImageSpan sizes itself from the drawable's bounds, so they are set to its intrinsic
            // size first.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val imageSpan = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
            // The span covers just [1, 2), the underscore, and is aligned to the text baseline.
            ss.setSpan(imageSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            textView.text = ss
        }
    }
}
