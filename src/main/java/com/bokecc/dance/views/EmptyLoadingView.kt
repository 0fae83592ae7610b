/*
 * Overlays a list screen with empty, loading and error panels inflated from one layout, showing
 * the panels of one state at a time. observeAdapterState maps each first-page load result to one
 * of four bit-flag states, and setViewState switches visibility for that state. Taps on the error
 * or empty text, and the network coming back while the error state is current, both call the
 * lambda set with setOnReloadDataListener. The empty-data button has its own separate listener.
 */
package com.bokecc.dance.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.AutoDisposeUtils.autoDisposeView
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * 自定义的视图组,包含空数据、loading、error等视图的逻辑。使用者可不必单独处理这些异常数据的逻辑以及代码框架。提供了
 * [observeAdapterState]方法来监听适配器状态并自动处理视图的显示与隐藏
 * 目前支持的属性：空数据文字、空数据图片、错误文字、错误图片、空数据是否显示按钮
 */
class EmptyLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /** 忽略的数据状态
     * @see VIEW_STATE_INITIAL_LOADING
     * @see VIEW_STATE_ERROR
     * @see VIEW_STATE_EMPTY
     * @see VIEW_STATE_NORMAL
     */
    private var ignoredStates = 0
    /**
     * Null until setOnReloadDataListener runs; while null, neither taps nor the connectivity
     * observer do anything.
     */
    private var reloadListener: (() -> Unit)? = null
    private var emptyButtonEnabled = false

    /**
     * Starts as NORMAL, so a first NORMAL call returns at once and all panels keep their
     * layout-defined visibility.
     */
    private var viewState = VIEW_STATE_NORMAL

    init {
        readAttributes(attrs, defStyle)
        bindClickListeners()
    }

    fun readAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Inflation has to come before the attributes are applied, because each setter looks up
        // its text view by id.
        LayoutInflater.from(context).inflate(R.layout.view_empty_loading, this)
        var a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.EmptyLoadingView, defStyle, 0)
        // 索引 1：空数据文字
        a.getString(1)?.apply {
            setEmptyText(this)
        }
        // 索引 0：空数据图片
        setEmptyImageRes(
                a.getResourceId(0, R.drawable.view_tips))
        // 索引 3：错误文字
        a.getString(3)?.apply {
            setErrorText(this)
        }
        // 索引 2：错误图片
        setErrorImageRes(
                a.getResourceId(2, R.drawable.view_tips))
        // 索引 4：空数据是否显示按钮
        emptyButtonEnabled = a.getBoolean(4, false)
        a.recycle()
    }

    /**
     * 设置空数据的提示信息
     * @param txt
     */
    fun setEmptyText(txt: String) {
        this.findViewById<TextView>(R.id.tv_not_data).setText(txt)
    }

    /**
     * 设置空数据的提示图片
     * @param iconRes
     */
    fun setEmptyImageRes(@DrawableRes iconRes: Int) {
        // setCompoundDrawables draws a drawable at the bounds it already has, so they are set here
        // to its minimum size.
        val image = resources.getDrawable(iconRes)
        image.setBounds(0, 0, image.minimumWidth, image.minimumHeight)
        this.findViewById<TextView>(R.id.tv_not_data).setCompoundDrawables(null, image, null, null)
    }

    /**
     * 设置错误数据的提示信息
     * @param txt
     */
    fun setErrorText(txt: String) {
        this.findViewById<TextView>(R.id.tv_error).setText(txt)
    }

    /**
     * 设置 loading 的提示信息
     * @param txt
     */
    fun setLoadingText(txt: String?) {
        // Null or empty text hides the loading label instead of leaving a blank line.
        if (txt.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_loading).visibility = GONE
        } else {
            this.findViewById<TextView>(R.id.tv_loading).text = txt
            this.findViewById<TextView>(R.id.tv_loading).visibility = View.VISIBLE
        }
    }

    /**
     * 设置错误数据的提示图片
     * @param iconRes
     */
    fun setErrorImageRes(@DrawableRes iconRes: Int) {
        val image = resources.getDrawable(iconRes)
        image.setBounds(0, 0, image.minimumWidth, image.minimumHeight)
        this.findViewById<TextView>(R.id.tv_error).setCompoundDrawables(null, image, null, null)
    }

    /**
     * The click listeners are bound in init, and bound again here after inflation from XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        this.findViewById<TextView>(R.id.tv_error).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                handleClick(v)
            }

        })
        this.findViewById<TextView>(R.id.tv_not_data).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                handleClick(v)
            }
        })
    }

    private fun handleClick(v: View) {
        // Taps do nothing while offline; a reload then waits for the connectivity observer started
        // in onAttachedToWindow.
        if (AppComponents.network.isConnected()) {
            if (null != reloadListener) {
                reloadListener!!.invoke()
            }
        }
    }

    /**
     * 监听[adapterState]事件流，自动处理空数据、loading、error等各种异常状态。
     * @param adapterState 适配器的加载状态数据流。
     */
    fun observeAdapterState(adapterState: Observable<LoadResult>): Disposable {
        // Only first-page results pass the filter, so load-more pages never swap the list for a
        // full-screen panel. Disposing the returned Disposable stops further updates.
        return adapterState.filter(InitialPagePredicate).subscribe {
            val state = when {
                // Initial loading is checked first; a loading result with loadMore set falls
                // through to the checks below.
                it.isLoading && !it.loadMore -> VIEW_STATE_INITIAL_LOADING
                it.isError -> {
                    // An error with items already shown keeps the list and only shows a toast. For
                    // example, a failed refresh over a 20-item list yields null, leaving the state
                    // unchanged.
                    if (it.data.countItems() == 0)
                        VIEW_STATE_ERROR
                    else {
                        ToastUtil.getInstance().showToast5("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e")
                        null
                    }
                }
                // Success and no-more are checked before empty, so a result flagged empty together
                // with either of them shows the normal state.
                it.isSuccess || it.isNoMore -> VIEW_STATE_NORMAL
                // Empty only counts on page 1; an empty page-0 result passes the filter but maps
                // to null.
                it.isEmpty && (it.page == 1) -> VIEW_STATE_EMPTY
                else -> null
            }
            state ?: return@subscribe
            setViewState(state)
        }
    }

    /**
     * 统计列表的数目
     * - 集合/Map则获取其内数目
     * - 否则判断是否为空，为空则返回数目为0，非空则返回数目为1
     *
     * @return 条目数
     */
    private fun Any?.countItems(): Int =
            when (this) {
                is Collection<*> -> this.size
                is Map<*, *> -> this.size
                // Null data counts as zero items, so an error before any data arrived shows the
                // error panel.
                null -> 0
                else -> 1
            }

    fun setViewState(state: Int) {
        if (viewState == state) {
            return
        }
        // The new state is stored before the ignore check, so an ignored state still becomes
        // current and a repeat of it is skipped as well.
        viewState = state
        // Each state constant is a distinct bit, so ignoredStates can hold several states OR-ed
        // together, and this AND tests one of them.
        if ((ignoredStates and state) != 0)
        //忽略了此状态，则不做改变
            return
        when (state) {
            VIEW_STATE_NORMAL -> {
                this.findViewById<FrameLayout>(R.id.fl_loading).visibility = GONE
                this.findViewById<TextView>(R.id.tv_not_data).visibility = GONE
                this.findViewById<TextView>(R.id.tv_error).visibility = GONE
                this.findViewById<TextView>(R.id.tv_empty_btn).visibility = GONE
            }
            VIEW_STATE_EMPTY -> {
                this.findViewById<TextView>(R.id.tv_not_data).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_error).visibility = GONE
                this.findViewById<FrameLayout>(R.id.fl_loading).visibility = GONE
                //是否支持空数据按钮
                if (emptyButtonEnabled) {
                    this.findViewById<TextView>(R.id.tv_empty_btn).visibility = View.VISIBLE
                } else {
                    this.findViewById<TextView>(R.id.tv_empty_btn).visibility = View.GONE
                }
            }
            VIEW_STATE_ERROR -> {
                this.findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_not_data).visibility = GONE
                this.findViewById<FrameLayout>(R.id.fl_loading).visibility = GONE
                this.findViewById<TextView>(R.id.tv_empty_btn).visibility = GONE
            }
            VIEW_STATE_INITIAL_LOADING -> {
                this.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_not_data).visibility = GONE
                this.findViewById<TextView>(R.id.tv_error).visibility = GONE
                this.findViewById<TextView>(R.id.tv_empty_btn).visibility = GONE
            }
            else -> {
                // An int that is not one of the four constants throws, after viewState has already
                // been set to it.
                throw IllegalStateException("unknow view state,state = $state")
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // 监听网络连接状态
            AppComponents.network.observeStatus()
                    .filter { AppComponents.network.isConnected() && viewState == VIEW_STATE_ERROR }
                    .`as`(autoDisposeView())
                    .subscribe {
                        // Fires for each status emission that finds the network connected while
                        // the error state is current, retrying the failed first-page load.
                        reloadListener?.invoke()
                    }
        } catch (e: Throwable) {

        }
    }

    fun setOnReloadDataListener(listener: () -> Unit) {
        this.reloadListener = listener
    }

    /**
     * 设置空数据按钮的监听
     */
    fun setEmptyButtomListener(listener: () -> Unit) {
        // Replaces any earlier listener on the button. The reload listener is not involved, so the
        // button and the text taps can trigger different actions.
        this.findViewById<TextView>(R.id.tv_empty_btn)
                .setOnClickListener(EmptyButtonClickListener(listener))
    }

    /**
     * Powers of two: NORMAL 1, EMPTY 2, ERROR 4, INITIAL_LOADING 8.
     */
    companion object {

        /** 初始页数据为空 */
        const val VIEW_STATE_EMPTY = 1 shl 1
        /** 初始页出现错误 */
        const val VIEW_STATE_ERROR = 1 shl 2
        /** 初始页数据正在请求 */
        const val VIEW_STATE_INITIAL_LOADING = 1 shl 3
        /** 初始页数据正常 */
        const val VIEW_STATE_NORMAL = 1 shl 0
    }
}
