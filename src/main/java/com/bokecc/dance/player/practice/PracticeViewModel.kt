/*
 * Holds the state of one exercise's answer list and runs its requests: paged answer loading,
 * adding, updating and deleting the exercise, and sending comments on answers. Each request goes
 * through executeAsAction or ActionExecutor with the inherited loadAction or sendAction holder,
 * and each loader exposes its results as an observable whose subscriptions are passed to
 * autoDispose. Two init blocks subscribe at construction. One merges sent comments into the
 * matching answer, and the other turns answer pages into LoadResult events, stats triples and list
 * updates. The inherited page field is shared: loadAnswers writes it, and the answer handler reads
 * it to choose between rebuilding and appending, then advances it.
 */
package com.bokecc.dance.player.practice

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.player.comment.CommentViewModel
import com.bokecc.live.LiveListLoader
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.ktx.executeAsAction
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.CommentModel
import com.ixdatia.datasdk.model.ExerciseAnswersList
import com.ixdatia.datasdk.model.ExerciseAnswersModel
import com.ixdatia.datasdk.model.ExerciseModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class PracticeViewModel : CommentViewModel() {
    /**
     * As a publish subject it gives subscribers only the stat triples emitted after they
     * subscribe.
     */
    private val triggerSubject = PublishSubject.create<Triple<String?, String?, String?>>()
    fun observeTriggers(): Observable<Triple<String?, String?, String?>> = triggerSubject.hide()

    /**
     * As a behavior subject it hands a new subscriber the latest LoadResult at once.
     */
    private val resultSubject = BehaviorSubject.create<LoadResult>()
    fun observeResults(): Observable<LoadResult> = resultSubject.hide()

    /**
     * video is read only for its vid in addExercise, while exercise supplies the eid for every
     * other request and takes the stats from answer pages.
     */
    var video: TDVideoModel? = null
    var exercise: ExerciseModel = ExerciseModel()
    val answers = MutableObservableList<ExerciseAnswersModel>(false)

    private val answersLoader = PagedResultTransformer<Any, ExerciseAnswersList>()
    private val addLoader = LiveListLoader<String, ExerciseModel>()
    private val upLoader = LiveListLoader<String, ExerciseModel>()
    private val deleteLoader = LiveListLoader<String, Any>()

    /**
     * With no argument the current page is reused, and since the result handler advances page,
     * repeated calls fetch successive pages: once page 1 arrives page becomes 2, so loadAnswers()
     * asks for page 2.
     */
    fun loadAnswers(page: Int = this.page, refresh: Boolean = false) {
        this.page = page
        val hashMapReplaceNull = HashMapReplaceNull<String, Any?>()
        hashMapReplaceNull[""] = exercise.eid
        hashMapReplaceNull["page"] = this.page
        val call = ApiClient.getInstance().basicService.videoExerciseAnswers(hashMapReplaceNull)
        call.executeAsAction(
                answersLoader::reduce,
                payload = Wrapper(Pair(exercise.eid, refresh), this.page, 20),
                name = "" + exercise.eid,
                holder = loadAction
        )
    }

    /**
     * This is declared above the init block that subscribes to it, because Kotlin runs
     * initializers in textual order and moving it below would leave it null at subscription.
     */
    val answersResults = answersLoader.observe()
            .doOnSubscribe { autoDispose(it) }

    fun addExercise(body: String) {
        val call = ApiClient.getInstance().basicService.videoExerciseAdd(video?.vid, body)
        call.executeAsAction(
                addLoader::reduce,
                name = "addVideoExercise${video?.vid}",
                holder = loadAction
        )
    }

    val addResults = addLoader.observe()
            .doOnSubscribe { autoDispose(it) }

    fun upExercise(body: String) {
        val call = ApiClient.getInstance().basicService.videoExerciseUp(exercise.eid, body)
        call.executeAsAction(
                upLoader::reduce,
                name = "upVideoExercise${exercise.eid}",
                holder = loadAction
        )
    }

    val upResults = upLoader.observe()
            .doOnSubscribe { autoDispose(it) }

    fun deleteExercise() {
        // Update and delete act on the current exercise.eid, so exercise must be set before they
        // are called.
        val call = ApiClient.getInstance().basicService.videoExerciseDelete(exercise.eid)
        call.executeAsAction(
                deleteLoader::reduce,
                name = "deleteVideoExercise${exercise.eid}",
                holder = loadAction
        )
    }

    val deleteExerciseResults = deleteLoader.observe()
            .doOnSubscribe { autoDispose(it) }

    init {
        // Only completed sends that carry the new comment are merged, and the first element of the
        // result pair is matched against each answer's aid.
        sendResults.filter { it.isMultiAction && it.data != null }
                .subscribe { ss ->
                    val aid = ss.result?.first
                    val model = ss.data
                    if (model != null) {
                        val models = answers.filter { it.aid == aid }
                        models.forEach { answers ->
                            if (answers.comment.isNullOrEmpty()) {
                                answers.comment = ArrayList()
                            } else {
                                // Keeps a short preview: from [A, B], B is removed and the new
                                // comment C goes first, giving [C, A]; an empty or null list
                                // becomes [C].
                                if (answers.comment!!.size > 1) {
                                    answers.comment!!.removeAt(1)
                                }
                            }
                            answers.comment!!.add(0, model)
                            // A missing or non-numeric comment_num counts as 0, so the shown count
                            // becomes 1.
                            var comment_num = try {
                                answers.comment_num?.toInt() ?: 0
                            } catch (e: Exception) {
                                0
                            }
                            answers.comment_num = "${comment_num + 1}"
                            // The changed item is written back at its own index so the list
                            // registers a replacement.
                            val indexOf = this.answers.indexOf(answers)
                            this.answers[indexOf] = answers
                        }
                    }
                }
    }

    init {
        answersResults.subscribe { states ->
            val data = states.data
            // Every result, including non-multi actions, is forwarded as a LoadResult before the
            // list is touched.
            val fromAction = LoadResult.fromAction(states.action, data?.list, answers)
            resultSubject.onNext(fromAction)
            when {
                states.isMultiAction -> {
                    exercise.pv = states.data?.exercise_pv
                    exercise.answer_num = states.data?.answer_num
                    exercise.text = states.data?.exercise_text
                    triggerSubject.onNext(Triple(exercise.pv, exercise.answer_num, exercise.text))
                    // Page 1 rebuilds the list with choiceness_list entries first and regular
                    // answers after them. The first item of each group gets its sub_title set, and
                    // the first regular answer also takes answer_count from answer_num, or 0 when
                    // that value is missing or not a number.
                    if (page == 1) {
                        answers.clear()
                        states.data?.choiceness_list?.let {
                            if (it.isNotEmpty()) {
                                it[0].sub_title = ""
                                answers.addAll(it)
                            }
                        }
                        states.data?.list?.let {
                            if (it.isNotEmpty()) {
                                it[0].answer_count = try {
                                    exercise.answer_num?.toInt() ?: 0
                                } catch (e: Exception) {
                                    0
                                }
                                it[0].sub_title = "" + exercise.answer_num + ""
                                answers.addAll(it)
                            }
                        }
                    } else {
                        states.data?.list?.let { answers.addAll(it) }
                    }
                    // page advances after every multi-action result, even an empty one.
                    page = page + 1
                }
                // On page 1 a deferred action empties the list.
                states.isDeferredAction -> {
                    if (page == 1) {
                        answers.clear()
                    }
                }
            }
        }
    }

    override fun addComment(model: CommentModel) {

    }

    override fun sendComment(target: String, content: String, type: String) {
        val makeMap = HashMapReplaceNull<String, String>()
        makeMap[""] = target
        makeMap["content"] = content
        ActionExecutor.create<Any, Any> {
            dispatcher = sendAction::reduce
            name = "sendComment$target"
            source = ApiClient.getInstance().basicService.video_exercise_add_comment(makeMap)
            // The send result comes back through sendResults, where the first init block merges it
            // into the matching answer.
            payload = Pair(target, content)
        }.execute()
    }
}
