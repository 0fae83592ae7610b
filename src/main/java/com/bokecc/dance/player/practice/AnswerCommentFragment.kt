/*
 * Shows one answer and its paged comment list, and keeps the header's comment count in step with
 * new and deleted comments. onCreate copies the "aid" argument into the view model. onViewCreated
 * then builds the comment input helper and the list adapter before it subscribes to the view
 * model, so the header has an adapter to join. The count is stored as a string on the header model
 * and pushed to the header through commentSubject.
 */
package com.bokecc.dance.player.practice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.player.comment.CommentInputHelper
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.ExerciseAnswersModel
import kotlinx.android.synthetic.main.fragment_answer_comment.*

/**
 * 回答详情
 */
class AnswerCommentFragment : BaseFragment() {
    // Scoped to this fragment and created on first use, which is in onCreate.
    val viewModel by lazy { ViewModelProviders.of(this).get(AnswerCommentVM::class.java) }
    // Created only once, from the first answer info that carries data.
    var headerDelegate: AnswerHeaderDelegate? = null
    var commentController: CommentInputHelper? = null
        private set

    // Emits the new comment count after each change. The header receives it through hide(), so it
    // can only observe it.
    val commentSubject = io.reactivex.subjects.PublishSubject.create<Int>()

    companion object {
        fun newInstance(aid: String?): AnswerCommentFragment {
            return AnswerCommentFragment().apply {
                arguments = Bundle().apply {
                    putString("aid", aid)
                }
            }
        }
    }

    override fun lazyLoad() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance always sets arguments, though aid itself may be null.
        arguments?.let {
            viewModel.answerId = it.getString("aid")
            viewModel.answer = ExerciseAnswersModel(aid = viewModel.answerId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_answer_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCommentList()
        bindObservers()
    }

    private fun setupCommentList() {
        // Falls back to answerId. If both are null, orEmpty passes an empty id.
        val aid = viewModel.answer?.aid ?: viewModel.answerId
        // The cast throws if the host is not a BaseActivity.
        commentController = CommentInputHelper(
            hostActivity as BaseActivity,
            viewModel,
            aid.orEmpty(),
            null, 0, 9, false
        )
        commentController!!.extra.f_module = "M109"
        commentController!!.extra.replyTextColor = R.color.c_004ba0
        commentController!!.extra.praiseAnimation = false
        // onDismiss runs only from the helper's resetInput, after a comment or reply was sent
        // successfully, so each call counts one new comment.
        commentController!!.onDismiss = {
            incrementCommentCount()
        }
        fl_comment.setOnClickListener {
            commentController?.openInputDialog()
        }
        ReactiveAdapter(
            PracticeAdapter(viewModel.comments, commentController!!.extra),
            hostActivity as BaseActivity
        ).apply {
            // The footer loads further pages with getComments(). The first page is requested
            // explicitly with getComments(1) in bindObservers.
            addFooter(0, LoadMoreDelegate(viewModel.observeState(), recycler_view) {
                viewModel.getComments()
            })
        }.also {
            recycler_view.adapter = it
            recycler_view.itemAnimator = null
        }
        recycler_view.layoutManager = LinearLayoutManager(hostActivity)
    }

    private fun bindObservers() {
        // When answerId is null, neither the answer nor any comments are loaded.
        viewModel.answerId?.let {
            viewModel.loadAnswerInfo()
            viewModel.getComments(1)
        }
        // Only multi-action results with data pass the filter.
        viewModel.getAnswerInfoObservable().filter { it.isMultiAction && it.data != null }.subscribe {
            val data = it.data
            // The null check means later answer emissions never add a second header.
            if (data != null && headerDelegate == null) {
                headerDelegate = AnswerHeaderDelegate(data, commentSubject.hide())
                (recycler_view.adapter as? ReactiveAdapter<*>)?.apply {
                    // Index 0 puts the header above the comment rows.
                    addHeader(0, headerDelegate!!)
                }
                headerDelegate?.onAnswerClick = {
                    commentController?.openInputDialog()
                }
            }
        }

        // Each multi-action delete result lowers the count by one.
        viewModel.deleteResults.filter { it.isMultiAction }.subscribe {
            decrementCommentCount()
        }
    }

    // Worked case: a stored "5" becomes "4" and 4 is emitted. A missing or non-numeric count
    // starts from 0.
    private fun decrementCommentCount() {
        var count = 0
        try {
            headerDelegate?.model?.comment_num?.let { count = it.toInt() }
        } catch (e: Exception) {
            // a non-numeric count is treated as 0
        }
        headerDelegate?.model?.comment_num = (count - 1).toString()
        commentSubject.onNext(--count)
    }

    private fun incrementCommentCount() {
        (recycler_view.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        var count = 0
        try {
            headerDelegate?.model?.comment_num?.let { count = it.toInt() }
        } catch (e: Exception) {
            // a non-numeric count is treated as 0
        }
        // Worked case: a stored "12" becomes "13" and 13 is emitted.
        headerDelegate?.model?.comment_num = (count + 1).toString()
        commentSubject.onNext(++count)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
