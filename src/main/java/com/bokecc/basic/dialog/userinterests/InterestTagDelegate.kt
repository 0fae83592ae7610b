/*
 * Turns one group's interest tags into selectable items, using one of two item layouts depending
 * on an experiment flag that is read both at layout lookup and at every bind. Each view holder
 * draws its item from the tag's selected flag (old layout) or from its position (new layout). A
 * click toggles that flag and reports the position through OnTagSelectedListener so the owner can
 * redraw. The cap on selections counts across the interests list passed to setInterests; until
 * that call the count stays zero and the cap never triggers.
 */
package com.bokecc.basic.dialog.userinterests

import android.app.Activity
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.R
import com.bokecc.tinyvideo.widget.rclayout.RCRatioRelativeLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.UserInterestsModel
import kotlinx.android.extensions.LayoutContainer

class InterestTagDelegate(
    val activity: Activity?,
    val tags: ObservableList<UserInterestsModel.ListBean>,
    val singleSelect: Boolean
) : ReactiveAdapter2<UserInterestsModel.ListBean>(tags) {
    /**
     * Receives the holder's currentPosition after each toggle; nothing in this adapter redraws the
     * item itself.
     */
    var listener: OnTagSelectedListener? = null

    /**
     * Holds every group of the dialog, not just this adapter's tags, and is read only by
     * countSelectedTags.
     */
    private var interests: ObservableList<UserInterestsModel>? = null

    override fun onCreateVH(container: ViewGroup, layoutRes: Int): UnbindableVH<UserInterestsModel.ListBean> {
        return InterestTagViewHolder(LayoutInflater.from(container.context).inflate(layoutRes, container, false))
    }

    override fun getLayoutRes(viewType: Int): Int {
        // The flag is evaluated per view-type request, so it has to agree with the branch onBind
        // takes when it reads the flag again.
        return if (ABParamManager.isInterestTagNew1()) R.layout.item_interest_tag_new else R.layout.item_interest_tag
    }

    fun setInterests(interests: ObservableList<UserInterestsModel>?) {
        this.interests = interests
    }

    // Counts selected tags across all interest groups
    private fun countSelectedTags(): Int {
        // Flattens each group's tag list, treating null interests or a null group list as empty,
        // then counts selected flags; for example, groups with 2 and 3 selected tags give 5.
        return 0 + (interests?.flatMap { it.list?.toList().orEmpty() }.orEmpty().filter { it.selected } .size)
    }

    private inner class InterestTagViewHolder(itemView: View) : UnbindableVH<UserInterestsModel.ListBean>(itemView),
        LayoutContainer {

        private val viewCache = SparseArray<View>()

        init {
            // Rounds the image container's corners to 12dp and gives it a 1dp stroke; the ?. call
            // skips this for layouts that lack that container.
            itemView.findViewById<RCRatioRelativeLayout>(R.id.rl_image_container)?.radius = ScreenUtils2.dpToPx(12f)
            itemView.findViewById<RCRatioRelativeLayout>(R.id.rl_image_container)?.strokeWidth = ScreenUtils2.dpToPx(1f)
        }

        override fun onBind(data: UserInterestsModel.ListBean) {
            if (ABParamManager.isInterestTagNew1()) {
                itemView.findViewById<TextView>(R.id.tv_interest_title).text = data.title
                data.subtitle?.let {
                    itemView.findViewById<TextView>( R.id.tv_interest_subtitle).text = it
                }
                // In the new layout the background depends only on position: positions 0 to 3 each
                // get their own drawable, and any later position keeps whatever background its
                // recycled view already has.
                when(currentPosition){
                    0->{
                        (getView(R.id.item_content) as RelativeLayout).setBackgroundResource(R.drawable.beginner)
                    }
                    1->{
                        (getView(R.id.item_content) as RelativeLayout).setBackgroundResource(R.drawable.elementary)
                    }
                    2->{
                        (getView(R.id.item_content) as RelativeLayout).setBackgroundResource(R.drawable.intermediate)
                    }
                    3->{
                        (getView(R.id.item_content) as RelativeLayout).setBackgroundResource(R.drawable.advanced)
                    }
                }
            } else {
                // The old layout shows selection by swapping the stroke drawable and the text
                // color of the tag text.
                if (data.selected) {
                    itemView.findViewById<TextView>(R.id.tv_interest_tag).background =
                        activity?.resources?.getDrawable(R.drawable.shape_stroke_fff00f00_r100)
                    itemView.findViewById<TextView>(R.id.tv_interest_tag).setTextColor(
                        activity?.resources?.getColor(R.color.c_f00f00)
                            ?: throw NullPointerException()
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.tv_interest_tag).background =
                        activity?.resources?.getDrawable(R.drawable.shape_stroke_666666_r100)
                    itemView.findViewById<TextView>(R.id.tv_interest_tag).setTextColor(
                        activity?.resources?.getColor(R.color.c_333333)
                            ?: throw NullPointerException()
                    )
                }
                itemView.findViewById<TextView>(R.id.tv_interest_tag).text = data.title
            }
            itemView.setOnClickListener {
                // This clears every tag of this adapter, the tapped one included, so in
                // single-select groups the checks below always see it unselected and the tap
                // selects it unless the cap is hit.
                if (singleSelect) {
                    clearSelection()
                }
                if (data.selected) {
                    data.selected = !data.selected
                    listener?.onItemChanged(currentPosition)
                } else if (countSelectedTags() == 6) {
                    ToastUtil.getInstance().showToast5("\u300c\u4e0d\u8981\u9009\u592a\u591a\u55bd\uff5e\u300d")
                } else {
                    data.selected = !data.selected
                    listener?.onItemChanged(currentPosition)
                }
            }
        }

        fun clearSelection() {
            // Touches only this adapter's own list, so tags in other groups keep their selection.
            tags.forEach {
                it.selected = false
            }
        }

        override val containerView: View?
            get() = itemView

        fun getView(res: Int): View? {
            // Caches each looked-up view by id; a lookup that finds nothing stores null, so that
            // id is searched again on the next call.
            val view = viewCache[res]
            if (view != null) {
                return view
            } else {
                containerView?.let {
                    val view=it.findViewById<View>(res)
                    viewCache.put(res, view)
                    return view
                }
            }
            return null
        }
    }

    /**
     * InterestTitleDelegate implements this to redraw the group's grid and forward a change event.
     */
    interface OnTagSelectedListener {
        fun onItemChanged(position: Int)
    }
}
