/*
 * Binds one course exercise card: title, a submission count line, a button label picked by the
 * upload flag, a hint hidden when date_id is "0", up to two submitted videos and a latest-news
 * line with a bold grey prefix. onBind hands the item to bindItem, which calls bindVideo once for
 * each video slot it shows. Every view is looked up by id again on each bind and every branch sets
 * visibility both ways, so a recycled card shows no leftovers from the previous item. A tap opens
 * h5_url in a web page, or reports a caught exception when it is blank.
 */
package com.bokecc.live.course

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.tdwidget.TDTextView
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.CourseLabelItem
import com.ixdatia.datasdk.model.CourseLabelVideoItem
import com.tencent.bugly.crashreport.CrashReport

class CourseExerciseVH(group: ViewGroup, i: Int) : UnbindableVH<CourseLabelItem>(group, i) {
    override fun onBind(data: CourseLabelItem) {
        // Any other data type, or null, throws before this runs.
        bindItem(data)
    }

    protected fun bindItem(b: CourseLabelItem) {
        itemView.findViewById<BoldTextView>(R.id.tv_title).text = b.title

        // A num of zero or below shows the invite text instead; for example, num 3 gives
        // "3位同学已经提交作业".
        if (b.num > 0) {
            itemView.findViewById<TextView>(R.id.tv_desc).text = b.num.toString() + "位同学已经提交作业"
        } else {
            itemView.findViewById<TextView>(R.id.tv_desc).text = "还没有同学交作业，快去抢占先机！"
        }

        // Only upload == 1 gives the view-homework label; any other value, 0 included, gives the
        // submit label.
        itemView.findViewById<TDTextView>(R.id.tv_enter).setText(when (b.upload) {
            1 -> "查看作业"
            else -> "去交作业"
        })

        if (b.date_id == "0") {
            itemView.findViewById<TDTextView>(R.id.tv_hint).visibility = View.GONE
        } else {
            itemView.findViewById<TDTextView>(R.id.tv_hint).visibility = View.VISIBLE
        }
        // The listener is set again on each bind so that it captures the current item b rather
        // than an earlier one.
        itemView.setOnClickListener {
            CommonUtils2.disableForDelay(it, 300)
            if (b.h5_url.isNullOrBlank()) {
                CrashReport.postCatchedException(NullPointerException("data.h5_url is or empty!"))
            } else {
                // The holder's context must be an Activity, or this cast throws.
                IntentUtils.startWebViewWithParams(context as Activity, b.h5_url, null)
            }
        }

        // A null or empty list hides the whole video block, and neither slot is bound.
        if (b.videos.isNullOrEmpty()) {
            itemView.findViewById<ConstraintLayout>(R.id.cl_content).visibility = View.GONE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.cl_content).visibility = View.VISIBLE
            bindVideo(
                b.videos!![0],
                itemView.findViewById<ImageView>(R.id.iv_cover_one),
                itemView.findViewById<CircleImageView>(R.id.iv_avatar_one),
                itemView.findViewById<TextView>(R.id.tv_name_one),
                itemView.findViewById<TDTextView>(R.id.view_good_label_one))
            if (b.videos!!.size >= 2) {
                itemView.findViewById<LinearLayout>(R.id.ll_two).visibility = View.VISIBLE
                bindVideo(
                    b.videos!![1],
                    itemView.findViewById<ImageView>(R.id.iv_cover_two),
                    itemView.findViewById<CircleImageView>(R.id.iv_avatar_two),
                    itemView.findViewById<TextView>(R.id.tv_name_two),
                    itemView.findViewById<TDTextView>(R.id.view_good_label_two))
            } else {
                // INVISIBLE rather than GONE, so the empty second slot still keeps its space in
                // the layout.
                itemView.findViewById<LinearLayout>(R.id.ll_two).visibility = View.INVISIBLE
            }
        }

        // Hidden when latest is null or its name is null or empty.
        if (b.latest?.name.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_news).visibility = View.GONE
        } else {
            var content = "${b.latest!!.name}："
            val builder = SpannableString(content)
            // Both spans cover only the name and the full-width colon, so only that prefix is grey
            // and bold.
            builder.setSpan(ForegroundColorSpan(itemView.resources.getColor(R.color.c_666666)), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.tv_news).text = builder
            // EXCLUSIVE_EXCLUSIVE spans do not grow over appended text, so latest.text shows in
            // the view's default style.
            itemView.findViewById<TextView>(R.id.tv_news).append(b.latest!!.text)
            itemView.findViewById<TextView>(R.id.tv_news).visibility = View.VISIBLE
        }
    }

    /**
     * Cover and avatar URLs both pass through addApiHost before loading; the good label shows only
     * when good == 1.
     */
    private fun bindVideo(item: CourseLabelVideoItem, coverView: ImageView, avatarView: ImageView, nameView: TextView, goodLabelView: View) {
        ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(item.pic)).into(coverView)
        ImageLoader.loadRoundHead(context, TextFormatUtils.addApiHost(item.avatar)).into(avatarView)
        nameView.text = item.name
        if (item.good == 1) {
            goodLabelView.visibility = View.VISIBLE
        } else {
            goodLabelView.visibility = View.GONE
        }
    }
}
