/*
 * Two-tab header that keeps one tab selected by toggling the selected state of each tab's text and
 * indicator together. Taps are reported through onItemClickListener, with 0 for left and 1 for
 * right. setSelect changes the selection without calling the listener.
 */
package com.bokecc.dance.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bokecc.dance.R

class ItemTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Still the no-op default when init selects the left tab, so a listener set after construction
     * does not receive that initial 0.
     */
    var onItemClickListener: (i: Int) -> Unit = {}

    init {
        if (attrs != null) {
            // Attributes are only read when attrs are given. The layout chosen by index 1 must
            // still contain every view id looked up below.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemTabView)
            // 索引 1：布局资源
            val layoutId = typedArray.getResourceId(1, R.layout.layout_live_gift_panel_tab)
            LayoutInflater.from(context).inflate(layoutId, this)
            // 索引 0：背景色
            val resourceId = typedArray.getColor(0, resources.getColor(R.color.white))
            setBackgroundColor(resourceId)
            typedArray.recycle()
        } else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            LayoutInflater.from(context).inflate(R.layout.layout_live_gift_panel_tab, this)
        }
        bindTabClicks()
    }

    private fun bindTabClicks() {
        findViewById<RelativeLayout>(R.id.ll_tab_left).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the tab that is already selected is ignored, so the listener only fires
                // on an actual change.
                if (findViewById<TextView>(R.id.tv_left_tab).isSelected) {
                    return
                }
                findViewById<TextView>(R.id.tv_left_tab).setSelected(true)
                findViewById<ImageView>(R.id.v_left_tab).setSelected(true)
                findViewById<TextView>(R.id.tv_right_tab).setSelected(false)
                findViewById<ImageView>(R.id.v_right_tab).setSelected(false)
                onItemClickListener.invoke(0)
            }
        })

        findViewById<RelativeLayout>(R.id.ll_tab_right).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<TextView>(R.id.tv_right_tab).isSelected) {
                    return
                }
                findViewById<TextView>(R.id.tv_left_tab).setSelected(false)
                findViewById<ImageView>(R.id.v_left_tab).setSelected(false)
                findViewById<TextView>(R.id.tv_right_tab).setSelected(true)
                findViewById<ImageView>(R.id.v_right_tab).setSelected(true)
                onItemClickListener.invoke(1)
            }
        })

        // Goes through the left click handler to set the initial selection; the left text is
        // unselected at this point, so the guard passes.
        findViewById<RelativeLayout>(R.id.ll_tab_left).callOnClick()
        findViewById<RelativeLayout>(R.id.ll_tab_left).visibility = View.VISIBLE
    }

    fun setSelect(i: Int) {
        if (i == 0) {
            // Only the text's selected state is checked. Any i other than 0 selects the right tab,
            // and unlike a tap, no listener is called.
            if (!findViewById<TextView>(R.id.tv_left_tab).isSelected) {
                findViewById<TextView>(R.id.tv_left_tab).setSelected(true)
                findViewById<ImageView>(R.id.v_left_tab).setSelected(true)
                findViewById<TextView>(R.id.tv_right_tab).setSelected(false)
                findViewById<ImageView>(R.id.v_right_tab).setSelected(false)
            }
        } else if (!findViewById<TextView>(R.id.tv_right_tab).isSelected) {
            findViewById<TextView>(R.id.tv_left_tab).setSelected(false)
            findViewById<ImageView>(R.id.v_left_tab).setSelected(false)
            findViewById<TextView>(R.id.tv_right_tab).setSelected(true)
            findViewById<ImageView>(R.id.v_right_tab).setSelected(true)
        }
    }

    fun setLeftRedVisibility(i: Int) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
        // left tab's badge.
        findViewById<TextView>(R.id.tv_left_red).setVisibility(i)
    }

    fun setRightRedVisibility(i: Int) {
        findViewById<TextView>(R.id.tv_right_red).setVisibility(i)
    }
}
