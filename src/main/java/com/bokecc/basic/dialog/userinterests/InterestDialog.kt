/*
 * Shows a full-screen, bottom-anchored dialog where the user picks interest tags, then reports the
 * picked tags to the server. onCreate sizes the window, wires the buttons and subscribes to
 * UserInterestVM. A success result builds the list in setupViews, where an InterestTitleDelegate
 * and a ReactiveAdapter share the view model's interests list. Each selection change recounts the
 * picked tags across all groups to relabel the confirm button. submitInterests joins the picks
 * through buildSelectedTags and sends them. resultCallback gets true when the user quits and false
 * once the submit path closes the dialog.
 */
package com.bokecc.basic.dialog.userinterests

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.UserInterestsModel
import kotlinx.android.synthetic.main.dialog_interests_tag.*

/**
 * 用户兴趣标签弹窗
 */
class InterestDialog protected constructor(activity: android.app.Activity) : Dialog(activity) {

    companion object {

    }

    private lateinit var mAdapter: ReactiveAdapter<UserInterestsModel>
    // Assigned in observeViewModel during onCreate; countSelected, buildSelectedTags and
    // setupViews all read it, so none of them may run before onCreate.
    private lateinit var mInterestViewModel: UserInterestVM
    private lateinit var mInterestTitleDelegate: InterestTitleDelegate
    // Receives true from the close button, the back button and the back key, and false from every
    // path through submitInterests.
    var resultCallback: ((Boolean) -> Unit)? = null
    // Several calls cast this to BaseActivity, so the dialog only works when opened from a
    // BaseActivity.
    private var activity: android.app.Activity? = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_interests_tag)

        val window = window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Together with MATCH_PARENT and bottom gravity, this makes the dialog fill the screen
        // over a 70% dim.
        params.dimAmount = 0.7f
        window.setGravity(Gravity.BOTTOM)
        window.attributes = params
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Both calls use the synthetic view references, so they must come after setContentView.
        bindClickListeners()
        observeViewModel()
        EventLog.reportEvent2("e_interest_page_display")
    }

    private fun observeViewModel() {
        mInterestViewModel = UserInterestVM(activity as BaseActivity)
        // The disposal is bound to the activity's lifecycle rather than the dialog's, so results
        // can keep arriving after dismiss until the activity ends.
        mInterestViewModel.observable.`as`(AutoDisposeUtils.autoDispose(activity as BaseActivity))
            .subscribe { result ->
                when {
                    result.isEmpty -> {
                        recycler_view.setVisibility(View.GONE)
                        recycler_view.setLoading(false)
                    }
                    result.isNoMore -> {
                        recycler_view.setHasMore(false)
                        recycler_view.setLoading(false)
                    }
                    // Each success result runs setupViews again, rebuilding the delegate and
                    // adapter, and then advances the list's page counter.
                    result.isSuccess -> {
                        setupViews()
                        recycler_view.nextPage()
                        AppLogger.debug("UserInterestDialog", "加载更多完成当前page:" + recycler_view.getPage())
                        recycler_view.setLoading(false)
                    }
                    result.isError -> {
                        val data = result.data
                        // A null payload on error shows nothing.
                        if (data != null) {
                            ToastUtil.getInstance().showToast5(data.toString())
                        }
                    }
                }
            }
    }

    private fun setupViews() {
        // The margins change only when there is exactly one interest group: 50dp above the title
        // and 0dp above the list under the new variant, otherwise 93dp and 30dp.
        if (mInterestViewModel.interests.size == 1) {
            if (ABParamManager.isInterestTagNew1()) {
                val titleParams = ll_title.layoutParams as RelativeLayout.LayoutParams
                titleParams.topMargin = ScreenUtils2.dpToPx(50f)
                ll_title.layoutParams = titleParams
                val listParams = recycler_view.layoutParams as RelativeLayout.LayoutParams
                listParams.topMargin = ScreenUtils2.dpToPx(0f)
                recycler_view.layoutParams = listParams
            } else {
                val titleParams = ll_title.layoutParams as RelativeLayout.LayoutParams
                titleParams.topMargin = ScreenUtils2.dpToPx(93f)
                ll_title.layoutParams = titleParams
                val listParams = recycler_view.layoutParams as RelativeLayout.LayoutParams
                listParams.topMargin = ScreenUtils2.dpToPx(30f)
                recycler_view.layoutParams = listParams
            }
        }

        // The cast lets the delegate and adapter share the view model's live list, so later
        // changes to it reach the rows.
        mInterestTitleDelegate = InterestTitleDelegate(activity, mInterestViewModel.interests as ObservableList<UserInterestsModel>)
        mInterestTitleDelegate.listener = object : InterestTitleDelegate.OnSelectionListener {
            override fun onSelectionChanged(count: Int) {
                // The count argument is ignored; every group is rescanned instead.
                val selected = countSelected()
                if (selected > 0) {
                    // With several groups and 3 picked tags, the label is interest_ok formatted
                    // with 3; a single group keeps the fixed text.
                    tv_ok.text = if (mInterestViewModel.interests.size == 1) {
                        "进入乐舞"
                    } else {
                        String.format(activity!!.resources.getString(R.string.interest_ok), selected)
                    }
                    tv_ok.background = activity!!.resources.getDrawable(R.drawable.shape_f00f00_r100)
                } else {
                    tv_ok.text = "进入乐舞"
                    tv_ok.background = activity!!.resources.getDrawable(R.drawable.shape_33f00f00_r100)
                }
                EventLog.reportEvent2("e_interest_lable_click")

                // Under this variant, every selection change sends the current selection. If the
                // last tag is deselected, submitInterests dismisses with false and logs an empty
                // tag string.
                if (ABParamManager.isInterestTagNew1()) {
                    EventLog.reportEventWithTags("e_interest_collect_succeed_click", submitInterests())
                }
            }
        }
        mAdapter = ReactiveAdapter(mInterestTitleDelegate, activity as BaseActivity)
        recycler_view.setAdapter(mAdapter)
        recycler_view.setItemAnimator(null)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler_view.setLayoutManager(layoutManager)
        // Each override only delegates to super.
        recycler_view.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    private fun bindClickListeners() {
        iv_close.setOnClickListener {
            dismissAndNotify()
        }
        iv_back.setOnClickListener {
            dismissAndNotify()
        }
        // Under the new variant the confirm button is hidden, so submitting happens only through
        // selection changes.
        if (ABParamManager.isInterestTagNew1()) {
            tv_dialog_title.text = "选择你现在的舞蹈水平"
            tv_dialog_subtitle.text = "为你推荐合适的内容"
            tv_ok.visibility = View.GONE
        } else {
            tv_ok.visibility = View.VISIBLE
            tv_ok.setOnClickListener {
                // With nothing picked, only a toast is shown and no request or callback follows.
                if (countSelected() == 0) {
                    ToastUtil.getInstance().showToast5("「请选择后再点击哦～」")
                } else {
                    EventLog.reportEventWithTags("e_interest_collect_succeed_click", submitInterests())
                }
            }
        }
    }

    private fun dismissAndNotify() {
        // The callback runs before dismiss, so the caller hears true while the dialog is still
        // showing.
        resultCallback?.invoke(true)
        dismiss()
        EventLog.reportEvent2("e_interest_collect_quit_click")
    }

    // Groups whose list is null add nothing, so the result is 0 for an empty or unselected
    // interest set.
    private fun countSelected(): Int {
        var count = 0
        mInterestViewModel.interests.forEach { model ->
            model.list?.forEach { tag ->
                if (tag.selected) count++
            }
        }
        return count
    }

    /**
     * 构建已选标签ID字符串
     */
    private fun buildSelectedTags(): String {
        // This chooses the joined format. Under either new variant, only tag_id_name values are
        // joined with commas. Otherwise, tag 3 named "a" and tag 5 named "b" give "3-a,5-b".
        val tagIdName = ABParamManager.isInterestTagNew1() || ABParamManager.isInterestTagNew2()
        var totalIds = ""
        mInterestViewModel.interests.forEach { model ->
            model.list?.forEach { tag ->
                if (tag.selected) {
                    if (tagIdName) {
                        totalIds = if (totalIds == "") tag.tag_id_name + "" else "$totalIds,${tag.tag_id_name}"
                    } else {
                        totalIds = if (totalIds == "") "${tag.tag_id}-${tag.tag_name}" else "$totalIds,${tag.tag_id}-${tag.tag_name}"
                    }
                }
            }
        }
        return totalIds
    }

    private fun submitInterests(): String {
        val totalIds = buildSelectedTags()
        // An empty selection skips the request, but the dialog still closes with false and the
        // empty string is returned.
        if (TextUtils.isEmpty(totalIds)) {
            resultCallback?.invoke(false)
            dismiss()
            return ""
        }
        // Success and failure both report false and dismiss, so the dialog closes whatever the
        // server answers.
        ApiRequestHelper.getInstance().requestWithLoader(
            activity as BaseActivity,
            ApiRequestHelper.getBasicService2().reportUserInterests(totalIds),
            object : SimpleResponseCallback<Any>() {
                override fun onSuccess(result: Any?, responseInfo: ResponseCallback.ResponseInfo?) {
                    resultCallback?.invoke(false)
                    dismiss()
                }

                override fun onFailure(errMsg: String?, errCode: Int) {
                    resultCallback?.invoke(false)
                    dismiss()
                }
            }
        )
        // This returns at once, before the response arrives, and the callers use the string as
        // event tags.
        return totalIds
    }

    override fun onBackPressed() {
        // Because the dialog is cancelable, super closes it, and only then does the callback get
        // true.
        super.onBackPressed()
        resultCallback?.invoke(true)
        EventLog.reportEvent2("e_interest_collect_quit_click")
    }
}
