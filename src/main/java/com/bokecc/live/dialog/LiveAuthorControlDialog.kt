/*
 * Shows the host's live-control buttons as a four-column grid in a dialog anchored to the bottom
 * of the screen. A MutableObservableList of LiveAuthorCtrModel feeds a ReactiveAdapter.
 * setupRecycler seeds four fixed entries. Each ensure method adds one optional entry at most once,
 * placed by the order of the types list, and then resizes the container. A tap is routed to the
 * ControlListener by the model's type string, and then the dialog closes. The course robot entry
 * also listens to the AuthorViewModel robot request stream, so it can revert its toggle or confirm
 * it.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.live.errorMessage
import com.bokecc.live.model.LiveAuthorCtrModel
import com.bokecc.live.vm.AuthorViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import kotlinx.android.synthetic.main.item_live_author_ctr.view.*

class LiveAuthorControlDialog(private val activity: FragmentActivity) : Dialog(activity, R.style.NewDialog) {

    // Created on first access, scoped to the activity. Only robot rows reach it, from
    // ControlVH.bindModel.
    private val authorViewModel by lazy {
        ViewModelProviders.of(activity).get(AuthorViewModel::class.java)
    }

    private var adapter: ReactiveAdapter<LiveAuthorCtrModel>? = null
    private var listener: ControlListener? = null
    private val models = MutableObservableList<LiveAuthorCtrModel>()
    // Sets the relative order of optional entries. "course_robot" and "course_slide" are not
    // listed, so findInsertIndex appends them at the end.
    private val types = listOf("reverse", "beauty", "comment", "video", "sticker", "vote", "blackbord", "msg_filter")

    interface ControlListener {
        fun onReverseCamera()
        fun onBeauty()
        fun onSticker()
        fun onComment()
        fun onVideo()
        fun onVote()
        fun onBlackboard()
        fun onCourseRobotToggled(enabled: Boolean)
        fun onCourseSlide()
        fun onMsgFilter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_live_author_control, null)
        setContentView(contentView)
        // 设置宽度为屏宽、位置靠近屏幕底部
        val win = window
        win?.apply {
            val lp = attributes
            lp.width = -1 // 全屏
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the width and hugs
            // its content's height.
            lp.height = -2
            lp.dimAmount = 0.0f // 黑暗度
            attributes = lp
            setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            setGravity(Gravity.BOTTOM)
        }
        setupRecycler()
    }

    private fun setupRecycler() {
        val manager = GridLayoutManager(activity, 4)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        // FragmentActivity is a LifecycleOwner, so this cast always succeeds. The adapter wraps
        // the same models list that the ensure methods later add to.
        adapter = ReactiveAdapter(ControlAdapter(models), activity as LifecycleOwner)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // With exactly four entries, updateContainerHeight leaves the layout's own height
        // untouched.
        models.add(0, LiveAuthorCtrModel("reverse", "镜头翻转", R.drawable.ic_live_reverse_camera))
        models.add(1, LiveAuthorCtrModel("beauty", "美化", R.drawable.ic_live_beauty))
        models.add(2, LiveAuthorCtrModel("comment", "评论", R.drawable.ic_live_author_comment))
        models.add(3, LiveAuthorCtrModel("video", "管理视频", R.drawable.icon_live_video))
        updateContainerHeight()
    }

    // Adds only when the flag is true and the entry is missing. Passing false never removes an
    // existing entry, and repeated calls do nothing.
    fun ensureSticker(sticker: Boolean) {
        val ctrModel = models.find { it.type == "sticker" }
        if (sticker && ctrModel == null) {
            models.add(findInsertIndex("sticker"), LiveAuthorCtrModel("sticker", "贴纸", R.drawable.icon_live_sticker))
            updateContainerHeight()
        }
    }

    fun ensureVote(vote: Boolean) {
        val ctrModel = models.find { it.type == "vote" }
        if (vote && ctrModel == null) {
            models.add(findInsertIndex("vote"), LiveAuthorCtrModel("vote", "投票", R.drawable.icon_vote))
            updateContainerHeight()
        }
    }

    // The type string "blackbord" must match both the types list and the click branch in
    // bindModel.
    fun ensureBlackboard(vote: Boolean) {
        val ctrModel = models.find { it.type == "blackbord" }
        if (vote && ctrModel == null) {
            models.add(findInsertIndex("blackbord"), LiveAuthorCtrModel("blackbord", "关闭小黑板", R.drawable.icon_blackbord_switch))
            updateContainerHeight()
        }
    }

    // Because "course_robot" is not in types, findInsertIndex returns models.size and the entry
    // goes last.
    fun ensureCourseRobot(robot: Boolean) {
        val ctrModel = models.find { it.type == "course_robot" }
        if (robot && ctrModel == null) {
            models.add(findInsertIndex("course_robot"), LiveAuthorCtrModel("course_robot", "开启机器人", R.drawable.selector_icon_course_robot))
            updateContainerHeight()
        }
    }

    fun ensureCourseSlide(slide: Boolean) {
        val ctrModel = models.find { it.type == "course_slide" }
        if (slide && ctrModel == null) {
            models.add(findInsertIndex("course_slide"), LiveAuthorCtrModel("course_slide", "课件", R.drawable.ic_live_course_slide))
            updateContainerHeight()
        }
    }

    fun ensureMsgFilter(filter: Boolean) {
        val ctrModel = models.find { it.type == "msg_filter" }
        if (filter && ctrModel == null) {
            models.add(findInsertIndex("msg_filter"), LiveAuthorCtrModel("msg_filter", "筛选", R.drawable.icon_live_msg_filter))
            updateContainerHeight()
        }
    }

    // Changes the name in place, then writes the same object back at its own index so the list
    // sees a set at that position. Unknown types are ignored.
    fun updateModelName(type: String, name: String) {
        models.find { it.type == type }?.apply {
            this.name = name
            models[models.indexOf(this)] = this
        }
    }

    // Height is (rows - 1) * 100 + 120 dp, with rows = ceil(n / 4). For 5 models: t=1, h=1, b=0,
    // giving 220 dp. For 8 models: t=2, h=0, b=1, also 220 dp. For 9 models: 320 dp.
    private fun updateContainerHeight() {
        if (models.size > 4) {
            findViewById<LinearLayout>(R.id.ll_container)?.apply {
                val t = models.size / 4
                val h = models.size % 4  // 也可以用、Math.ceil()
                val b = if (h == 0) 1 else 0
                var lp = layoutParams
                lp = lp as LinearLayout.LayoutParams
                lp.height = ScreenUtils2.dpToPx(activity, ((t - b) * 100 + 120).toFloat())// 100是每行高度
                layoutParams = lp
            }
        }
    }

    // 按 types 中的顺序，插入到前一个已存在的类型之后
    private fun findInsertIndex(type: String): Int {
        // Walks backwards through the types that come before the requested one and inserts right
        // after the nearest one present. Example: with [reverse, beauty, comment, video], "vote"
        // (index 5) skips the absent "sticker", finds "video" at 3 and returns 4. A later
        // "sticker" also returns 4, so it lands before vote. A first-in-list type, or one with no
        // earlier type present, returns 0.
        var res = 0
        val index = types.indexOf(type)
        if (index == -1) {
            res = models.size
        } else if (index != 0) {
            var m: LiveAuthorCtrModel? = null
            var i = index
            while (m == null && i > 0) {
                i--
                m = models.find { it.type == types[i] }
            }
            if (m != null) {
                res = models.indexOf(m) + 1
            }
        }
        return res
    }

    // Every row uses the same item layout, whatever its type.
    inner class ControlAdapter(models: ObservableList<LiveAuthorCtrModel>) :
        ReactiveAdapter2<LiveAuthorCtrModel>(models) {

        override fun onCreateVH(parent: ViewGroup, type: Int): UnbindableVH<LiveAuthorCtrModel> {
            return ControlVH(parent, type)
        }

        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_live_author_ctr
        }
    }

    inner class ControlVH(parent: ViewGroup, type: Int) : UnbindableVH<LiveAuthorCtrModel>(parent, type) {
        override fun onBind(model: LiveAuthorCtrModel) {
            bindModel(model)
        }

        protected fun bindModel(model: LiveAuthorCtrModel) {
            itemView.tv_name.text = model.name
            itemView.iv_pic.setImageResource(model.pic)
            itemView.ll_root.setOnClickListener {
                CommonUtils2.disableForDelay(it, 500)
                when (model.type) {
                    "reverse" -> listener?.onReverseCamera()
                    "beauty" -> listener?.onBeauty()
                    "sticker" -> listener?.onSticker()
                    "comment" -> listener?.onComment()
                    "video" -> listener?.onVideo()
                    "vote" -> listener?.onVote()
                    "blackbord" -> listener?.onBlackboard()
                    "course_robot" -> {
                        // The toggle flips the icon's selected state locally before notifying the
                        // listener. The label always follows that selected state, and the listener
                        // receives the new value.
                        itemView.iv_pic.isSelected = !itemView.iv_pic.isSelected
                        if (itemView.iv_pic.isSelected) itemView.tv_name.text = "关闭机器人"
                        else itemView.tv_name.text = "开启机器人"
                        listener?.onCourseRobotToggled(itemView.iv_pic.isSelected)
                    }
                    "course_slide" -> listener?.onCourseSlide()
                    "msg_filter" -> listener?.onMsgFilter()
                }
                // Every tap, including the robot toggle, closes the dialog after dispatch. With no
                // listener set, a tap only closes it.
                dismiss()
            }
            // Only robot rows subscribe. The subscription goes through addDeposit on this holder.
            if(model.type == "course_robot"){
                addDeposit(authorViewModel.robotRequest.observe().subscribe {
                    // On a deferred result, the error message is shown and the icon is set to the
                    // opposite of result, with the label resynced. result must be non-null here,
                    // or !! throws.
                    if(it.isDeferredAction){
                        ToastUtil.getInstance().showToast4(it.errorMessage(), Toast.LENGTH_SHORT)
                        itemView.iv_pic.isSelected = !it.result!!
                        if (itemView.iv_pic.isSelected) itemView.tv_name.text = "关闭机器人"
                        else itemView.tv_name.text = "开启机器人"
                    }else if (it.isMultiAction){
                        if (it.result!!) ToastUtil.getInstance().showToast4("开启机器人成功", Toast.LENGTH_SHORT)
                        else ToastUtil.getInstance().showToast4("关闭机器人成功", Toast.LENGTH_SHORT)
                    }
                })
            }
        }
    }

    fun getListener(): ControlListener? {
        return listener
    }

    // Nullable. Clearing it leaves taps doing nothing except closing the dialog.
    fun setListener(listener: ControlListener?) {
        this.listener = listener
    }
}
