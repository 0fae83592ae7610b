/*
 * Binds NewVideoUserModel rows into item_newvideo_user views, each showing a name, an avatar, a
 * red dot, an optional level icon and a focus marker. The adapter owns the selection state
 * (selectedPosition and focusEnabled). Each holder reads that state while binding and writes it
 * when clicked. A click records the row's position, hides the red dot and passes the position to
 * listener. The focus marker moves only when rows are bound again, because the click handler does
 * not ask for a rebind.
 */
package com.bokecc.features.newvideo

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.LevelIconBinder
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.NewVideoUserModel
import kotlinx.android.extensions.LayoutContainer

class UserListAdapter(
    val context: Context,
    list: ObservableList<NewVideoUserModel>,
    val showLevel: Boolean
) : ReactiveAdapter2<NewVideoUserModel>(list) {

    interface OnUserClickListener {
        fun onUserClick(position: Int)
    }

    var listener: OnUserClickListener? = null

    /**
     * A value of -1 means no row is selected. Row clicks write this value, and binding compares it
     * with each holder's currentPosition.
     */
    var selectedPosition = -1

    /**
     * The focus marker appears only when this flag is true and selectedPosition also equals the
     * bound row's position.
     */
    var focusEnabled = false

    /**
     * viewType is inflated directly as a layout resource, so it must be a layout id such as the
     * one getLayoutRes returns.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<NewVideoUserModel> {
        return UserViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_newvideo_user
    }

    private inner class UserViewHolder(private val view: View) : UnbindableVH<NewVideoUserModel>(view), 
        LayoutContainer {
        override val containerView: View = view
        
        override fun onBind(data: NewVideoUserModel) {
            bindUser(data)
        }
        
        private fun bindUser(model: NewVideoUserModel) {
            view.findViewById<TextView>(R.id.tv_name).text = model.name
            // An is_red of 0 hides the dot and any other value shows it. Both branches set
            // visibility explicitly because reused holders keep the previous row's state.
            if (model.`is_red` == 0) {
                findViewCached(R.id.view_red_point)!!.visibility = View.GONE
            } else {
                findViewCached(R.id.view_red_point)!!.visibility = View.VISIBLE
            }
            // A null pic gets the default head at once. A non-null pic, even an empty one, goes
            // through the loader, which falls back to the same default on error.
            if (model.pic == null) {
                view.findViewById<CircleImageView>(R.id.iv_avator).setImageResource(R.drawable.default_round_head)
            }
            model.pic?.let {
                ImageLoader.loadUrlFromContext(this@UserListAdapter.context, TextFormatUtils.addApiHost(it))
                    .error(R.drawable.default_round_head)
                    .into(view.findViewById<CircleImageView>(R.id.iv_avator))
            }
            // The listener is replaced on every bind. It reads currentPosition when the click
            // happens, so it still reports the right row after items shift.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@UserListAdapter.selectedPosition = this@UserViewHolder.currentPosition
                    // Only the view is hidden here; the model's is_red is left unchanged, so a
                    // later rebind shows the dot again unless the data changes.
                    findViewCached(R.id.view_red_point)!!.visibility = View.GONE
                    val l = this@UserListAdapter.listener
                    if (l != null) {
                        l.onUserClick(this@UserViewHolder.currentPosition)
                    }
                }
            })
            // Both conditions are required. For example, a level of 0 keeps the icon hidden even
            // when showLevel is true.
            if (this@UserListAdapter.showLevel && model.level > 0) {
                view.findViewById<ImageView>(R.id.iv_level).visibility = View.VISIBLE
                LevelIconBinder.setLevelIcon(model.level, view.findViewById(R.id.iv_level))
            } else {
                view.findViewById<ImageView>(R.id.iv_level).visibility = View.GONE
            }
            if (this@UserListAdapter.selectedPosition != -1 && this@UserListAdapter.focusEnabled
                && this@UserListAdapter.selectedPosition == this@UserViewHolder.currentPosition
            ) {
                view.findViewById<View>(R.id.view_focus).visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so selecting a row does not
                // change the row's layout.
                view.findViewById<View>(R.id.view_focus).visibility = View.INVISIBLE
            }
        }

        /**
         * The cache is created lazily, one per holder, and keyed by view id.
         */
        private var viewCache: SparseArray<View?>? = null

        fun findViewCached(id: Int): View? {
            if (viewCache == null) {
                viewCache = SparseArray<View?>()
            }
            // SparseArray returns null for a missing key. An id whose lookup found nothing was
            // stored as null, so it is looked up again on every call.
            var view = viewCache!![id]
            if (view == null) {
                val container = containerView ?: return null
                view = container.findViewById(id)
                viewCache!!.put(id, view)
            }
            return view
        }
    }
}
