/*
 * Shows a bottom-anchored dialog in which the anchor composes a vote from a title, two to four
 * option rows and a duration of 60, 180 or 300, then hands it to the activity-scoped
 * LiveVoteViewModel. Earlier vote models appear in a tag cloud, and tapping one copies its topic
 * and options into the form. Option rows are LiveVoteOptionView children inserted ahead of the
 * last child of ll_vote_options. Requests to delete a row arrive on viewModel.options, which is
 * subscribed in setupViews and disposed in dismiss.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.dance.R
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout
import com.bokecc.live.view.LiveVoteOptionView
import com.bokecc.live.vm.LiveVoteViewModel
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.LiveVoteModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.dialog_live_vote_anchor.*

import java.net.URLEncoder

/**
 * The select flags of voteModels are written in place by the tag click listener and read back by
 * VoteOptionAdapter to style each tag.
 */
class LiveVoteAnchorDialog(private val activity: FragmentActivity,
                           val voteModels: List<LiveVoteModel>) : Dialog(activity,
    R.style.dialog_bottom_in) {

    /**
     * Scoped to the activity, so every option row given this instance in addOption feeds the same
     * options stream that setupViews observes.
     */
    private val viewModel by lazy {
        activity.let { act ->
            ViewModelProviders.of(act).get(LiveVoteViewModel::class.java)
        }
    }

    private val tag = "LiveVoteAnchorDialog"
    /**
     * Filled in setupViews; selectTime walks it to clear the old highlight before marking the new
     * one.
     */
    private val timeViews = mutableListOf<TextView>()
    /**
     * Duration in the unit of the tapped option (60, 180 or 300); 0 means nothing chosen yet,
     * which submit rejects.
     */
    private var selectedDuration = 0
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references used from here on resolve only after the content view is
        // set.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_live_vote_anchor, null))
        val window: Window? = window
        // Full width, wrap-content height, pinned to the bottom with no dimming behind.
        window?.let {
            val windowLayoutParams = window.attributes
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            windowLayoutParams.dimAmount = 0.0f
            window.attributes = windowLayoutParams
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
        }
        setupViews()
    }

    private fun setupViews() {
        val voteHistoryAdapter = VoteOptionAdapter(voteModels)
        tagCloudLayout.reset()
        tagCloudLayout.setAdapter(voteHistoryAdapter)
        tagCloudLayout.setMaxLinesCount(5)
        // Single selection: every flag is cleared, the tapped one is set, the form is refilled
        // from that model, and the redraw restyles the highlighted tag.
        tagCloudLayout.setItemClickListener(object : TagCloudLayout.TagClickListener {
            override fun onItemClick(position: Int) {
                voteModels.forEach {
                    it.select = false
                }
                voteModels[position].select = true
                applyModel(voteModels[position])
                voteHistoryAdapter.notifyDataSetChanged()
            }
        })

        iv_close.setOnClickListener {
            val topicContent = et_vote_title.getText()
            // Closes at once only when the title is empty and no row holds text; blank rows do not
            // count, so any typed content asks for confirmation first.
            if ((topicContent == null || topicContent.isEmpty()) && collectOptionTexts().isEmpty()) {
                dismiss()
            } else {
                DialogFactory.createIndexedGeneral2Dialog(
                    activity,
                    DialogInterface.OnClickListener { dialog, which ->
                        dismiss()
                    }, null, "放弃发起投票", "", "确定", "取消",
                    true, 0, true);
            }
        }
        tv_commit.setOnClickListener {
            submit()
        }
        tv_add_option.setOnClickListener {
            CommonUtils2.disableForDelay(tv_add_option, 800);
            val optionCount = ll_vote_options.getChildCount()
            // The count includes the trailing non-option child, so below 5 means at most three
            // rows exist and a fourth may be added.
            if (optionCount < 5) {
                addOption()
            } else {
                ToastUtil.getInstance().showToast5("最多添加四个选项")
            }
        }
        listOf(tv_time_60, tv_time_180, tv_time_300).forEach {
            it.setOnClickListener(TimeOptionClickListener())
        }
        listOf(tv_time_60, tv_time_180, tv_time_300).forEach { timeViews.add(it) }

        // Each emission is a row that asked to be removed; removeOption decides whether the
        // minimum allows it.
        disposable = viewModel.options.observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.autoDispose(activity))
            .subscribe {
                removeOption(it as LiveVoteOptionView)
            }
        // Starts with two empty rows, the minimum that submit and removeOption both require.
        addOption()
        addOption()
    }

    private fun removeOption(option: LiveVoteOptionView) {
        val optionCount = ll_vote_options.getChildCount()
        when {
            // Three children are two rows plus the trailing child, so deleting would leave fewer
            // than two rows.
            optionCount <= 3 -> {
                ToastUtil.getInstance().showToast5("至少保留两个选项")
            }
            else -> {
                ll_vote_options.removeView(option)
                // After a removal the rows are below the maximum again, so the add button
                // reappears.
                if (ll_vote_options.getChildCount() <= 4) {
                    tv_add_option.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun addOption(initText: String? = null) {
        val option = LiveVoteOptionView(activity).apply {
            setViewModel(viewModel)
        }
        if (!initText.isNullOrEmpty()) {
            option.getEditText()
        }
        // Inserting before the last child keeps that child at the end and places new rows in order
        // after the existing ones.
        ll_vote_options.addView(option, ll_vote_options.getChildCount() - 1)
        ll_vote_options.requestLayout()
        // For example, four rows plus the trailing child give 5 children and the add button is
        // hidden.
        tv_add_option.visibility = if (ll_vote_options.getChildCount() >= 5) View.GONE else View.VISIBLE
    }

    private fun submit() {
        val topicContent = et_vote_title.getText()
        if (topicContent == null || topicContent.isEmpty()) {
            ToastUtil.getInstance().showToast5("请输入投票主题")
            return
        }

        val optionTexts = collectOptionTexts()
        // Blank rows are skipped, so three rows with only one filled in still fail here.
        if (optionTexts.size < 2) {
            ToastUtil.getInstance().showToast5("请至少添加两个选项")
            return
        }

        if (selectedDuration == 0) {
            ToastUtil.getInstance().showToast5("请选择投票时长")
            return
        }

        // Option texts go out as a JSON array string, URL-encoded as UTF-8, with the duration and
        // title.
        viewModel.sendVote(et_vote_title.text.toString(), selectedDuration,
            URLEncoder.encode(JsonHelper.getInstance().toJson(collectOptionTexts()), "utf-8"))
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // Stops removal events from reaching this dialog once it is closed.
        disposable?.dispose()
    }

    /**
     * Walks children in screen order, skipping the non-row child and empty texts, so the list
     * keeps the order shown.
     */
    private fun collectOptionTexts(): MutableList<String> {
        return mutableListOf<String>().apply {
            val optionCount = ll_vote_options.getChildCount()
            for (i in 0..optionCount - 1) {
                if (ll_vote_options.getChildAt(i) is LiveVoteOptionView) {
                    val optionView = ll_vote_options.getChildAt(i) as LiveVoteOptionView
                    val content = optionView.getEditText()
                    if (!content.isNullOrEmpty()) {
                        add(optionView.getEditText())
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the rows rather than editing them: it removes every child except the last, adds one
     * empty row per option, then fills them by index. Indexing works because each addOption lands
     * just before the trailing child, so child i is option i. model.option and every name must be
     * non-null, or the !! throws NullPointerException.
     */
    private fun applyModel(model: LiveVoteModel) {
        et_vote_title.setText(model.topic)
        val optionsCount = model.option!!.size
        ll_vote_options.removeViews(0, ll_vote_options.childCount - 1)
        (0..optionsCount - 1).forEach {
            addOption()
        }
        model.option!!.forEachIndexed { index, option ->
            val optionView = ll_vote_options.getChildAt(index) as LiveVoteOptionView
            optionView.setEditText(option.name!!)
        }
    }

    /**
     * Maps the tapped view's id to its duration; any other id is ignored.
     */
    inner class TimeOptionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                tv_time_60.id -> {
                    selectTime(60)
                }
                tv_time_180.id -> {
                    selectTime(180)
                }
                tv_time_300.id -> {
                    selectTime(300)
                }
            }
        }
    }

    inner class TagViewHolder {
        lateinit var itemName: TextView
    }

    /**
     * Tapping the current duration returns early. Otherwise, with 180 chosen, tapping 60 unstyles
     * all three views, stores 60 and highlights tv_time_60.
     */
    private fun selectTime(duration: Int) {
        if (duration == selectedDuration) {
            return
        }
        timeViews.forEach {
            styleTimeOption(it, false)
        }
        selectedDuration = duration
        when (selectedDuration) {
            60 -> styleTimeOption(tv_time_60, true)
            180 -> styleTimeOption(tv_time_180, true)
            300 -> styleTimeOption(tv_time_300, true)
        }
    }

    /**
     * Also styles the history tags in VoteOptionAdapter, so selected tags and the chosen duration
     * look alike.
     */
    private fun styleTimeOption(textView: TextView, selected: Boolean) {
        if (selected) {
            textView.setBackground(activity.resources.getDrawable(R.drawable.shape_1aff9800_r4))
            textView.run {
                setTextColor(activity.resources.getColor(R.color.c_ff9800))
                setTypeface(Typeface.DEFAULT_BOLD)
            }
        } else {
            textView.background = activity.resources.getDrawable(R.drawable.shape_fff5f5f5_r4)
            textView.run {
                setTextColor(activity.resources.getColor(R.color.c_333333))
                setTypeface(Typeface.DEFAULT)
            }
        }
    }

    /**
     * Feeds the tag cloud, one TextView per vote model, showing its topic.
     */
    inner class VoteOptionAdapter(private val models: List<LiveVoteModel>) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: TagViewHolder?
            var cv = convertView
            if (cv == null) {
                // The root of item_vote_history must be a TextView, since it is cast to one
                // directly below.
                cv = LayoutInflater.from(activity).inflate(R.layout.item_vote_history, null, false)
                holder = TagViewHolder()
                holder.itemName = cv as TextView
                // Storing the holder as the view's tag lets recycled views skip the lookup.
                holder.itemName.setTag(holder)
            } else {
                holder = cv.getTag() as TagViewHolder?
            }
            holder!!.itemName.setText(getModel(position).topic)
            // Restyles on every bind so that recycled views do not keep a stale highlight.
            styleTimeOption(holder.itemName, getModel(position).select)
            return cv
        }

        override fun getItem(position: Int): Any? {
            return getModel(position)
        }

        fun getModel(position: Int): LiveVoteModel {
            return models[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return models.size
        }


    }

}
