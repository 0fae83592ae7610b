/*
 * Shows a full-screen, undimmed survey of the model's options, with a free-text box for the last
 * option. It logs display, submit and quit events. The constructor copies model.list into an
 * observable list that is shared with QuitSurveyAdapter, which ReactiveAdapter wraps for the
 * RecyclerView. The adapter holds the selection, and this dialog reacts through the adapter's
 * listener. Submitting sends the chosen option's id with either its name or the typed text, then
 * dismisses; the close icon and back key log a quit event and dismiss. The activity must be a
 * BaseActivity because initViews casts it.
 */
package com.bokecc.basic.dialog.quitsurvey

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.recyclerview.TDRecyclerView
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.datasdk.model.QuitSurveyModel

/**
 *退出问卷调查
 */
class QuitSurveyDialog(private val activity: Activity, private val model: QuitSurveyModel) : Dialog(activity, R.style.NewDialog) {

    /**
     * Filled once in init; a null or empty model.list leaves nothing to select, so the submit
     * guard never passes.
     */
    private val items = MutableObservableList<QuitSurveyModel.ListBean>()
    private lateinit var adapter: ReactiveAdapter<QuitSurveyModel.ListBean>
    private lateinit var delegate: QuitSurveyAdapter

    init {
        model.list?.let { items.addAll(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_quit_survey)
        val window = window!!
        val lp = window.attributes
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.dimAmount = 0f
        window.attributes = lp
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setCanceledOnTouchOutside(false)
        initViews()

        // 事件上报
        EventLog.reportEvent2("e_noplay_ask_display")
    }

    private fun initViews() {
        // The listener below refers to adapter, which is assigned only later in this method; that
        // works only because the listener runs on a click, after initViews has finished.
        delegate = QuitSurveyAdapter(activity, this.items)
        delegate.setOnItemSelectListener(object : QuitSurveyAdapter.OnItemSelectListener {
            override fun onItemSelected(position: Int) {
                // Any selection switches the submit button to its active background;
                // notifyDataSetChanged rebinds every row so the old highlight clears and the new
                // one appears.
                findViewById<TextView>(R.id.tv_submit).setBackgroundResource(R.drawable.shape_f00f00_r6)
                adapter.notifyDataSetChanged()
                // The last option is the free-text one: choosing it reveals and focuses the input
                // and opens the keyboard, while any other option hides both.
                if (position == items.size - 1) {
                    findViewById<EditText>(R.id.et_input).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.et_input).requestFocus()
                    InputMethodUtils.showKeyboard(activity)
                    findViewById<ScrollView>(R.id.sv_list).scrollTo(0, 30)
                } else {
                    InputMethodUtils.KeyboardHelper.hideKeyboard(activity, findViewById<EditText>(R.id.et_input))
                    findViewById<EditText>(R.id.et_input).visibility = View.GONE
                }
            }
        })
        adapter = ReactiveAdapter(delegate, activity as BaseActivity)
        findViewById<TDRecyclerView>(R.id.recycler_view).setAdapter(adapter)
        findViewById<TDRecyclerView>(R.id.recycler_view).setItemAnimator(null)
        val layoutMgr = LinearLayoutManager(activity)
        layoutMgr.orientation = RecyclerView.VERTICAL
        findViewById<TDRecyclerView>(R.id.recycler_view).setLayoutManager(layoutMgr)
        // Posted so the scroll runs after the list has been laid out.
        findViewById<TDRecyclerView>(R.id.recycler_view).post {
            findViewById<TDRecyclerView>(R.id.recycler_view).scrollToPosition(0)
        }
        findViewById<FrameLayout>(R.id.fl_container).setOnClickListener {
            // 隐藏键盘
            if (findViewById<EditText>(R.id.et_input).visibility == View.VISIBLE) {
                InputMethodUtils.KeyboardHelper.hideKeyboard(activity, findViewById<EditText>(R.id.et_input))
            }
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Rejects the unselected -1 and any index beyond the current list size.
            if (delegate.getSelectedPosition() != -1 && delegate.getSelectedPosition() < items.size) {
                val sur = items[delegate.getSelectedPosition()]
                val map = HashMap<String, Any>()
                if (delegate.getSelectedPosition() == items.size - 1) {
                    // 输入
                    val input = findViewById<EditText>(R.id.et_input).text.toString()
                    // Empty input shows a prompt and returns before anything is logged, so the
                    // dialog stays open.
                    if (TextUtils.isEmpty(input)) {
                        ToastUtil.getInstance().showToast5("请输入您的反馈！")
                        return@setOnClickListener
                    }
                    // Strips ASCII and full-width question marks and ampersands from the text; for
                    // example, "a?b&c" becomes "abc".
                    map["p_fcontent"] = input.replace("?", "").replace("&", "").replace("？", "").replace("＆", "")
                    if (sur != null) {
                        map["p_nth"] = sur.id
                    }
                } else {
                    if (sur != null) {
                        // For a preset option the option's name is sent as content; a null name
                        // leaves p_fcontent out of the map.
                        sur.name?.let { map["p_fcontent"] = it }
                    }
                    if (sur != null) {
                        map["p_nth"] = sur.id
                    }
                }
                map["event_id"] = "e_noplay_ask_succeed_click"
                EventLog.sendEvent(map)
                InputMethodUtils.KeyboardHelper.hideKeyboard(activity, findViewById<EditText>(R.id.et_input))
                ToastUtil.getInstance().showToast5("已提交反馈~ ")
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // 事件上报
            EventLog.reportEvent2("e_noplay_ask_quit_click")
            dismiss()
        }
        if (model.title != null) {
            findViewById<TextView>(R.id.tv_title).text = model.title
        }
        if (model.subtitle != null) {
            findViewById<TextView>(R.id.tv_subtitle).text = model.subtitle
        }
    }

    /**
     * Returns false without calling super, so the default back cancel is replaced by logging the
     * quit event and dismissing; every other key also skips super.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when {
            keyCode == KeyEvent.KEYCODE_BACK && event.isTracking && !event.isCanceled -> {
                // 事件上报
                EventLog.reportEvent2("e_noplay_ask_quit_click")
                dismiss()

                return false
            }
            else -> return false
        }
    }
}
