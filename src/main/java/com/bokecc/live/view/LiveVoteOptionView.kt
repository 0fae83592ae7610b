/*
 * Provides one editable vote option row. Its delete icon hands this row to the view model's
 * onOptionClick, and its text turns bold once it is non-empty. The view model arrives through
 * setViewModel after construction, and until then a tap on the delete icon does nothing.
 */
package com.bokecc.live.view

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bokecc.dance.R
import com.bokecc.live.vm.LiveVoteViewModel

class LiveVoteOptionView : RelativeLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_live_vote_option, this)

        findViewById<ImageView>(R.id.iv_del).setOnClickListener {
            viewModel?.onOptionClick(this)
        }
        findViewById<EditText>(R.id.et_option).addTextChangedListener(object : TextWatcher {
            // Runs after every edit, including text set through setEditText, so clearing the field
            // restores the normal typeface.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    findViewById<EditText>(R.id.et_option).typeface = Typeface.DEFAULT_BOLD
                } else {
                    findViewById<EditText>(R.id.et_option).typeface = Typeface.DEFAULT
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Returns the field text as typed, untrimmed, or an empty string when nothing was entered.
     */
    fun getEditText(): String {
        return findViewById<EditText>(R.id.et_option).text.toString()
    }

    fun setEditText(text: String) {
        findViewById<EditText>(R.id.et_option).setText(text)
    }

    /**
     * Nullable because it is injected after inflation rather than through a constructor.
     */
    private var viewModel: LiveVoteViewModel? = null

    fun setViewModel(viewModel: LiveVoteViewModel) {
        this.viewModel = viewModel
    }
}
