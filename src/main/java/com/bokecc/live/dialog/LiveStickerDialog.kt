/*
 * Shows a bottom-anchored, undimmed dialog that lists stickers from the activity's shared
 * CommonLiveViewModel in a three-column grid. Each cell loads the sticker icon with a placeholder
 * and marks the selected item. Tapping a cell selects only that sticker, or clears it if it was
 * already selected. The tap then calls onSelectListener and redraws the whole grid. Selection is
 * stored on the models in the view model's stickerView list, so other users of that list see the
 * same state.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveStickerModel

class LiveStickerDialog(val activity: FragmentActivity) :
    Dialog(activity, R.style.dialog_bottom_in) {

    /**
     * Assigned in setupViews during onCreate; cell click handlers use it to redraw after changing
     * selection.
     */
    lateinit var adapter: ReactiveAdapter<LiveStickerModel>

    var onSelectListener: ((LiveStickerModel) -> Unit)? = null

    /**
     * Scoped to the host activity, so this dialog reads the same stickerView list as the
     * activity's other users of this view model.
     */
    val viewModel by lazy {
        ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(activity).inflate(R.layout.layout_live_sticker, null))
        window?.let {
            val wl = it.attributes
            // MATCH_PARENT width and WRAP_CONTENT height, so the panel spans the screen bottom at
            // its content's height.
            wl.width = -1
            wl.height = -2
            wl.dimAmount = 0.0f
            it.attributes = wl
            it.setWindowAnimations(R.style.dialog_bottom_in_amin)
            this.setCanceledOnTouchOutside(true)
            // 设置显示位置
            it.setGravity(Gravity.BOTTOM)
        }
        setupViews()
    }


    private fun setupViews() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 3)
        adapter = ReactiveAdapter(StickerAdapter(viewModel.stickerView), activity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener { dismiss() }
        // Empty listener so clicks on the container are consumed
        findViewById<RelativeLayout>(R.id.rl_container).setOnClickListener { }
    }




    inner class StickerVH(group: ViewGroup, resId: Int) :
        UnbindableVH<LiveStickerModel>(group, resId) {

        override fun onBind(bean: LiveStickerModel) {
           bindSticker(bean)
        }
    protected fun bindSticker(bean: LiveStickerModel) {
        // 绑定
        itemView.findViewById<TextView>(R.id.tv_place) ?: return
        if (bean.icon.isNullOrEmpty()) {
            ImageLoader.loadUrl(activity, "")
                .placeholder(R.drawable.icon_live_sticker_place)
                .error(R.drawable.icon_live_sticker_place).into(itemView.findViewById<ImageView>(R.id.iv_pic))
            itemView.findViewById<TextView>(R.id.tv_place).visibility = View.VISIBLE
        } else {
            ImageLoader.loadUrl(activity, bean.icon)
                .placeholder(R.drawable.icon_live_sticker_place)
                .error(R.drawable.icon_live_sticker_place).into(itemView.findViewById<ImageView>(R.id.iv_pic))
            itemView.findViewById<TextView>(R.id.tv_place).visibility = View.GONE
        }
        if (bean.select) {
            itemView.findViewById<ImageView>(R.id.iv_current).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_current).visibility = View.GONE
        }
        itemView.findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener {
            val icon = bean.icon
            // Stickers without an icon only show the placeholder and cannot be selected.
            if (icon == null || icon.isEmpty()) {
                return@setOnClickListener
            }
            // 单选但是可以取消
            if (bean.select) {
                bean.select = false

            } else {
                // Selection matches by icon, so items sharing an icon are selected together: with
                // icons a, b, a, tapping either a selects the first and third.
                viewModel.stickerView.forEach {
                    it.select = it.icon == bean.icon
                }
            }
           // The listener sees the bean after its flag changed, so select false here means the
           // user cleared the sticker.
           onSelectListener?.invoke(bean)

            // Redraws every cell, because other items' select flags may have changed too.
            adapter?.notifyDataSetChanged()
        }
    }
}
    inner class StickerAdapter(list: ObservableList<LiveStickerModel>) :
        ReactiveAdapter2<LiveStickerModel>(list) {
        override fun getLayoutRes(viewType: Int) = R.layout.item_live_sticker
        override fun onCreateVH(parent: ViewGroup, resId: Int) = StickerVH(parent, resId)
    }
}
