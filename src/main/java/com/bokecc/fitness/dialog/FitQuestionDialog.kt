/*
 * 反馈弹窗的逻辑：用户从 options 中选一项并提交，提交时带上 videoId 上报一个反馈事件。options 的最后一项表示补充说明，选中后显示
 * et_input，并且必须填写内容。selectedPosition 保存在 FitQuestionAdapter 中，提交按钮读取它来决定上报内容。
 */
package com.bokecc.fitness.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.fitness.view.FitQuestionAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.MutableObservableList
import kotlinx.android.synthetic.main.dialog_fit_question.*

/**
 * 反馈弹窗
 */
class FitQuestionDialog(
    private var activity: Activity,
    private var listener: Listener,
    private var videoId: String,
    private var options: List<String>
) :
    Dialog(activity, R.style.NewDialog) {

    // init 时从 options 填充，之后交给 FitQuestionAdapter 驱动列表显示。
    private val answers = MutableObservableList<String>()
    // 在 onCreate 调用 setupViews 时赋值，之前访问会抛出异常。
    private lateinit var mQuestionDelegate: FitQuestionAdapter
    private lateinit var mAdapter: ReactiveAdapter<String>

    init {
        answers.addAll(options)
    }

    interface Listener {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fit_question)
        val window = window
        val attrs = window!!.attributes
        // -1 即 MATCH_PARENT，弹窗铺满整个屏幕。
        attrs.height = -1
        attrs.width = -1
        attrs.dimAmount = 0f // 设置窗口外部背景透明度
        window.attributes = attrs
        // ADJUST_RESIZE 使键盘弹出时窗口缩小，输入框不会被遮住。
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setCanceledOnTouchOutside(false)
        setupViews()
        EventLog.reportEvent2("e_followdance_feedback_display")
    }

    private fun setupViews() {
        mQuestionDelegate = FitQuestionAdapter(activity, answers)
        // activity 必须是 BaseActivity，否则这里的强制转换会抛出异常。
        mAdapter = ReactiveAdapter(mQuestionDelegate, activity as BaseActivity)
        mQuestionDelegate.listener = object : FitQuestionAdapter.OnQuestionClickListener {
            override fun onItemClick(position: Int) {
                tv_submit.setBackgroundResource(R.drawable.shape_ff9800_r6)
                // 每次点击后刷新全部行，让选中状态重新绘制。
                mAdapter.notifyDataSetChanged()
                // 最后一项是补充说明。例如 options 有 4 项，点击 position 3 时显示 et_input、请求焦点、弹出键盘，并把 sv_list 滚动到
                // y=30。
                if (position == options.size - 1) {
                    et_input.visibility = View.VISIBLE
                    et_input.requestFocus()
                    InputMethodUtils.showKeyboard(activity)
                    sv_list.scrollTo(0,30)
                } else {
                    InputMethodUtils.KeyboardHelper.hideKeyboard(activity, et_input)
                    et_input.visibility = View.GONE
                }
            }
        }
        recycler_view.setAdapter(mAdapter)
        recycler_view.itemAnimator = null
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        recycler_view.layoutManager = layoutManager

        // post 到下一帧执行，确保列表布局完成后再滚动到顶部。
        recycler_view.post {
            recycler_view.scrollToPosition(0)
        }
        fl_container.setOnClickListener {
            // 只有输入框可见时，点击空白处才收起键盘。
            if (et_input.visibility == View.VISIBLE) {
                InputMethodUtils.KeyboardHelper.hideKeyboard(activity, et_input)
            }
        }

        tv_submit.setOnClickListener {
            // -1 表示还未选择；上界检查保证下面用它访问 options 时不越界。
            if (mQuestionDelegate.selectedPosition == -1 || mQuestionDelegate.selectedPosition >= options.size)
                return@setOnClickListener

            // 上报
            val eventParams =  HashMap<String,Any>()
            // 选中补充说明时，内容为空就提示并保持弹窗打开。
            if(mQuestionDelegate.selectedPosition == options.size - 1) {
                // 补充说明
                val detail = et_input.text.toString()
                if (TextUtils.isEmpty(detail)) {
                    ToastUtil.getInstance().showToast5("请输入您的反馈！")
                    return@setOnClickListener
                }
                // 去掉半角和全角的问号与 & 符号，例如 "好?&玩" 变成 "好玩"。
                eventParams["p_fcontent"] = detail.replace("?","").replace("&","").replace("？","").replace("＆","")
            }else{
                eventParams["p_fcontent"] = options[mQuestionDelegate.selectedPosition]
            }

            // 上报的参数包括反馈内容、视频 id 和事件 id，发送后收起键盘、提示并关闭弹窗。
            eventParams["p_vid"] = videoId
            eventParams["event_id"] = "e_followdance_feedback_click"
            EventLog.sendEvent(eventParams)
            InputMethodUtils.KeyboardHelper.hideKeyboard(activity, et_input)
            ToastUtil.getInstance().showToast5("已提交反馈~ ")
            dismiss()
        }

        iv_close.setOnClickListener {
            dismiss()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // 只有在本弹窗内开始跟踪、且未被取消的返回键抬起才会关闭弹窗；该方法始终返回 false。
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking && !event.isCanceled) {
            dismiss()
        }

        return false
    }
}
