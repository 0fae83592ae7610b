/*
 * Builds a white horizontal row of tabs inflated from one layout, with thin vertical dividers
 * between them, and keeps one tab selected at a time. XML attributes give the tab count, whether
 * each tab shows its inner line, the text color and comma-separated labels. initTabs then inflates
 * the tabs, stores them in tabViews and selects the first. User taps and setSelect run through
 * each tab's click handler, which updates the selected flags and selectPosition and then calls
 * onItemClickListener. setSelectUI changes only the visuals and selectPosition. The overridden
 * layout-param factories give the tabs a fixed 50dp height.
 */
package com.bokecc.dance.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R

/**
 * 用于显示某个item下的类似tab组
 */
class ItemTabsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val TAG = "ItemTabsView"

    // 顶级 容器tab 高度
    private val itemHeight = ScreenUtils2.dpToPxRounded(50f)

    // 默认两个，可由 xml 属性设定
    private var tabViews: Array<View?> = arrayOfNulls(2)
    /**
     * Raised to at least 2 when read from XML, and the size of tabViews follows it.
     */
    private var tabCount = 2
    /**
     * Receives the tab position after a tab becomes selected. Property initializers run before
     * init, so the first selection made in initTabs reaches this empty default and not a caller's
     * listener.
     */
    var onItemClickListener = { position: Int -> }
    private var showLine = false // 中间的线

    private var textColor: ColorStateList? = null
    private var texts: List<String>? = null // 数量需与tab数量一致
    /**
     * setSelect and setSelectUI return early when asked for this value, so it has to match the tab
     * that is drawn as selected.
     */
    var selectPosition = 0

    init {
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ItemTabsView)
            // Attributes are read by index in the styleable's order: 0 is the tab count, 1 is
            // showLine, 2 is the texts and 3 is the text color.
            tabCount = typedArray.getInt(0, 2)
            showLine = typedArray.getBoolean(1, false)
            textColor = typedArray.getColorStateList(3)
            typedArray.getString(2)?.let {
                // Splits on the ASCII comma first and retries with the full-width comma if that
                // leaves one piece, so "A,B" and "A，B" both give [A, B].
                texts = it.split(",")
                if (texts?.size == 1) {
                    texts = it.split("，")
                }
            }
            typedArray.recycle()
            if (tabCount < 2) {
                tabCount = 2
            }
            // The array is recreated after tabCount is clamped, so its length equals the number of
            // tabs initTabs creates.
            tabViews = arrayOfNulls(tabCount)
        }
        initTabs()
    }

    /**
     * Children added without params, such as through addView(view), get full width and a 50dp
     * height.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(
            LayoutParams.MATCH_PARENT,
            ScreenUtils2.dpToPxRounded(50f)
        )
    }

    /**
     * Tabs are inflated with this view as parent, so their params come from here, and their height
     * is forced to itemHeight whatever the tab layout declares.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        val layoutParams = super.generateLayoutParams(attrs)
        if (layoutParams == null || layoutParams.height != itemHeight) {
            layoutParams.height = ScreenUtils2.dpToPxRounded(50f)
        }
        return layoutParams
    }

    /**
     * Applies the same height rule to params that are not LinearLayout params. The divider is
     * added with LinearLayout params, so it bypasses this and keeps its 14dp height.
     */
    override fun generateLayoutParams(layoutParams: ViewGroup.LayoutParams): LayoutParams {
        if (layoutParams == null || layoutParams.height != itemHeight) {
            layoutParams?.height = itemHeight
        }
        return super.generateLayoutParams(layoutParams)
    }

    private fun initTabs() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        // The divider is 1dp wide and 14dp tall and is centered vertically.
        val heightPx = ScreenUtils2.dpToPxRounded(14f)
        val lineWidthPx = ScreenUtils2.dpToPxRounded(1f)
        (0 until tabCount).forEach { position ->
            val tabView: View? = LayoutInflater.from(context)
                .inflate(R.layout.layout_search_result_tab, this, false)
            if (textColor != null) {
                tabView?.findViewById<BoldTextView>(R.id.tv_tab)?.setTextColor(textColor!!)
            }
            // Tabs and dividers alternate as children (tab, divider, tab), so child index 2 is the
            // second tab, and the tabs are therefore reached through tabViews.
            addView(tabView)
            tabViews[position] = tabView
            tabView?.setOnClickListener { view ->
                if (view.isSelected) return@setOnClickListener
                // Marks this tab and its direct children selected, clears every other tab, records
                // the position and then notifies. A tap on a tab that is already selected does
                // nothing.
                setSelect(view)
                setUnSelect(view)
                selectPosition = position
                onItemClickListener(position)
            }
            // No divider follows the last tab, so three tabs get two dividers.
            if (position != tabCount - 1) {
                val view = View(context)
                val layoutParams = LayoutParams(lineWidthPx, heightPx)
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.c_dddddd))
                layoutParams.gravity = Gravity.CENTER_VERTICAL
                addView(view, layoutParams)
            }
            if (showLine) {
                tabView?.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
            } else {
                tabView?.findViewById<View>(R.id.line)?.visibility = View.GONE
            }
        }
        // The XML labels are applied only when their count equals the tab count. Otherwise setText
        // logs and leaves the inflated text.
        texts?.let { setText(it) }
        // Selects tab 0 through its click handler. selectPosition is already 0, so setSelect(0)
        // would return early here.
        tabViews[0]?.callOnClick()
    }

    /**
     * The number of texts must equal the number of tabs, or nothing changes.
     */
    fun setText(vararg texts: String) {
        if (texts.size != tabViews.size) {
            Log.e(TAG, "Your texts size and children size are not equal！")
            return
        }
        tabViews.forEachIndexed { index, tabView ->
            if (tabView != null) {
                (tabView.findViewById<View>(com.ixdatia.fitness.R.id.tv_tab) as TextView).text = texts[index]
            }
        }
    }

    private fun setText(texts: List<String>) {
        if (texts.size != tabViews.size) {
            Log.e(TAG, "Your texts size and children size are not equal！")
            return
        }
        tabViews.forEachIndexed { index, tabView ->
            if (tabView != null) {
                (tabView.findViewById<View>(com.ixdatia.fitness.R.id.tv_tab) as TextView).text = texts[index]
            }
        }
    }

    /**
     * 设置选中状态
     */
    fun setSelect(position: Int) {
        // Valid positions run from 0 up to the tab count. An out-of-range value is only logged.
        if (position < 0 || position >= tabViews.size) {
            Log.e(
                TAG,
                "Check your position,it must be a number between zero and children size ！"
            )
            return
        }
        if (selectPosition == position) return
        selectPosition = position
        // Goes through the same handler as a user tap, so onItemClickListener fires unless that
        // tab is already drawn as selected.
        tabViews[position]?.callOnClick()
    }

    /**
     * 设置选中状态
     */
    fun setSelectUI(position: Int) {
        if (position < 0 || position >= tabViews.size) {
            Log.e(
                TAG,
                "Check your position,it must be a number between zero and children size ！"
            )
            return
        }
        if (selectPosition == position) return
        selectPosition = position
        // Same state change as a tap, but without calling onItemClickListener.
        tabViews[position]?.let {
            setSelect(it)
            setUnSelect(it)
        }
    }

    /**
     * Only direct children get the flag, and deeper descendants keep their own state.
     */
    private fun setSelect(view: View) {
        view.isSelected = true
        (view as ViewGroup).let {
            (0 until view.childCount).forEach {
                view.getChildAt(it).isSelected = true
            }
        }
    }

    /**
     * Clears the flag on every tab except the given one, and on their direct children. The cast
     * requires each inflated tab root to be a ViewGroup.
     */
    private fun setUnSelect(view: View) {
        (0 until tabViews.size).forEach {
            val viewGroup = tabViews[it] as ViewGroup
            if (view != viewGroup) {
                viewGroup.isSelected = false
                (0 until viewGroup.childCount).forEach { i ->
                    viewGroup.getChildAt(i).isSelected = false
                }
            }
        }
    }
}
