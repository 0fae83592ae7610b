/*
 * Lists interest groups, where each row holds a nested grid of that group's tags backed by
 * InterestTagDelegate. When a row binds a group it has not built for, it creates a tag adapter
 * from a copy of the group's list and hands it the whole interests list for the selection cap. It
 * then picks grid columns and spacing from the group's radio flag and the experiment flag. Tag
 * changes come back through OnTagSelectedListener, which redraws that grid and then calls this
 * adapter's OnSelectionListener.
 */
package com.bokecc.basic.dialog.userinterests

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.UserInterestsModel
import kotlinx.android.extensions.LayoutContainer

class InterestTitleDelegate(val activity: Activity?, val interests: ObservableList<UserInterestsModel>) :
        ReactiveAdapter2<UserInterestsModel>(interests) {

    /**
     * Called with 0 after any tag toggle in any group; the argument is not a selection count.
     */
    var listener: OnSelectionListener? = null

    /**
     * Shared by all rows, and every grid rebuild replaces it, so it holds the spacing of the most
     * recently rebuilt row.
     */
    private var spaceDecoration: SpaceItemDecoration =
        SpaceItemDecoration(ScreenUtils2.dpToPxRounded(15f), ScreenUtils2.dpToPxRounded(5f), 3)

    override fun onCreateVH(container: ViewGroup, layoutRes: Int): UnbindableVH<UserInterestsModel> {
        return InterestTitleViewHolder(LayoutInflater.from(container.context).inflate(layoutRes, container, false))
    }

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_user_interest
    }

    private inner class InterestTitleViewHolder(itemView: View) : UnbindableVH<UserInterestsModel>(itemView),
        LayoutContainer {

        override val containerView: View? get() = itemView

        /**
         * The group this holder's grid was last built for, compared by identity.
         */
        private var boundData: UserInterestsModel? = null

        override fun onBind(data: UserInterestsModel) {
            itemView.findViewById<TextView>(R.id.tv_title).text = data.name

            // Only the old layout gets the list background; new-layout rows are painted white at
            // the end of onBind.
            if(!ABParamManager.isInterestTagNew1()){
                itemView.findViewById<RelativeLayout>(R.id.item_user_interest).setBackgroundResource(R.drawable.icon_list_bg)
            }

            // A null tag list leaves the grid untouched. Otherwise the grid is rebuilt only when
            // it has no adapter or the holder now shows a different group object, so re-binding
            // the same group keeps the existing tag adapter.
            data.list?.let { list ->
                if (itemView.findViewById<RecyclerView>(R.id.rcv_item_category).adapter == null || boundData !== data) {
                    boundData = data
                    // activity!! throws on a null activity, and an is_radio value of 1 makes the
                    // group single-select.
                    val adapter = InterestTagDelegate(activity!!,
                            MutableObservableList<UserInterestsModel.ListBean>().apply {
                                addAll(list)
                            },
                            data.is_radio == 1).apply {
                        // Hands the tag adapter every group, so its cap of six counts selections
                        // across the whole dialog.
                        setInterests(this@InterestTitleDelegate.interests)
                        this.listener = object : InterestTagDelegate.OnTagSelectedListener {
                            override fun onItemChanged(position: Int) {
                                // Redraws the whole grid rather than one item, because
                                // single-select may have cleared other tags besides the one at
                                // position.
                                itemView.findViewById<RecyclerView>(R.id.rcv_item_category).adapter?.notifyDataSetChanged()
                                this@InterestTitleDelegate.listener?.onSelectionChanged(0)
                            }
                        }
                    }
                    // The nested adapter takes a BaseActivity, so an activity of any other type
                    // throws ClassCastException here.
                    itemView.findViewById<RecyclerView>(R.id.rcv_item_category).adapter =
                        ReactiveAdapter(adapter, activity as BaseActivity)

                    // Without an item animator, notifyDataSetChanged redraws tags with no change
                    // animation.
                    itemView.findViewById<RecyclerView>(R.id.rcv_item_category).itemAnimator = null

                    // Radio groups and the new layout get 1dp bottom spacing; the column count is
                    // 1 under the new layout and 3 otherwise, which matches the GridLayoutManager
                    // below.
                    if (data.is_radio == 1||ABParamManager.isInterestTagNew1()) {
                        spaceDecoration = SpaceItemDecoration(
                            ScreenUtils2.dpToPxRounded(1f), ScreenUtils2.dpToPxRounded(5f),
                            if (ABParamManager.isInterestTagNew1()) 1 else 3)
                    } else {
                        spaceDecoration= SpaceItemDecoration(ScreenUtils2.dpToPxRounded(15f),
                                ScreenUtils2.dpToPxRounded(13f), 3)
                    }

                    itemView.findViewById<RecyclerView>(R.id.rcv_item_category).layoutManager =
                        GridLayoutManager(activity,if(ABParamManager.isInterestTagNew1())1 else 3)
                    // Removes every earlier decoration so that rebuilding a recycled row does not
                    // stack offsets.
                    while (itemView.findViewById<RecyclerView>(R.id.rcv_item_category).itemDecorationCount > 0) {
                        itemView.findViewById<RecyclerView>(R.id.rcv_item_category).removeItemDecorationAt(0)
                    }
                    itemView.findViewById<RecyclerView>(R.id.rcv_item_category).addItemDecoration(spaceDecoration)

                }
            }
            // The new layout gets a white row and a hidden group title, applied on every bind
            // whether or not the grid was rebuilt.
            if (ABParamManager.isInterestTagNew1()){
                activity?.resources?.getColor(R.color.white)?.let {
                    itemView.setBackgroundColor(it)
                }
                itemView.findViewById<TextView>(R.id.tv_title).visibility=View.GONE
            }
        }
    }

    /**
     * Gives every item a fixed bottom gap and splits the horizontal space so that each column
     * gives up the same total width.
     */
    inner class SpaceItemDecoration(private val bottomSpace: Int, private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = bottomSpace
            val position: Int = parent.getChildAdapterPosition(view)
            // For example, with space 6 and 3 columns: position 0 gets left 0 and right 4,
            // position 1 gets left 2 and right 2, and position 2 gets left 4 and right 0. With one
            // column both sides are 0.
            outRect.left = position % spanCount * space / spanCount
            outRect.right = space - (position % spanCount + 1) * space / spanCount
            if (position % spanCount == 0) {
                outRect.left = 0
            }
        }
    }

    /**
     * Declared as a fun interface, so a lambda can be passed as the listener.
     */
    fun interface OnSelectionListener {
        fun onSelectionChanged(count:Int)
    }
}
