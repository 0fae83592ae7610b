/*
 * Builds one list row from an inflated layout with a title line and a subtitle line. addChilds
 * fills or hides each line and returns the row for chaining. select applies one selected state to
 * the row and both lines, and getTitle reads back the displayed title.
 */
package com.bokecc.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bokecc.dance.R
import kotlinx.android.synthetic.main.layout_forbid_item.view.*

/**
 * 禁言管理列表项
 */
class ForbidItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_forbid_item, this)
    }

    var select: Boolean = false
        set(value) {
            // Sets the row and both text lines to one selected state, so they never disagree.
            field = value
            title.isSelected = value
            subtitle.isSelected = value
            isSelected = value
        }

    fun addChilds(title: String?, subtitle: String?): ForbidItemView {
        // A null or empty string sets that line to GONE, so a reused row shows only what this call
        // passed and no stale text.
        if (!title.isNullOrEmpty()) {
            this.title.text = title
            this.title.visibility = View.VISIBLE
        } else {
            this.title.visibility = View.GONE
        }
        if (!subtitle.isNullOrEmpty()) {
            this.subtitle.text = subtitle
            this.subtitle.visibility = View.VISIBLE
        } else {
            this.subtitle.visibility = View.GONE
        }
        return this
    }

    fun getTitle(): String {
        return title.text.toString()
    }
}
