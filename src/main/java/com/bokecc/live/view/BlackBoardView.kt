/*
 * Shows a live-room board holding either text or an image, which the user can collapse into a mini
 * icon and expand again. setDatas takes the incoming list: a single board goes straight to
 * setData, while several are cycled by an Rx timer bound to the hosting activity's lifecycle.
 * setData swaps the content, sizes the close button and wires taps to openWebView. That tap either
 * hands the board to clickListener or opens its url in a web page. stateChangeCb hears true
 * whenever the board is shown or expanded and false whenever it is hidden or collapsed.
 */
package com.bokecc.live.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.TdLogTracker
import com.bokecc.live.msg.BlackBoard
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.view_black_board.view.*
import java.util.concurrent.TimeUnit

/**
 * The context is cast to BaseActivity when rotating several boards and to Activity when opening a
 * web page, so the view must live inside such an activity.
 */
class BlackBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    var clickListener: ((BlackBoard) -> Unit)? = null
    var stateChangeCb: ((Boolean) -> Unit)? = null
    /**
     * Null means there is nothing to show; tryShow and the same-board check in setData both rely
     * on this.
     */
    private var currBoard: BlackBoard? = null

    /**
     * Holds the rotation timer so a later setDatas call can cancel it before starting another.
     */
    private var mDisposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_black_board, this)
        btn_close.setOnClickListener {
            // The close button shrinks the panel toward the pivot set in onLayout. The listener is
            // cleared at the end because animate() returns the same animator for later animations,
            // which would otherwise fire it again.
            fl_content.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    fl_content.animate().setListener(null)
                    fl_content.visibility = View.GONE
                    stateChangeCb?.invoke(false)
                }
            }).start()

            ViewAnimUtils.fadeIn(iv_board_mini)
        }

        iv_board_mini.setOnClickListener {
            // The panel has to be visible before it animates back to full alpha and scale, or
            // nothing would appear.
            fl_content.visibility = View.VISIBLE
            fl_content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    fl_content.animate().setListener(null)
                    stateChangeCb?.invoke(true)
                }
            }).start()

            ViewAnimUtils.fadeOut(iv_board_mini)
        }
    }

    /**
     * Only reveals the view and leaves the collapsed or expanded state as it was.
     */
    fun tryShow() {
        if (currBoard != null) {
            visibility = View.VISIBLE
        }
    }

    /**
     * isMini and isMax both return false while the whole view is not visible.
     */
    fun isMini(): Boolean {
        return visibility == View.VISIBLE && fl_content.isGone
    }

    fun isMax(): Boolean {
        return visibility == View.VISIBLE && fl_content.isVisible
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // scale the content around the mini icon so it collapses into it
        fl_content.pivotX = fl_content.width.toFloat() - iv_board_mini.width.toFloat() / 2
        fl_content.pivotY = fl_content.height.toFloat() - iv_board_mini.height.toFloat() / 2 - ScreenUtils2.dpToPx(context, 10f).toFloat()
    }

    fun setDatas(blackBoards: List<BlackBoard>?) {
        // A null or empty list hides the view and forgets the current board.
        if (blackBoards.isNullOrEmpty()) {
            ViewAnimUtils.fadeOut(this) {stateChangeCb?.invoke(false)}
            currBoard = null
            return
        }

        // Every board is reported here once per call, so setData is then called with fromInterval
        // = true to avoid reporting it a second time.
        blackBoards.forEach {
            TdLogTracker.reportView(it.url)
        }

        // Cancels any earlier rotation so that two timers don't fight over the shown board.
        mDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        if (blackBoards.size == 1) {
            setData(blackBoards[0], true)
        } else {
            // Uses the first non-zero interval in the list, in seconds, falling back to 60. For
            // intervals [0, 30, 45] this gives 30.
            val interval = blackBoards.firstOrNull { it.interval != 0L }?.interval ?: 60L
            // rotate through the boards, one per tick
            mDisposable = Flowable.interval(0L, interval, TimeUnit.SECONDS).onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDisposeUtils.bindLifecycle(context as BaseActivity))
                    .subscribe {
                        // A tick only changes the board while the panel is expanded (the mini icon
                        // is gone). It also needs either the first tick or the view not being
                        // gone. For example, with 3 boards tick 4 selects index 1.
                        if (iv_board_mini.visibility == View.GONE
                                && ((it == 0L || visibility != View.GONE))) {
                            setData(blackBoards[(it % blackBoards.size).toInt()], true)
                        }
                    }
        }
    }

    private fun setData(blackBoard: BlackBoard?, fromInterval: Boolean = false) {
        // A board with no value is handled like an empty list.
        if (blackBoard == null || blackBoard.value.isNullOrEmpty()) {
            ViewAnimUtils.fadeOut(this) {stateChangeCb?.invoke(false)}
            currBoard = null
            return
        }

        if (!fromInterval) {
            TdLogTracker.reportView(blackBoard.url)
        }

        // Re-showing the board already in place, as judged by ==, does nothing. A single rotating
        // board therefore doesn't flicker.
        if (currBoard == blackBoard) {
            return
        }

        ViewAnimUtils.fadeIn(this) {stateChangeCb?.invoke(true)}
        // A collapsed panel is expanded through the mini icon's own click handler, so it runs the
        // same animation and callback.
        if (fl_content.isGone) {
            iv_board_mini.performClick()
        }
        currBoard = blackBoard
        // The close button starts hidden. For images it appears only once loading succeeds, so a
        // failed load leaves it hidden.
        btn_close.visibility = View.GONE
        val layoutParams = btn_close.layoutParams as? ViewGroup.MarginLayoutParams
        // Type 1 shows value as text; any other type loads value as an image URL.
        if (blackBoard.type == 1) {
            // An is_pack_up of 0 hides the close button, so the board can't be collapsed.
            if (blackBoard.is_pack_up == 0) {
                btn_close.visibility = View.GONE
            } else {
                btn_close.visibility = View.VISIBLE
            }
            tv_board_text.text = blackBoard.value
            iv_board_image.visibility = View.GONE
            sv_text_layout.visibility = View.VISIBLE
            layoutParams?.topMargin = 0
            btn_close.requestLayout()
        } else {
            ImageLoader.loadUrlFromContext(context, blackBoard.value).listener(object: RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    resource?.let {
                        if (blackBoard.is_pack_up == 0) {
                            btn_close.visibility = View.GONE
                        } else {
                            btn_close.visibility = View.VISIBLE
                        }
                        val resourceWidth = resource.intrinsicWidth
                        val resourceHeight = resource.intrinsicHeight
                        val resourceRadio: Float = resourceWidth.toFloat() / resourceHeight.toFloat()
                        // Falls back to 110 dp by 140 dp when the image view hasn't been measured
                        // yet.
                        val maxWidth = if (iv_board_image.width != 0) iv_board_image.width else {
                            ScreenUtils2.dpToPx(context, 110f)
                        }
                        val maxHeight = if (iv_board_image.height != 0) iv_board_image.height.toFloat() else {
                            ScreenUtils2.dpToPx(context, 140f).toFloat()
                        }
                        // align the close button with the top of the scaled image
                        val marginHeight = (maxHeight - maxWidth / resourceRadio).toInt().coerceAtLeast(0)
                        // For a 220 by 280 px view and a 200 by 100 image (ratio 2), the margin is
                        // 280 - 220 / 2 = 170 px.
                        layoutParams?.topMargin = marginHeight
                        btn_close.requestLayout()

                    }
                    // Returning false lets Glide still put the drawable into iv_board_image.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            }).into(iv_board_image)
            iv_board_image.visibility = View.VISIBLE
            sv_text_layout.visibility = View.GONE
        }

        // Text and image only respond to taps when the board has a non-blank url.
        tv_board_text.isEnabled = !blackBoard.url.isNullOrBlank()
        iv_board_image.isEnabled = !blackBoard.url.isNullOrBlank()
        tv_board_text.setOnClickListener {
            // Blocks the view for 500 ms so that a double tap doesn't open the page twice.
            CommonUtils2.disableForDelay(it, 500)
            openWebView(blackBoard)
            TdLogTracker.reportClick(blackBoard.url)
        }
        iv_board_image.setOnClickListener {
            CommonUtils2.disableForDelay(it, 500)
            openWebView(blackBoard)
            TdLogTracker.reportClick(blackBoard.url)
        }
    }

    private fun openWebView(board: BlackBoard) {
        // Boards with iscurrent == 1 go to clickListener; all others open their url in a web view.
        if (board.iscurrent == 1) {
            clickListener?.invoke(board)
        } else {
            IntentUtils.startWebViewWithParams(context as Activity, board.url, null)
        }
    }
}
