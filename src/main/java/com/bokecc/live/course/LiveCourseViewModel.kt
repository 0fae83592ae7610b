/*
 * Holds the state of a live course page and runs its network requests. Each request is an
 * ActionExecutor with a liveApi source, a dispatcher that reduces the reply into one of the action
 * objects, and the shared actionHolder. The init block subscribes to those actions and copies
 * their data into observable lists, which views read through the read-only access getters. dateId
 * selects the course info, pay bubbles and exercises, so it must be set before those loads. A
 * GiftBagStore message equal to the current course_id marks the course bought and fetches course
 * info again.
 */
package com.bokecc.live.course

import androidx.collection.ArrayMap
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.StringList
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.gift.stores.GiftBagStore
import com.bokecc.live.LiveListLoader
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.action.ActionTracker
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.ktx.ViewModelLazy
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.CourseLabelItem
import com.ixdatia.datasdk.model.CourseLabelResp
import com.ixdatia.datasdk.model.LiveCourseInfo
import com.ixdatia.datasdk.model.LiveCourseItemData
import com.ixdatia.datasdk.model.LiveCourseTag
import com.ixdatia.datasdk.model.LiveRollcall
import com.ixdatia.datasdk.model.PayBubbleData
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LiveCourseViewModel : RxViewModel() {

    /**
     * Resolved lazily through ViewModelLazy; only its messages stream is used here.
     */
    private val liveStore by ViewModelLazy(GiftBagStore::class.java)

    /**
     * Its payload is the Boolean buy flag passed to refreshCourseInfo.
     */
    val courseInfoAction = PagedResultTransformer<Boolean, LiveCourseInfo>()
    private val flowerReminderAction = LiveListLoader<Any, Any>()
    private val flowerShareAction = LiveListLoader<Any, Any>()
    private val tagsAction = PagedResultTransformer<Any, List<LiveCourseTag>>()
    private val payBubbleAction = PagedResultTransformer<Any, PayBubbleData>()
    /**
     * Its payload is the StringList built in reportViewTime, and the init block reads that list by
     * index.
     */
    private val rollcallAction = LiveListLoader<StringList, LiveRollcall>()
    private val actionHolder = ActionHolder()
    private val courseItems = MutableObservableList<LiveCourseItemData>()
    private val courseItemsView: ObservableList<LiveCourseItemData> = courseItems
    /**
     * Each subscription's Disposable is handed to autoDispose when the subscription starts.
     */
    private val courseIdStream = liveStore
            .messages
            .doOnSubscribe(::autoDispose)
    private val tagItems = MutableObservableList<LiveCourseTag>()
    /**
     * Tag lists keyed by sid, filled from tagsAction replies, so loadTags can restore an already
     * fetched sid without a request.
     */
    private val tagCache = ArrayMap<String, List<LiveCourseTag>>()
    private val tagItemsView: ObservableList<LiveCourseTag> = tagItems
    var courseInfo: LiveCourseInfo? = null
    private var source: String? = null
    private var referrer: String? = null
    private var vid: String? = null
    private var extraParams: Map<String, String> = emptyMap()
    /**
     * Index into courseItems of the selected lesson, written only by selectLabel.
     */
    var lastTagIndex = 0
        private set
    /**
     * Time of the last accepted selectTag call, used for its 3000 ms throttle.
     */
    private var lastToggleTime = 0L
    /**
     * -1 means no tag is selected; selectLabel resets it to this.
     */
    private var selectedTagIndex = -1
    private var dateId: String = "0"

    private val labelNames = MutableObservableList<String>()
    private val labelNamesView: ObservableList<String> = labelNames
    private val labelItems = MutableObservableList<CourseLabelItem>()
    private val labelItemsView: ObservableList<CourseLabelItem> = labelItems
    /**
     * Last exercise page received, taken from each reply's LoadResult; loadNextExercise asks for
     * the page after it.
     */
    private var exercisePage = 1
    /**
     * A new subscriber to eventStream first gets the latest LoadResult. hide() stops callers from
     * casting the stream back to a subject and pushing values.
     */
    private val eventSubject = BehaviorSubject.create<LoadResult>()
    val eventStream: Observable<LoadResult> = eventSubject.hide()

    private val exerciseAction = LiveListLoader<Any, CourseLabelResp>()
    /** What opened the page, kept for debugging. */
    var debugInfo: String? = null
    /** True until the course info has been shown once. */
    var firstLoad = true
    /** sid of the lesson being played. */
    private var currentSid: String? = null
    /** The exercise labels loaded so far. */
    val exercises: List<CourseLabelItem> get() = labelItems

    init {
        // Only results flagged isMultiAction change state.
        courseInfoAction.observe().filter { it.isMultiAction }
                .subscribe {
                    courseInfo = it.data
                    // If course_list is null, courseInfo is still replaced but courseItems keeps
                    // its old entries.
                    courseItems.reset(courseInfo?.course_list ?: return@subscribe)
                }
        tagsAction.observe().filter { it.isMultiAction }
                .subscribe {
                    val list = it.data
                    // A null or empty tag list leaves both the shown tags and the cache untouched.
                    if (list != null && list.isNotEmpty()) {
                        tagItems.reset(it.data)
                        // result is cast to String to key the cache, matching the sid payload set
                        // in loadTags.
                        tagCache[it.result as String] = it.data
                    }
                }
        courseIdStream.filter { it == courseInfo?.course_id }
                .subscribe {
                    // is_buy is set locally first, so reads made before the refetch returns
                    // already see the course as bought.
                    courseInfo?.is_buy = 1
                    refreshCourseInfo(true)
                }
        exerciseAction.observe()
                .subscribe {
                    // Every exercise result is forwarded to eventStream, even ones that leave the
                    // list unchanged.
                    val fromAction = LoadResult.fromAction(it.action, it.data?.list, labelItemsView)
                    eventSubject.onNext(fromAction)
                    if (it.isMultiAction) {
                        // A first page replaces the list, later pages append. loadExercise asks
                        // for page 1, which resets the list. loadNextExercise with exercisePage 1
                        // asks for page 2, which is appended, and exercisePage then becomes 2.
                        if (fromAction.isFirstPage) {
                            labelItems.reset(it.data?.list ?: emptyList())
                        } else {
                            labelItems.addAll(it.data?.list ?: emptyList())
                        }
                    }
                    // Runs for every result, not only multi ones, so the page counter follows the
                    // latest reply.
                    exercisePage = fromAction.page
                }
        rollcallAction.observe().filter { it.isMultiAction }
                .subscribe {
                    // A confirmed rollcall marks today's lesson and the matching course item as checked in
                    if ("1" == it.result?.values?.get(2)) {
                        val rollcall = it.data
                        if (rollcall?.rollcall == 1) {
                            val sid = it.result?.values?.get(0) ?: "0"
                            if (courseInfo?.today?.sid == sid) {
                                courseInfo!!.today?.rollcall = it.data!!.rollcall
                            }
                            courseInfo?.course_list?.find { item -> item.sid == sid }?.apply {
                                icon_state = 1
                                this.rollcall = 1
                            }
                        }
                    }
                    // Logs a failed rollcall: a confirm request ("1") came back not checked in
                    // while time is past finish_time.
                    val rollcall = it.data
                    if (rollcall != null
                            && "1" == it.result?.values?.get(2)
                            && rollcall.time > rollcall.finish_time
                            && rollcall.rollcall == 0) {
                        EventLog.sendEvent(HashMapReplaceNull<String, Any?>().apply {
                            put("event_id", "e_live_rollcall_fail")
                            put("uid", AccountUtils.getUserId())
                            put("sid", it.result?.values?.get(0))
                            put("confirm", it.result?.values?.get(2))
                            put("scene", it.result?.values?.get(3))
                            put("time", rollcall.time)
                            put("finish_time", rollcall.finish_time)
                        })
                    }
                }
    }

    fun getFlowerReminderActionAccess(): LiveListLoader<Any, Any> {
        return flowerReminderAction
    }

    fun getFlowerShareActionAccess(): LiveListLoader<Any, Any> {
        return flowerShareAction
    }

    fun getTagsActionAccess(): PagedResultTransformer<Any, List<LiveCourseTag>> {
        return tagsAction
    }

    fun getPayBubbleActionAccess(): PagedResultTransformer<Any, PayBubbleData> {
        return payBubbleAction
    }

    fun getRollcallActionAccess(): LiveListLoader<StringList, LiveRollcall> {
        return rollcallAction
    }

    fun getSelectedTagIndex(): Int {
        return selectedTagIndex
    }

    fun getTagItemsAccess(): ObservableList<LiveCourseTag> {
        return tagItemsView
    }

    fun getCourseItemsAccess(): ObservableList<LiveCourseItemData> {
        return courseItemsView
    }

    fun getLabelItemsAccess(): ObservableList<CourseLabelItem> {
        return labelItemsView
    }

    fun getExerciseActionAccess(): LiveListLoader<Any, CourseLabelResp> {
        return exerciseAction
    }

    fun setDateId(dateId: String) {
        this.dateId = dateId
    }

    fun getDateId(): String {
        return this.dateId
    }

    fun setSource(source: String?) {
        this.source = source
    }

    fun getSource(): String? {
        return this.source
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    fun setVid(vid: String?) {
        this.vid = vid
    }

    fun getVid(): String? {
        return this.vid
    }

    fun setExtraParams(params: Map<String, String>) {
        extraParams = params
    }

    /**
     * Builds the common tracking map. With source "home", vid null and dateId "12", it gives
     * event_id, p_source=home and p_dateid=12. p_salepage_group is added only when courseInfo has
     * a media_ab_id. extraParams go in last, so any of their keys override the fixed ones.
     */
    fun buildEventParams(eventId: String): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>("event_id" to eventId)
        if (!source.isNullOrEmpty()) {
            map["p_source"] = source!!
        }
        if (!vid.isNullOrEmpty()) {
            map["p_vid"] = vid!!
        }
        courseInfo?.run {
            media_ab_id?.let {
                map["p_salepage_group"] = it
            }
        }
        map["p_dateid"] = dateId
        map.putAll(extraParams)
        return map
    }

    /**
     * Returns false and changes nothing if called within 3000 ms of the last accepted toggle,
     * unless force is true. The items at the old and the new index are written back unchanged, so
     * the only effect on the list is whatever it does on a set. An out-of-range index is still
     * stored as selectedTagIndex but touches no item.
     */
    fun selectTag(index: Int, force: Boolean = false): Boolean {
        val curt = System.currentTimeMillis()
        if (!force && curt - lastToggleTime < 3000) {
            return false
        }
        tagItems.let {
            val size = it.size
            if (selectedTagIndex >= 0 && size > selectedTagIndex) {
                it[selectedTagIndex] = it[selectedTagIndex]
            }
            if (size > index && index >= 0) {
                it[index] = it[index]
            }
        }
        selectedTagIndex = index
        lastToggleTime = curt
        return true
    }

    /**
     * Works like selectTag on courseItems, without a throttle. It also clears the tag selection to
     * -1, because a new lesson's tags differ.
     */
    fun selectLabel(index: Int) {
        courseItems.let {
            val size = it.size
            if (lastTagIndex >= 0 && size > lastTagIndex) {
                val item = it[lastTagIndex]
                it[lastTagIndex] = item
            }
            if (size > index && index >= 0) {
                val item = it[index]
                it[index] = item
            }
        }
        lastTagIndex = index
        selectedTagIndex = -1
    }

    /** Makes sid the current lesson and loads its tags. */
    fun setCurrentSid(sid: String?) {
        currentSid = sid
        loadTags(sid)
    }

    /** Reloads the course info (fetched by dateId) after a bought course changed state. */
    fun refreshCourseStatus(courseId: String) {
        refreshCourseInfo(true)
    }

    /** Loads what the page shows besides the course: pay bubbles and exercises. */
    fun loadExtraData() {
        loadPayBubble()
        loadExercise(false)
    }

    /**
     * Uses the current dateId. The buy flag rides along as payload to courseInfoAction.
     */
    fun refreshCourseInfo(buy: Boolean = false) {
        ActionExecutor.create<Any, Any> {
            name = "refreshCourseInfo"
            source = ApiClient.getInstance().liveApi.fetchLiveCourseInfo(dateId)
            dispatcher = courseInfoAction::reduce
            holder = actionHolder
            payload = buy
        }.execute()
    }

    fun sendReminderFlower(id: String) {
        ActionExecutor.create<Any, Any> {
            name = "sendReminderFlower"
            source = ApiClient.getInstance().liveApi.liveCourseFlowerReminder(id)
            dispatcher = flowerReminderAction::reduce
            holder = actionHolder
        }.execute()
    }

    fun sendShareFlower(id: String) {
        ActionExecutor.create<Any, Any> {
            name = "sendShareFlower"
            source = ApiClient.getInstance().liveApi.liveCourseFlowerShare(id)
            dispatcher = flowerShareAction::reduce
            holder = actionHolder
        }.execute()
    }

    /**
     * A cache hit restores the list with no request. On a miss, the list is cleared first, so the
     * previous lesson's tags do not stay shown. A null or empty sid stops there.
     */
    fun loadTags(sid: String?) {
        if (tagCache.containsKey(sid)) {
            tagItems.reset(tagCache[sid]!!)
            return
        }
        tagItems.clear()
        if (sid.isNullOrEmpty()) return
        // Drops a pending tag request, so a slower reply for an earlier sid cannot overwrite this
        // one.
        actionHolder.findAction("refreshTags")?.dispose()
        ActionExecutor.create<Any, Any> {
            name = "refreshTags"
            source = ApiClient.getInstance().liveApi.fetchTags(sid)
            payload = sid
            dispatcher = tagsAction::reduce
            holder = actionHolder
        }.execute()
    }

    /**
     * Has no holder, and its dispatcher discards the reply, so nothing in this class sees the
     * result.
     */
    fun markTrialWatched(sid: String) {
        ActionExecutor.create<Any, Any> {
            name = "trialWatched"
            source = ApiClient.getInstance().liveApi.trialWatched(sid)
            dispatcher = { result -> }
        }.execute()
    }

    fun loadPayBubble() {
        ActionExecutor.create<Any, Any> {
            name = "refreshPayBubble"
            source = ApiClient.getInstance().liveApi.fetchPayBubbleList(dateId)
            dispatcher = payBubbleAction::reduce
            holder = actionHolder
        }.execute()
    }

    /**
     * The payload holds mediaId, second, confirm and sid in that order, as strings. The rollcall
     * handler in init reads it by index.
     */
    fun reportViewTime(mediaId: String, second: Int, sid: String, confirm: Int = 0) {
        ActionExecutor.create<Any, Any> {
            name = "liveReportViewTime"
            source = ApiClient.getInstance().liveApi.liveReportViewTime(mediaId, second, sid, confirm)
            dispatcher = rollcallAction::reduce
            holder = actionHolder
            payload = StringList(mediaId, second.toString(), confirm.toString(), sid)
        }.execute()
    }

    /**
     * Does nothing until courseInfo with a course_id has loaded, although the request itself uses
     * dateId. The page is reset to 1 before building the request.
     */
    fun loadExercise(noInteraction: Boolean) {
        courseInfo ?: return
        courseInfo?.course_id ?: return
        exercisePage = 1
        ActionExecutor.create<Any, Any> {
            name = "refreshExercise"
            dispatcher = exerciseAction::reduce
            holder = actionHolder
            payload = Wrapper<String?>(null, exercisePage, -1, noInteraction)
            source = ApiClient.getInstance().liveApi.courseExerciseList(dateId, exercisePage)
        }.execute()
    }

    /**
     * Does not check courseInfo and does not change exercisePage. The counter moves only when the
     * reply arrives, so two quick calls request the same page.
     */
    fun loadNextExercise() {
        ActionExecutor.create<Any, Any> {
            name = "nextExercise"
            dispatcher = exerciseAction::reduce
            holder = actionHolder
            payload = Wrapper<String?>(null, exercisePage + 1, -1)
            source = ApiClient.getInstance().liveApi.courseExerciseList(dateId, exercisePage + 1)
        }.execute()
    }
}
