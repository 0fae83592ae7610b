/*
 * Shows a video's practice exercise and its answers: the video's uploader can write, edit or
 * delete the exercise, and other users can open a dialog to answer it. The host passes in the
 * video and exercise through the setters before the view is created. onViewCreated then copies
 * them into PracticeViewModel and builds a RecyclerView with the exercise as header, answers as
 * body and a load-more footer. Three panels are switched by visibility: the publish prompt
 * ll_go_publish, the editor ll_edit and the answer list pull_layout. ViewModel results,
 * DancePlayActivity upload progress and RxBus answer events all write back into viewModel.answers
 * and the header row.
 */
package com.bokecc.dance.player.practice

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.arch.adapter.StateData
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MaxLengthInputFilter
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.rxbusevent.AnswerActionEvent
import com.bokecc.dance.models.rxbusevent.StudyPublishSucessEvent
import com.bokecc.dance.player.DancePlayActivity
import com.bokecc.dance.player.comment.CommentInputHelper
import com.bokecc.dance.player.comment.CommentViewModel
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.live.errorMessage
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.ExerciseAnswersList
import com.ixdatia.datasdk.model.ExerciseModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_practice.*

class PracticeFragment : BaseFragment() {
    // Scoped to this fragment, so the answers and exercise survive configuration changes for as
    // long as the fragment lives.
    private val viewModel: PracticeViewModel by lazy {
        ViewModelProviders.of(this).get(PracticeViewModel::class.java)
    }
    // Read only by initData; a value set after the view is created never reaches the view model.
    private var video: TDVideoModel? = null
    private var exerciseModel: ExerciseModel = ExerciseModel()
    private var exerciseDelegate: ExerciseDelegate? = null
    // True when the logged-in user id equals the video's uid. A missing video compares the user id
    // against an empty string.
    private var isAuthor = false
    private var commentDialog: CommentInputHelper? = null
    private val disposables = CompositeDisposable()
    // Each like emits (aid, new good_num). AnswersDelegate receives it through hide(), so it can
    // only observe the subject, not emit into it.
    private val pairSubject = io.reactivex.subjects.PublishSubject.create<Pair<String, Int>>()

    fun setVideo(video: TDVideoModel?) {
        this.video = video
    }

    fun setExerciseModel(exercise: ExerciseModel) {
        this.exerciseModel = exercise
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_practice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        initListeners()
        registerReceiver2(2)
    }

    // Recomputes authorship after a login. Example: the author logs in and the exercise has no
    // text, so the list hides and the publish prompt shows unless the editor is already open.
    override fun onUserLogin() {
        val self = AccountUtils.getUserId() == (viewModel.video?.uid ?: "")
        isAuthor = self
        if (self) {
            tv_to_answer_float.visibility = View.GONE
            if (viewModel.exercise.text.isNullOrEmpty()) {
                pull_layout.visibility = View.GONE
                if (ll_edit.visibility != View.VISIBLE) {
                    ll_go_publish.visibility = View.VISIBLE
                }
            } else {
                pull_layout.visibility = View.VISIBLE
            }
        } else {
            pull_layout.visibility = View.VISIBLE
        }
        // The header is rebound with author = true, and the refresh is posted 500 ms later so the
        // newly visible layout can run its pull-down reload.
        if (self && pull_layout.visibility == View.VISIBLE) {
            exerciseDelegate?.author = true
            recycler_view.adapter?.notifyItemChanged(0)
            pull_layout.postDelayed({
                pull_layout.autoRefresh()
            }, 500)
        }
    }

    private fun initData() {
        // These must be assigned before logPageView and the delegates below, since both read
        // viewModel.video and viewModel.exercise.
        viewModel.video = video
        viewModel.exercise = exerciseModel
        val self = AccountUtils.getUserId() == (viewModel.video?.uid ?: "")
        isAuthor = self
        logPageView()
        if (self) {
            if (viewModel.exercise.text.isNullOrEmpty()) {
                ll_go_publish.visibility = View.VISIBLE
            } else {
                pull_layout.visibility = View.VISIBLE
            }
        } else {
            pull_layout.visibility = View.VISIBLE
        }
        // The answers list is shared by reference with the delegate, so in-place edits made by
        // likeAnswer and removeAnswer show up once the affected rows are rebound.
        val delegate = AnswersDelegate(viewModel.answers,
                viewModel.video?.uid, pairSubject.hide())
        val adapter = ReactiveAdapter(delegate, hostActivity as BaseActivity)
        exerciseDelegate = ExerciseDelegate(viewModel.exercise, video?.vid, self)
        // The exercise header takes adapter position 0. Every answer index is therefore shifted by
        // getHeaderCount() when notifying rows.
        adapter.addHeader(0, exerciseDelegate!!)
        adapter.addFooter(0, LoadMoreDelegate(viewModel.observeResults(),
                recycler_view, { viewModel.loadAnswers() }))
        // Each trigger is a triple of (pv, answer_num, text). It is copied into the header's model
        // and only row 0 is rebound.
        disposables.add(viewModel.observeTriggers()
                .subscribe {
                    exerciseDelegate?.exerciseModel?.pv = it.first
                    exerciseDelegate?.exerciseModel?.answer_num = it.second
                    exerciseDelegate?.exerciseModel?.text = it.third
                    adapter.notifyItemChanged(0)
                })
        exerciseDelegate?.deleteClickListener = View.OnClickListener {
            showDeleteDialog()
        }
        exerciseDelegate?.editClickListener = View.OnClickListener {
            showEditMode()
        }
        recycler_view.adapter = adapter
        // With no item animator, notifyItemChanged rebinds rows in place without change
        // animations.
        recycler_view.itemAnimator = null
        recycler_view.layoutManager = LinearLayoutManager(hostActivity)

        commentDialog = CommentInputHelper(hostActivity as BaseActivity, viewModel as CommentViewModel, "", null, 0, 0, true)
        // The reply target is the answer's aid, passed as videoId. Answers with a null aid open
        // nothing.
        delegate.onReplyClick = {
            it.aid?.let { aid ->
                commentDialog?.videoId = aid
                commentDialog?.openInputDialog()
            }
        }
        // Answers load only when the list is showing. The floating answer button is shown to
        // non-authors and hidden for the author.
        if (pull_layout.visibility != View.GONE) {
            viewModel.loadAnswers()
            if (!isAuthor) {
                tv_to_answer_float.visibility = View.VISIBLE
            } else {
                tv_to_answer_float.visibility = View.GONE
            }
        }
    }

    private fun initListeners() {
        tv_go_publish.setOnClickListener {
            showEditMode()
            sendEventLog("e_interactive_exercises_assign_click")
        }
        iv_close_notify.setOnClickListener {
            rl_tips.visibility = View.GONE
            // Writing 3 puts the counter at the limit checked in showEditMode, so the tip stays
            // hidden from then on.
            AppPrefs.setPracticePublishTip(3)
        }
        tv_cancel_edit.setOnClickListener {
            cancelEdit()
        }
        tv_publish_exercises.setOnClickListener {
            // Disabled for 800 ms so a double tap cannot submit twice.
            ScreenUtils2.disableViewTemporarily(it, 800)
            submitExercise()
            sendEventLog("e_interactive_exercises_release_click")
        }
        tv_to_answer_float.setOnClickListener {
            ScreenUtils2.disableViewTemporarily(it, 800)
            showPublishStudy()
            sendEventLog("e_interactive_exercises_answer_click")
        }

        // Input is capped at 200 by the filter. The counter shows the trimmed length, so "  abc  "
        // displays 3/200.
        edt_exercises.filters = arrayOf<InputFilter>(MaxLengthInputFilter(200))
        edt_exercises.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    tv_text_count.text = edt_exercises.text.trim().length.toString() + "/200"
                }catch (e: Exception){
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Pull-up is off because paging is done by the LoadMoreDelegate footer; pull-down reloads
        // with argument 1.
        pull_layout.setPullUpEnabled(false)
        pull_layout.setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullDown() {
                viewModel.loadAnswers(1)
            }

            override fun onPullUp() {

            }
        })
        // Adding and updating an exercise share one handler, onExerciseSaved.
        disposables.add(viewModel.addResults
                .subscribe {
                    onExerciseSaved(it)
                })
        disposables.add(viewModel.upResults
                .subscribe {
                    onExerciseSaved(it)
                })
        // Only results whose Wrapper id is 1 are handled: the deferred case shows msg, the multi
        // case goes to onAnswersLoaded. The pull indicator stops for every result.
        disposables.add(viewModel.answersResults
                .subscribe {
                    var id: Int? = null
                    if (it.isDeferredAction()) {
                        id = (it.result as? Wrapper<*>)?.id
                        if (id == 1) {
                            ToastUtil.getInstance().showToast5(it.msg)
                        }
                    } else if (it.isMultiAction()) {
                        id = (it.result as? Wrapper<*>)?.id
                        if (id == 1) {
                            onAnswersLoaded(it)
                        }
                    }
                    pull_layout?.stopPullBehavior()
                })
        disposables.add(viewModel.deleteExerciseResults
                .subscribe {
                    if (it.isDeferredAction()) {
                        ToastUtil.getInstance().showToast5(it.errorMessage())
                    } else if (it.isMultiAction()) {
                        resetAfterPublish(it)
                    }
                })
        (activity as? DancePlayActivity)?.observeUpload()?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDisposeUtils.autoDispose(this))
                ?.subscribe {
                    updateUploadProgress(it)
                }
        RxBus.getBusLazy().toFlowable(StudyPublishSucessEvent::class.java)
                .`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe {
                    // The reload runs only while the view exists; pull_layout is null once the
                    // view is gone.
                    pull_layout?.let {
                        viewModel.loadAnswers(1, true)
                    }
                }
        RxBus.getBusLazy().toFlowable(AnswerActionEvent::class.java)
                .`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe {
                    // 1: the answer was liked, 0: the answer was deleted
                    when(it.type) {
                        1 -> {
                            // Throws if the event carries a null aid.
                            likeAnswer(it.aid!!)
                        }
                        0 -> {
                            removeAnswer(it.aid!!)
                        }
                    }
                }
    }

    private fun onAnswersLoaded(r: StateData<Any, ExerciseAnswersList>) {
        // When the pair's second value is true, the list scrolls to the row whose sub_title
        // contains 全部. The +1 skips the header, so the answer at index 2 becomes adapter position
        // 3. The 200 ms delay lets the new rows lay out first.
        val answer = (r.result as? Wrapper<*>)?.value as? Pair<*, *>
        if (answer?.second as? Boolean == true) {
            val totalAnswer = viewModel.answers.firstOrNull {
                it.sub_title?.contains("全部") == true
            }
            totalAnswer?.let {
                val position = viewModel.answers.indexOf(it) + 1
                recycler_view.postDelayed({
                    (recycler_view.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                }, 200)
            }
        }
    }

    private fun updateUploadProgress(progress: Pair<String, Int>) {
        // Matching answers are updated in place. Reaching 100 also sets video_status to "1".
        viewModel.answers.forEach {
            if (progress.first == it.aid) {
                it.uploadProgress = progress.second
                if (progress.second == 100) {
                    it.video_status = "1"
                }
            }
        }
    }

    private fun likeAnswer(aid: String) {
        // Every answer with this aid is marked liked, its count is raised by one, and one pair is
        // emitted per match.
        viewModel.answers.forEach {
            if (it.aid == aid) {
                it.is_good = 1
                it.good_num = it.good_num + 1
                pairSubject.onNext(Pair(aid, it.good_num))
            }
        }
    }

    // Removes every answer with this aid and keeps the section titles and the 全部 count consistent.
    // If a removed answer carried a title and the next answer has none, the title moves down. When
    // that title is the 全部 one, the next answer's own answer_count is decremented and the title
    // rebuilt, e.g. 5 becomes "全部（4）". If the next answer already has a title, the removed title
    // is dropped.
    private fun removeAnswer(aid: String) {
        var totalUpdated = false
        viewModel.answers.filterIndexed { index, it ->
            it.aid == aid
        }.forEach {
            if (!TextUtils.isEmpty(it.sub_title)) {
                // the removed answer carried the section title; hand it to the next answer
                val targetIndex = viewModel.answers.indexOf(it) + 1
                AppLogger.d("delete", "delete = $targetIndex")
                if (targetIndex < viewModel.answers.size) {
                    val target = viewModel.answers.get(targetIndex)
                    if (TextUtils.isEmpty(target.sub_title)) {
                        target.sub_title = it.sub_title
                        if (target.sub_title?.contains("全部") == true) {
                            target.answer_count--
                            target.sub_title = "全部（${target.answer_count}）"
                            totalUpdated = true
                        }
                        notifyAnswerChanged(targetIndex)
                    }
                }
            }
            viewModel.answers.remove(it)
        }
        // When no moved title updated the count, the first 全部 row is decremented instead. Removing
        // an untitled answer under a count of 5 gives "全部（4）".
        if (!totalUpdated) {
            viewModel.answers.firstOrNull {
                it.sub_title?.contains("全部") == true
            }?.let {
                it.answer_count--
                it.sub_title = "全部（${it.answer_count}）"
                notifyAnswerChanged(viewModel.answers.indexOf(it))
            }
        }
    }

    private fun notifyAnswerChanged(index: Int) {
        (recycler_view.adapter as? ReactiveAdapter<*>)?.let {
            // Converts an answers index to an adapter position by adding the header count.
            it.notifyItemChanged(it.getHeaderCount() + index)
        }
    }

    private fun showPublishStudy() {
        // Logged-out users are sent to login and no dialog opens.
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(hostActivity)
            return
        }
        val args = HashMapReplaceNull<String, String?>()
        args["vid"] = viewModel.video?.vid ?: ""
        args["eid"] = viewModel.exercise.eid ?: ""
        args["content"] = viewModel.exercise.text ?: ""
        val dialog = PublishStudyFragment.Factory.newInstance(args)
        (hostActivity as? FragmentActivity)?.let {
            dialog.show(it.supportFragmentManager, "study")
        }
    }

    // Runs after the exercise is deleted: it returns to the publish prompt and clears both the
    // editor and the stored text, so hasExercise becomes false.
    private fun resetAfterPublish(it: StateData<String, Any>) {
        ToastUtil.getInstance().showToast5(it.errorMessage())
        ll_go_publish.visibility = View.VISIBLE
        pull_layout.visibility = View.GONE
        ll_edit.visibility = View.GONE
        edt_exercises.setText("")
        viewModel.exercise.text = ""
    }

    private fun cancelEdit() {
        // Leaving the editor shows the list when an exercise exists, otherwise the publish prompt.
        if (hasExercise()) {
            pull_layout.visibility = View.VISIBLE
        } else {
            ll_go_publish.visibility = View.VISIBLE
            sendEventLog("e_interactive_exercises_assign_view")
        }
        ll_edit.visibility = View.GONE
        sendEventLog("e_interactive_exercises_cancel_click")
    }

    private fun onExerciseSaved(it: StateData<String, ExerciseModel>) {
        if (it.isDeferredAction()) {
            ToastUtil.getInstance().showToast5(it.errorMessage())
        } else if (it.isMultiAction()) {
            ToastUtil.getInstance().showToast5(it.errorMessage())
            viewModel.exercise.text = edt_exercises.text.trim().toString()
            showPreviewMode()
            recycler_view.adapter?.notifyItemChanged(0)
            it.data?.let {
                it.eid?.let {
                    viewModel.exercise.eid = it
                    viewModel.loadAnswers(1)
                }
            }
        }
    }

    private fun showDeleteDialog() {
        // Only the confirm button has a listener, and it triggers deleteExercise; the cancel
        // button just closes the dialog.
        DialogFactory.createGeneralDialog(activity, DialogInterface.OnClickListener { dialog, which ->
            viewModel.deleteExercise()
        }, null, "确定要删除吗？", "删除后，此练习题下的所有回答和评论将会全部被清空。请谨慎操作！", "确定删除", "取消删除")
    }

    private fun showEditMode() {
        ll_go_publish.visibility = View.GONE
        ll_edit.visibility = View.VISIBLE
        pull_layout.visibility = View.GONE
        val tips = AppPrefs.getPracticePublishTip()
        // The tip shows while the stored counter is below 3, and the counter rises at most once
        // per fragment instance. Example: a counter of 2 shows the tip and stores 3, so later
        // instances hide it.
        if (tips < 3) {
            rl_tips.visibility = View.VISIBLE
            if (!tipsShown) {
                tipsShown = true
                AppPrefs.setPracticePublishTip(tips + 1)
            }
        } else {
            rl_tips.visibility = View.GONE
        }
        viewModel.exercise.text?.let {
            edt_exercises.setText(it)
            edt_exercises.requestFocus()
            // Posted so the cursor moves to the end of the existing text after setText, capped at
            // the 200-character limit.
            edt_exercises.post {
                val length = if (edt_exercises.text.length >= 0) it.length else 0
                edt_exercises.setSelection(length.coerceAtMost(200))
            }
        }
        if (ll_edit.visibility == View.VISIBLE) {
            sendEventLog("e_interactive_exercises_release_view")
        }
    }

    private fun showPreviewMode() {
        ll_go_publish.visibility = View.GONE
        ll_edit.visibility = View.GONE
        pull_layout.visibility = View.VISIBLE
    }

    private fun hasExercise(): Boolean {
        // An exercise exists only with a non-empty eid other than "0" and non-empty text. This
        // choice decides between update and add in submitExercise.
        return !viewModel.exercise.eid.isNullOrEmpty()
                && viewModel.exercise.eid != "0"
                && !TextUtils.isEmpty(viewModel.exercise.text)
    }

    private fun submitExercise() {
        if (edt_exercises.text.isNullOrEmpty()) {
            ToastUtil.getInstance().showToast5("输入不能为空")
            return
        }
        // Length is checked after trimming, so "  abcd " (4 characters) is rejected.
        if (edt_exercises.text.trim().length < 5) {
            ToastUtil.getInstance().showToast5("输入不能少于5个字哦")
            return
        }
        if (hasExercise()) {
            viewModel.upExercise(edt_exercises.text.trim().toString())
        } else {
            viewModel.addExercise(edt_exercises.text.trim().toString())
        }
    }

    private var tipsShown = false

    private fun sendEventLog(eventId: String, isPType: Boolean = false) {
        val map = HashMapReplaceNull<String, Any?>()
        map["event_id"] = eventId
        map["p_vid"] = viewModel.video?.vid
        if (isPType) {
            // p_type is 0 without text, 1 when answer_num parses above 0, else 2. Example: "3"
            // gives 1, while "0" or a non-numeric "abc" gives 2.
            val type = if (TextUtils.isEmpty(exerciseModel.text)) {
                 0
            } else {
                var aN = 0
                try {
                    aN = exerciseModel.answer_num?.toInt() ?: 0
                } catch (e: Exception) {}
                if (aN > 0) 1 else 2
            }
            map["p_type"] = type
        }
        EventLog.sendEvent(map)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Logs a page view each time the fragment becomes visible again.
        if (!hidden) logPageView()
    }

    private fun logPageView() {
        // The pv report goes first. Then one page-view event is sent, followed by a view event for
        // each panel that is showing and an answer-view event for non-authors.
        reportExercisePv()
        val map = HashMapReplaceNull<String, Any?>()
        map["event_id"] = "e_interactive_exercises_page_view"
        map["p_vid"] = viewModel.video?.vid
        map["p_author"] = if (isAuthor) 1 else 0
        val type = if (TextUtils.isEmpty(exerciseModel.text)) {
            0
        } else {
            var aN = 0
            try {
                aN = exerciseModel.answer_num?.toInt() ?: 0
            } catch (e: Exception) {}
            if (aN > 0) 1 else 2
        }
        map["p_type"] = type
        EventLog.sendEvent(map)
        if (ll_go_publish.visibility == View.VISIBLE) {
            sendEventLog("e_interactive_exercises_assign_view")
        }
        if (ll_edit.visibility == View.VISIBLE) {
            sendEventLog("e_interactive_exercises_release_view")
        }
        if (!isAuthor) {
            sendEventLog("e_interactive_exercises_answer_view", true)
        }
    }

    private fun reportExercisePv() {
        // Nothing is reported for an exercise without text.
        if (TextUtils.isEmpty(viewModel.exercise.text)) return
        ApiRequestHelper.getInstance().requestWithLoader(activity as BaseActivity, ApiRequestHelper.getBasicService2().exercisePv(viewModel.exercise.eid), null)
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        // clear() keeps the container usable, so a recreated view can add fresh subscriptions in
        // initListeners. The AutoDispose streams end with the fragment on their own.
        disposables.clear()
        super.onDestroyView()
    }
}
