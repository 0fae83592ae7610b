/*
 * Shows a list of question strings and highlights one chosen row. The adapter holds
 * selectedPosition. Each holder compares its own currentPosition with it at bind time and picks
 * either a bold orange style with an orange border or a normal dark text style with a gray border.
 * A click only records the position and notifies the listener; a row changes style only when it is
 * bound again.
 */
package com.bokecc.fitness.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.dance.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_fit_question.view.*

class FitQuestionAdapter(val context: Context, list: ObservableList<String>)
    : ReactiveAdapter2<String>(list) {
    var listener: OnQuestionClickListener? = null

    // -1 means no question has been chosen yet. A row click overwrites it, and every holder reads
    // it during bind.
    var selectedPosition = -1

    override fun onCreateVH(parent: ViewGroup, layoutRes: Int): UnbindableVH<String> {
        return QuestionViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_fit_question
    }

    private inner class QuestionViewHolder(private val rootView: View) : UnbindableVH<String>(rootView), LayoutContainer {

        override val containerView: View?
            get() = rootView

        override fun onBind(t: String) {
            bindData(t)
        }

        protected fun bindData(question: String) {
            rootView.tv_content.text = question
            // Both branches set typeface, color and background, so a recycled row never keeps the
            // style of the question it showed before.
            if (currentPosition == selectedPosition) {
                rootView.tv_content.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                context?.resources?.getColor(R.color.c_ff9800)?.let { rootView.tv_content.setTextColor(it) }
                rootView.setBackgroundResource(R.drawable.shape_stroke_ff9800_r4)
            } else {
                rootView.tv_content.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                context?.resources?.getColor(R.color.c_333333)?.let { rootView.tv_content.setTextColor(it) }
                rootView.setBackgroundResource(R.drawable.shape_stroke_cccccc_r4)
            }

            rootView.setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                // The position is stored before the listener runs, so a listener that rebinds rows
                // already sees the new selection.
                selectedPosition = currentPosition
                listener?.onItemClick(currentPosition)
            }
        }

    }

    interface OnQuestionClickListener {
        fun onItemClick(position: Int)
    }
}
