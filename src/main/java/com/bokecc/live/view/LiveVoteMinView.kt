/*
 * Shows a compact vote widget whose countdown, per-option tally bars and visibility come from
 * setData and a one-second ticker. setData rebuilds the bars, decides from server-time differences
 * whether the widget shows, and starts the ticker once. The ticker re-reads the latest stored
 * model on each tick, so later setData calls feed it without a restart. The tap handler and the
 * ticker share one lazily created viewer dialog, and each tick repositions this view relative to
 * an optional sibling view.
 */
package com.bokecc.live.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.DateUtils2
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.views.tdwidget.TDLinearLayout
import com.bokecc.dance.views.tdwidget.TDRelativeLayout
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.dialog.LiveVoteViewerDialog
import com.bokecc.live.vm.LiveVoteViewModel
import com.ixdatia.datasdk.model.LiveVoteModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LiveVoteMinView : RelativeLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private var voteModel: LiveVoteModel? = null
    private var mDispose: Disposable? = null

    private var mAnchorId: String? = null

    /**
     * The cast to FragmentActivity runs when the view is constructed, so the view must be created
     * with a FragmentActivity context; only the view-model lookup waits until first use.
     */
    private val viewModel by (context as FragmentActivity).let { activity ->
        lazy { ViewModelProviders.of(activity).get(LiveVoteViewModel::class.java) }
    }

    private var voteViewerDialog: LiveVoteViewerDialog? = null

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_live_vote_min, this)

        findViewById<TDRelativeLayout>(R.id.rl_container).setOnClickListener {
            // A tap does nothing until setData has supplied both an anchor id and a model; the
            // dialog is created once and reused afterwards.
            if (mAnchorId.isNullOrEmpty() || voteModel == null) return@setOnClickListener
            if (voteViewerDialog == null) voteViewerDialog = LiveVoteViewerDialog(context as FragmentActivity, mAnchorId!!)
            voteViewerDialog?.show()
            voteViewerDialog?.bindVote(voteModel!!)
        }
    }

    /**
     * Resetting the text to a zero duration also clears the finished label, which setData
     * otherwise leaves in place, so the next vote's countdown can appear.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == View.GONE) {
            findViewById<TDTextView>(R.id.tv_time)?.text = DateUtils2.formatDuration(0)
        }
    }

    /**
     * Top margin read from the layout params on the first setData call, kept so requestViewLayout
     * can restore it when the sibling view is hidden; -1 means not yet captured.
     */
    private var oriTopMargin = -1
    fun setData(voteModel: LiveVoteModel?, mAnchorId: String?, showDialog: Boolean) {
        findViewById<TDLinearLayout>(R.id.ll_options).removeAllViews()
        this.voteModel = voteModel
        this.mAnchorId = mAnchorId
        // Model times are seconds, scaled to milliseconds against server time: diffStopTime is the
        // voting deadline (start plus expiry), diffEndTime is when the widget disappears. Example:
        // start_time 100, expiry_sec 60 and server time 130000 ms give diffStopTime 30000 ms,
        // formatted from 30 seconds.
        var diffStopTime = (this.voteModel?.start_time ?: 0L) * 1000 + (this.voteModel?.expiry_sec
                ?: 0L) * 1000 - viewModel.currentServerTimeMs
        var diffEndTime = (this.voteModel?.end_time ?: 0L) * 1000 - viewModel.currentServerTimeMs
        if (findViewById<TDTextView>(R.id.tv_time).text != "已结束") {
            if (diffStopTime >= 0) findViewById<TDTextView>(R.id.tv_time).text = DateUtils2.formatDuration(diffStopTime / 1000)
        }
        if (oriTopMargin == -1) {
            val layoutParam = layoutParams as? RelativeLayout.LayoutParams
            oriTopMargin = layoutParam?.topMargin ?: 0
        }
        // Only a model whose end time is still ahead shows the widget; a null model or an end at
        // or before now hides it and stops the ticker and dialog.
        if (voteModel != null && diffEndTime > 0L) {
            visibility = View.VISIBLE
            var countCombie = 0
            voteModel.option?.forEach {
                countCombie += it.num
            }
            // Every option whose count equals the maximum gets the first colour, so tied options
            // all share it.
            val maxOption = voteModel.option?.maxBy {
                it.num
            }
            voteModel.option?.forEach {
                val voteProgress = TDTextView(context)
                voteProgress.setRadius(ScreenUtils2.dpToPx(4f))
                if (maxOption?.num == it.num) {
                    voteProgress.setBackGroundColor(Color.parseColor("#ff4444"), 0)
                } else {
                    voteProgress.setBackGroundColor(Color.parseColor("#ff9800"), 0)
                }
                // Example: counts 3, 5 and 2 total 10, so the 5-vote bar is half of 30 dp wide;
                // with a zero total the float division gives NaN and toInt() yields 0, so the bars
                // get no width.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ScreenUtils2.dpToPx(getContext(), 5f))
                // Bar width scales with the option's share of all votes
                layoutParams.width = (1f * it.num / countCombie * ScreenUtils2.dpToPx(getContext(), 30f)).toInt()
                layoutParams.topMargin = ScreenUtils2.dpToPx(getContext(), 1f)
                layoutParams.bottomMargin = ScreenUtils2.dpToPx(getContext(), 1f)
                voteProgress.layoutParams = layoutParams

                findViewById<TDLinearLayout>(R.id.ll_options).addView(voteProgress)
            }

            if (showDialog) {
                if (voteViewerDialog == null) voteViewerDialog = LiveVoteViewerDialog(context as FragmentActivity, mAnchorId!!)
                voteViewerDialog?.show()
            }
            voteViewerDialog?.bindVote(voteModel)

            // Refresh the countdown every second until the vote ends
            if (mDispose == null || mDispose?.isDisposed == true) {
                // A ticker starts only when none is running, so repeated setData calls keep one
                // subscription, which is tied to the activity lifecycle.
                mDispose = null
                mDispose = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDisposeUtils.autoDispose(context as FragmentActivity))
                    .subscribe {
                        diffStopTime = (this@LiveVoteMinView.voteModel?.start_time
                                ?: 0L) * 1000 + (this@LiveVoteMinView.voteModel?.expiry_sec ?: 0L) * 1000 - viewModel.currentServerTimeMs
                        diffEndTime = (this@LiveVoteMinView.voteModel?.end_time ?: 0L) * 1000 - viewModel.currentServerTimeMs
                        if (diffEndTime < 0) {
                            visibility = View.GONE
                            mDispose?.dispose()
                            voteViewerDialog?.dismiss()
                        } else if (diffStopTime < 0) {
                            // The scale pulse plays only on the tick where the label first
                            // switches to finished, not on later ticks.
                            if (findViewById<TDTextView>(R.id.tv_time).text != "已结束") {
                                showScaleAnim(true)
                            }
                            findViewById<TDTextView>(R.id.tv_time).text = "已结束"
                            voteViewerDialog?.updateTimer(0L)
                        } else {
                            findViewById<TDTextView>(R.id.tv_time).text = DateUtils2.formatDuration(diffStopTime / 1000)
                            voteViewerDialog?.updateTimer(diffStopTime)
                        }
                        requestViewLayout()
                    }
            }
        } else {
            visibility = View.GONE
            mDispose?.dispose()
            voteViewerDialog?.dismiss()
        }
    }

    private var relativeView: View? = null

    fun setRelativeView(relativeView: View?) {
        this.relativeView = relativeView
    }

    private fun requestViewLayout() {
        this.relativeView?.also {
            // While the sibling is visible this view sits below it with a 5 dp margin; otherwise
            // the BELOW rule is cleared with anchor 0 and the captured margin restored. The cast
            // assumes a RelativeLayout parent.
            val params = layoutParams as RelativeLayout.LayoutParams
            if (relativeView?.visibility == View.VISIBLE) {
                params.topMargin = ScreenUtils2.dpToPx(getContext(), 5f)
                params.addRule(RelativeLayout.BELOW, relativeView!!.id)
            } else {
                params.topMargin = oriTopMargin
                params.addRule(RelativeLayout.BELOW, 0)
            }
            this.layoutParams = params
        }
    }

    fun showScaleAnim(isAnim: Boolean) {
        (context as Activity).runOnUiThread {
            if (isAnim) {
                // Pulses about the centre up to 1.08 scale; repeatCount 3 gives four 600 ms runs,
                // about 2.4 s, and fillAfter false returns it to normal size.
                val scaleAnim = ScaleAnimation(1f, 1.08f, 1f, 1.08f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                scaleAnim.repeatCount = 3
                scaleAnim.duration = 600L
                scaleAnim.fillAfter = false
                startAnimation(scaleAnim)
            } else {
                clearAnimation()
            }
        }
    }

    /**
     * The ticker stays non-null but disposed, which setData's check treats as stopped, so a later
     * setData starts a new one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mDispose?.dispose()
        voteViewerDialog?.dismiss()
    }
}
