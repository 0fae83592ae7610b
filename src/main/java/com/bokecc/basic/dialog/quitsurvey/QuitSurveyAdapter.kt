/*
 * Binds quit-survey options to rows of a ReactiveAdapter2 and keeps a single selected position for
 * all of them. Each row shows the option's name and gets the selected style when its position
 * equals selectedPosition, otherwise the normal style. A row click stores that position and then
 * tells the listener. The adapter does not rebind rows on its own, so the listener's owner must
 * refresh the list to move the highlight.
 */
package com.bokecc.basic.dialog.quitsurvey

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bokecc.dance.R
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.QuitSurveyModel
import kotlinx.android.extensions.LayoutContainer

class QuitSurveyAdapter (val context: Context?, data: ObservableList<QuitSurveyModel.ListBean>): ReactiveAdapter2<QuitSurveyModel.ListBean>(data) {

    private var listener: OnItemSelectListener? = null
    /**
     * -1 means nothing is selected yet; no row position equals it, so every row binds in the
     * normal style.
     */
    private var selectedPosition = -1

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_fit_question
    }

    override fun onCreateVH(parent: ViewGroup, layoutId: Int): UnbindableVH<QuitSurveyModel.ListBean> {
        return SurveyItemHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    fun setOnItemSelectListener(listener: OnItemSelectListener) {
        this.listener = listener
    }

    fun getOnItemSelectListener(): OnItemSelectListener? {
        return listener
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

    private inner class SurveyItemHolder(override val containerView: View) : UnbindableVH<QuitSurveyModel.ListBean>(containerView), LayoutContainer {
        override fun onBind(model: QuitSurveyModel.ListBean) {
            bindItem(model)
        }

        private fun bindItem(model: QuitSurveyModel.ListBean) {
            containerView.findViewById<TextView>(R.id.tv_content).text = model.name
            // The comparison runs only at bind time, so a row's style changes only when the row is
            // rebound after the selection moves.
            if (currentPosition == getSelectedPosition()) {
                //选中
                context?.resources?.getColor(R.color.c_f00f00)?.let { containerView.findViewById<TextView>(R.id.tv_content).setTextColor(it) }
                containerView.setBackgroundResource(R.drawable.shape_stroke_fff00f00_r4)
            } else {
                context?.resources?.getColor(R.color.c_333333)?.let { containerView.findViewById<TextView>(R.id.tv_content).setTextColor(it) }
                containerView.setBackgroundResource(R.drawable.shape_stroke_cccccc_r4)
            }
            // The position is read when tapped, not when bound, and it is stored before notifying,
            // so the listener can read the new value through getSelectedPosition.
            containerView.setOnClickListener {
                setSelectedPosition(currentPosition)
                getOnItemSelectListener()?.onItemSelected(currentPosition)
            }
        }
    }

}
