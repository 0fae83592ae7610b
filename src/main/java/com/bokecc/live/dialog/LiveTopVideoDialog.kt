/*
 * Runs a bottom panel for choosing, retitling or removing the video pinned to the live top card,
 * keeping the server's current video in selectedVideo and the user's unsent choice in
 * pendingVideo. The dirty flag records whether the user changed anything. show() asks the view
 * model for the cards. The filtered topCardSource reply then redraws the panel through
 * changeVideoView. On commit, the two videos and the title editor are compared to pick add (mode
 * 1), update (mode 2) or delete. Add and delete replies reload the cards, and dismiss() clears the
 * local pick so the next showing starts from the server state.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.arch.adapter.StateData
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.disableForDelay
import com.bokecc.dance.R
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.datasdk.model.LiveTopCardModel
import com.ixdatia.datasdk.model.TopItemModel
import io.reactivex.functions.Predicate

class LiveTopVideoDialog(
    val activity: FragmentActivity,
) : Dialog(activity, R.style.dialog_bottom_in) {

    companion object {
        /**
         * This placeholder title counts as no title: changeVideoView blanks the editor when a
         * video carries it, and getTitle rejects it just like empty text.
         */
        private const val emptyTitle = "暂无标题，请补充" //空标题默认值

        /**
         * Besides being shown, this text acts as a marker: the commit handler compares tv_title
         * against it to tell that the user removed the current video.
         */
        val getNoVideoTip = "还没有视频，现在去选择个人空间的视频吧~"
    }

    private val tag = "LiveTopVideoDialog"

    /**
     * Fetched from the activity's provider, so the dialog shares the host activity's view model
     * instance and its streams.
     */
    val viewModel: CommonLiveViewModel by lazy {
        ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java)
    }

    /**
     * Set by selectVideo, by the delete button, and by title edits once a video exists. Cleared
     * only in dismiss. While false, commit only shows a toast and closes.
     */
    private var dirty: Boolean = false // 视频有改动

    /**
     * Follows the video item of the latest accepted top card reply; user actions never set it.
     */
    private var selectedVideo: TopItemModel? = null // 当前已展示视频

    /**
     * A null value means either nothing was picked or the current video was removed. Commit tells
     * these apart using selectedVideo and tv_title.
     */
    private var pendingVideo: TopItemModel? = null // 选择后的视频

    /**
     * Handed to the web page opened by the add button; when it is null or empty that button does
     * nothing.
     */
    private var videoId: String? = null

    // 外部设置vid
    fun setVideoId(videoId: String?) {
        this.videoId = videoId
    }

    fun getVideoId(): String? {
        return videoId
    }

    // 外部调用
    fun selectVideo(item: TopItemModel?) {
        // The pick counts as a change even when its title equals the current one, so commit will
        // send it.
        dirty = true
        pendingVideo = item
        changeVideoView(item)
    }

    // 更新状态视图
    private fun changeVideoView(item: TopItemModel?) {
        if (item != null) {
            findViewById<TDTextView>(R.id.tv_add_video).text = "更换视频"
            findViewById<TextView>(R.id.tv_title).text = item.title // 显示标题
            if (item.title == emptyTitle) {
                findViewById<EditText>(R.id.et_title).text = Editable.Factory.getInstance().newEditable("") // 初始化设置标题，空文本
            } else {
                findViewById<EditText>(R.id.et_title).text = Editable.Factory.getInstance().newEditable(item.title) // 初始化设置标题
            }
            findViewById<TDTextView>(R.id.tv_del_video).visibility = View.VISIBLE // 显示删除按钮
            findViewById<EditText>(R.id.et_focus).requestFocus() // 失焦
        } else {
            findViewById<TDTextView>(R.id.tv_add_video).text = "添加视频"
            findViewById<TextView>(R.id.tv_title).text = getNoVideoTip// 显示空标题
            findViewById<EditText>(R.id.et_title)
                .text = Editable.Factory.getInstance().newEditable("") // 初始化设置标题，空文本
            findViewById<TDTextView>(R.id.tv_del_video).visibility = View.GONE // 隐藏删除按钮
            findViewById<EditText>(R.id.et_focus).requestFocus() // 失焦
        }
    }

    // 获取输入的标题值
    private fun getTitle(): String {
        var ret = findViewById<EditText>(R.id.et_title).text.toString()
        // Callers take the returned "" as the signal to stop the commit and leave the dialog open.
        if (ret.isNullOrEmpty() || ret == emptyTitle) {// 空标题，提示补充并返回空串
            ToastUtil.getInstance().showToast5(emptyTitle)
            ret = ""
        }
        return ret
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_live_video_panel, null)
        setContentView(view)
        // Full width, content height, no dimming, pinned to the bottom; a touch outside cancels
        // the dialog.
        window?.attributes?.let {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.dimAmount = 0f
            window?.attributes = it
            window?.setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            window?.setGravity(Gravity.BOTTOM)
        }

        // 监听直播置顶卡片
        viewModel.topCardSource
            .observe()
            .filter(LiveTopCardFilter())
            .subscribe {topCardData->
                val list = topCardData.data?.list
                // Only the first item whose type is "video" is used. A missing list and a list
                // without a video item both reset the panel to the empty state.
                if (list != null) {
                    val vMoel = list.firstOrNull { it.type == "video" }
                    if (vMoel != null) {//找到置顶视频项
                        // The view is redrawn before selectedVideo changes, so the TextWatcher
                        // still sees the previous selectedVideo.
                        changeVideoView(vMoel)//显示当前置顶视频
                        selectedVideo = vMoel
                    } else {//未找到置顶视频
                        changeVideoView(null)//不显示视频
                        selectedVideo = null
                    }

                } else {// 无置顶项
                    changeVideoView(null)//不显示视频
                    selectedVideo = null
                }
            }

        // 监听添加置顶视频响应
        viewModel.topVideoAddSource
            .observe()
            .filter(EditResultFilter())
            .subscribe {
                // A result of 1 gets the add message and any other value the edit message. Either
                // way the cards are reloaded so selectedVideo follows the server.
                if (it.result == 1) { // 添加视频成功
                    ToastUtil.getInstance().showToast5("添加成功")
                } else {
                    ToastUtil.getInstance().showToast5("修改成功")
                }
                // The reply comes back through topCardSource, where LiveTopCardFilter keeps it
                // only if its result is not 2.
                viewModel.loadTopCards(1) // 更新直播卡片
            }

        // 监听删除置顶视频响应
        viewModel.topVideoDelSource
            .observe()
            .filter(DeleteResultFilter())
            .subscribe {
                ToastUtil.getInstance().showToast5("删除成功")
                viewModel.loadTopCards(1) // 更新直播卡片
            }

        // Listeners are bound after setContentView because each one looks up its view.
        bindListeners()//绑定监听
    }

    // 绑定监听器
    private fun bindListeners() {

        // 提交
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // Blocks repeat taps for 800 ms so one commit does not send the request twice.
            it.disableForDelay(800) // 防止阻抖
            if (dirty) { // 数据改变
                // Add case: there is no video on the server and the user picked one. An empty or
                // placeholder title stops the commit and keeps the dialog open.
                if (selectedVideo == null && pendingVideo != null) {//当前无置顶视频--添加视频的情况
                    if (getTitle().isNullOrEmpty()) { // title为空--阻止继续添加
                        return@setOnClickListener
                    }
                    viewModel.addTopVideo(pendingVideo?.vid!!, getTitle(), 1) // 添加置顶视频
                } else if (selectedVideo != null && pendingVideo != null) {//当前有置顶视频
                    // This stays true only when both the vid and the editor text match the server
                    // video. For example, the same vid with the title changed from "A" to "B"
                    // gives false and sends an update with mode 2.
                    var isEquals = selectedVideo!!.vid == pendingVideo!!.vid
                    if (selectedVideo!!.title != findViewById<EditText>(R.id.et_title).text.toString()) {
                        isEquals = false
                    }

                    if (!isEquals) {// 待选视频和现有视频不相等
                        if (getTitle().isNullOrEmpty()) {// title为空--阻止继续添加
                            return@setOnClickListener
                        }
                        viewModel.addTopVideo(pendingVideo?.vid!!, getTitle(), 2) // 更新置顶视频
                        // Returning here skips the shared dismiss at the end; the other branches
                        // fall through to it.
                        dismiss()
                        return@setOnClickListener
                    } else {
                        ToastUtil.getInstance().showToast5("修改成功~") // 相等，直接提示修改成功
                    }
                } else if (selectedVideo != null && pendingVideo == null){//当前有置顶视频--删除视频的情况
                    // The tip in tv_title means the delete button was pressed. Otherwise only the
                    // title may have changed: a differing editor text sends mode 2 with the
                    // existing vid, and equal text sends nothing.
                    if (findViewById<TextView>(R.id.tv_title).text == getNoVideoTip){// 判断是否处于删除视频的情况
                        viewModel.deleteTopVideo(selectedVideo?.vid!!) // 删除置顶视频
                    }else{// 标题改变了
                        if (selectedVideo!!.title != findViewById<EditText>(R.id.et_title).text.toString()) {
                            if (getTitle().isNullOrEmpty()) {// title为空--阻止继续添加
                                return@setOnClickListener
                            }
                            viewModel.addTopVideo(selectedVideo?.vid!!, getTitle(), 2) // 修改置顶视频
                        }
                    }
                } else { //未选择视频
                    // Dirty, but with neither a server video nor a pick there is nothing to send.
                    ToastUtil.getInstance().showToast5("修改成功~")
                }
            } else { // 数据没有改变
                // Nothing changed: the dialog only prompts, or confirms, then closes.
                if (selectedVideo == null) {// 当前无置顶视频
                    ToastUtil.getInstance().showToast5("请添加视频~")
                } else {// 有置顶视频
                    ToastUtil.getInstance().showToast5("修改成功~")
                }
            }
            // Every branch reaches this line except the empty-title aborts and the update branch
            // that already closed the dialog.
            dismiss()
        }

        // 添加
        findViewById<TDTextView>(R.id.tv_add_video).setOnClickListener {
            it.disableForDelay(800)
            val vid = getVideoId()
            // The dialog's state does not change here; a chosen video reaches it only through
            // selectVideo.
            if (!vid.isNullOrEmpty()) {
                IntentUtils.startWebViewWithParams(activity, vid, null)
            }
        }

        // 移除
        findViewById<TDTextView>(R.id.tv_del_video).setOnClickListener {
            // Removal stays local until commit. selectedVideo is kept so commit still knows which
            // vid to delete.
            changeVideoView(null) // 移除当前视频
            pendingVideo = null
            dirty = true
        }

        // 输入
        findViewById<EditText>(R.id.et_title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edtiable: Editable?) {
                // Typing before any video exists is not a change, so commit still asks the user to
                // add a video.
                if (selectedVideo != null || pendingVideo != null) { // 视频选择后再修改文本，视为修改了数据
                    dirty = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // 屏蔽页面点击事件
        findViewById<RelativeLayout>(R.id.rl_container).setOnClickListener(EmptyClickListener)
    }

    override fun show() {
        super.show()
        findViewById<EditText>(R.id.et_focus).requestFocus() // 失焦
        // Each showing reloads the cards so the panel reflects the server and not the last
        // session.
        viewModel.loadTopCards(1) // 更新直播卡片数据
    }

    override fun dismiss() {
        super.dismiss()
        // A reopened dialog starts with no local pick and no edits.
        pendingVideo = null
        dirty = false
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

    }

    // 过滤置顶卡片
    private class LiveTopCardFilter : Predicate<StateData<Int, LiveTopCardModel>> {
        override fun test(t: StateData<Int, LiveTopCardModel>): Boolean {
            // Only multi-action states whose result is not 2 pass. Everything else, including
            // result 2, is dropped and leaves the panel untouched.
            return if (t.isMultiAction()) {
                t.result != 2
            } else false
        }
    }

    // 添加视频结果
    private class EditResultFilter : Predicate<StateData<Int, Any>> {
        override fun test(t: StateData<Int, Any>): Boolean {
            // Only multi-action states produce the toast and the card reload.
            return t.isMultiAction()
        }
    }

    // 删除视频结果
    private class DeleteResultFilter : Predicate<StateData<Any, Any>> {
        override fun test(t: StateData<Any, Any>): Boolean {
            return t.isMultiAction()
        }
    }
}
