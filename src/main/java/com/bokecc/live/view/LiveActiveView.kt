/*
 * A collapsible panel that lists live-stream activities from a view model and switches between the
 * expanded list and a small switch button. The recycler's rows come from the view model's activity
 * list. Tapping a row only sends its position to the view model's selection subject, so the
 * checkbox changes only when that list is updated somewhere else. The two click handlers stop any
 * running animation before scaling the container in or out around the pivot set in onLayout. The
 * context must be a FragmentActivity, because the code casts it to FragmentActivity,
 * LifecycleOwner and Activity.
 */
package com.bokecc.live.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveActive
import com.ixdatia.datasdk.model.LiveActiveModel
import kotlinx.android.synthetic.main.item_live_active.view.*
import kotlinx.android.synthetic.main.item_live_active_type.view.*
import kotlinx.android.synthetic.main.layout_live_active_view.view.*

class LiveActiveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : RelativeLayout(context, attrs, defStyleAttr) {

    private var mContext: Context? = null

    // The view model is scoped to the activity, so it is shared with other views in that activity.
    // It is first read in init, and a context that is not a FragmentActivity makes the cast throw
    // there.
    private val viewModel by lazy {
        ViewModelProviders.of(mContext as FragmentActivity).get(CommonLiveViewModel::class.java)
    }

    init {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.layout_live_active_view, this)
        active_recycler.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // The rows mirror viewModel.activeView, and the context is passed as the lifecycle owner.
        active_recycler.adapter = ReactiveAdapter(ActiveDelegate(viewModel.activeView), mContext as LifecycleOwner)
        active_recycler.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        ll_active_switch.setOnClickListener {
            // The listener is cleared before cancel so that a half-run close animation cannot fire
            // its end callback and set the container GONE right after it is shown again.
            rl_container.animate().setListener(null);
            rl_container.animate().cancel();
            ll_active_switch.animate().setListener(null);
            ll_active_switch.animate().cancel();
            // The container must be visible before it grows back from whatever alpha and scale a
            // cancelled close left it at.
            rl_container.visibility = View.VISIBLE
            rl_container.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    rl_container.animate().setListener(null)
                }
            }).start()
            ViewAnimUtils.fadeOut(ll_active_switch)
        }
        iv_close.setOnClickListener {
            rl_container.animate().setListener(null);
            rl_container.animate().cancel();
            ll_active_switch.animate().setListener(null);
            ll_active_switch.animate().cancel();
            // The container shrinks to zero around the pivot, and only the end callback hides it,
            // so a cancel here leaves it visible.
            rl_container.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    rl_container.animate().setListener(null)
                    rl_container.visibility = View.GONE
                }
            }).start()
            ViewAnimUtils.fadeIn(ll_active_switch)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The container scales toward the centre of the switch. For example, a 600 px wide
        // container with a 120×80 switch gets a pivot of (540, 40).
        rl_container.pivotX = rl_container.width - ll_active_switch.width / 2f;//可以获取到宽度
        rl_container.pivotY = ll_active_switch.height / 2f;
    }

    // Names of activities with select == 1 are joined with commas, and the trailing comma is cut
    // off. If A and C are selected, the result is "A,C". The result is "" when none are selected,
    // never null. map is used only for its side effect.
    fun getJoinActives(): String? {
        val stringBuffer = StringBuffer()
        viewModel.activeView.filter {
            it.select == 1
        }.map {
            stringBuffer.append(it.name).append(",")
        }
        return if (stringBuffer.length > 0) {
            stringBuffer.substring(0, stringBuffer.length - 1)
        } else ""
    }

    // When open == 1, the panel expands only if the switch is GONE, so a panel the user collapsed
    // stays collapsed. Any other value collapses the panel to the switch.
    fun showActivePanel(active: LiveActive) {
        visibility = View.VISIBLE;
        if (active.open == 1) {
            if (ll_active_switch.visibility == View.GONE) {
                rl_container.visibility = View.VISIBLE
                ll_active_switch.visibility = View.GONE
            }
        } else {
            rl_container.visibility = View.GONE
            ll_active_switch.visibility = View.VISIBLE
        }
    }

    inner class ActiveDelegate(val list: ObservableList<LiveActiveModel>) : ReactiveAdapter2<LiveActiveModel>(list) {
        override fun getLayoutRes(position: Int): Int {
            // Type 1 gets the full activity row, and every other type gets a header row. The
            // layout id also serves as the view type that onCreateVH checks.
            return if (list[position].type == 1) R.layout.item_live_active else R.layout.item_live_active_type
        }

        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveActiveModel> {
            return if (viewType == R.layout.item_live_active) ActiveViewHolder(parent, viewType) else ActiveViewHolderType(parent, viewType)
        }
    }

    inner class ActiveViewHolder(parent: ViewGroup, @LayoutRes layoutRes: Int)
        : UnbindableVH<LiveActiveModel>(parent, layoutRes) {
        override fun onBind(data: LiveActiveModel) {
            itemView.tv_active_title.text = data.title
            itemView.tv_active_detail.text = data.detail
            ImageLoader.loadUrlFromContext(mContext, TextFormatUtils.addApiHost(data.pic)).placeholder(R.drawable.bg_default).into(itemView.iv_pic)
            if (data.tips.isNullOrEmpty()) {
                itemView.tv_tips.visibility = View.GONE
            } else {
                itemView.tv_tips.text = data.tips
                itemView.tv_tips.visibility = View.VISIBLE
            }
            itemView.chkactive.isChecked = data.select == 1
            // Nothing is changed locally. Listeners on the view model decide what the row's
            // position means.
            itemView.ll_content.setOnClickListener {
                viewModel.activeSelectSubject.onNext(position)
            }
            // Without an h5 link the arrow is INVISIBLE, not GONE, so the row keeps its layout
            // width.
            if (!data.h5.isNullOrEmpty()) {
                itemView.iv_next.visibility = View.VISIBLE
                itemView.iv_next.setOnClickListener {
                    IntentUtils.startWebViewWithParams(mContext as Activity, data.h5, null)
                }
            } else {
                itemView.iv_next.visibility = View.INVISIBLE
            }
        }
    }

    inner class ActiveViewHolderType(parent: ViewGroup, @LayoutRes layoutRes: Int)
        : UnbindableVH<LiveActiveModel>(parent, layoutRes) {
        override fun onBind(data: LiveActiveModel) {
            // A header row shows only the type name.
            itemView.tv_active_type.text = data.typeName
        }
    }
}
