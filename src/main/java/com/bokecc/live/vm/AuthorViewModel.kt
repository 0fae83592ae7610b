/*
 * Holds the live anchor's screen state: courses, open courses, course slides, title and cover, the
 * robot switch, and whether courseware is on. Each public load or set method builds an
 * ActionExecutor whose result goes to a LiveListLoader through its reduce. The subscriptions set
 * up in init turn those loader events into list resets and LoadResult emissions. Course and
 * open-course results go to resultStream, slide results go to stateStream, and the lists are
 * exposed read-only through the View properties. All actions share one ActionHolder, and selecting
 * a course id also starts or ends courseware on the server.
 */
package com.bokecc.live.vm

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.live.LiveListLoader
import com.bokecc.live.errorMessage
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.LiveAnchorCourse
import com.ixdatia.datasdk.model.LiveAnchorCouseResp
import com.ixdatia.datasdk.model.LiveCourseSlide
import com.ixdatia.datasdk.model.LiveCourseSlideWrapper
import com.ixdatia.datasdk.model.LiveOpenCourseModel
import com.ixdatia.datasdk.model.OpenCourseModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class AuthorViewModel : RxViewModel() {

    val courseListRequest = LiveListLoader<Any, LiveAnchorCouseResp>()
    val slideListRequest = LiveListLoader<Any, LiveCourseSlideWrapper>()

    /**
     * Both subjects are BehaviorSubjects, so a late subscriber to resultStream or stateStream
     * first receives the latest LoadResult.
     */
    private val resultSubject = BehaviorSubject.create<LoadResult>()
    private val stateSubject = BehaviorSubject.create<LoadResult>()
    val stateStream = stateSubject.hide()

    private val courseList = MutableObservableList<LiveAnchorCourse>()

    // 开放课程
    val openCourseRequest = LiveListLoader<Any, LiveOpenCourseModel>()
    val openCourseAddRequest = LiveListLoader<Any, Any>()
    val openCourseDelRequest = LiveListLoader<Any, Any>()

    private val openCourseList: MutableObservableList<OpenCourseModel> = MutableObservableList()

    private val slideList = MutableObservableList<LiveCourseSlide>()
    val slideListView: ObservableList<LiveCourseSlide> = slideList

    val titleRequest = LiveListLoader<Pair<String, Boolean>, Any>()
    val robotRequest = LiveListLoader<Boolean, Any>()
    private val actionTracker = ActionHolder()

    /**
     * It has no initial value, so selectedCourseId reads "" and the init observer gets nothing
     * until selectCourseId is called.
     */
    private val selectedCourseIdSubject = BehaviorSubject.create<String>()
    val selectedCourseIdStream = selectedCourseIdSubject.hide()

    val resultStream: Observable<LoadResult> get() = resultSubject.hide()
    val selectedCourseId: String get() = selectedCourseIdSubject.value ?: ""

    /**
     * Finds the slide whose id equals the selected course id; it is null when nothing is selected,
     * slides are not loaded, or no id matches.
     */
    val selectedSlidePics: List<String>?
        get() = slideList.firstOrNull { it.id == selectedCourseId }?.pics

    val courseListView: ObservableList<LiveAnchorCourse> get() = courseList

    val openCourseListView: ObservableList<OpenCourseModel> get() = openCourseList

    init {
        courseListRequest.observe().subscribe {
            // A null or empty course list keeps the previous courses instead of clearing them,
            // unlike the open course handler below; a LoadResult is emitted either way.
            it.data?.course?.takeIf { it.isNotEmpty() }?.let { courses -> courseList.reset(courses) }
            resultSubject.onNext(LoadResult.fromAction(it.action))
        }
        openCourseRequest.observe().subscribe {
            val data = it.data
            // A missing or empty list clears openCourseList, so earlier entries do not stay; the
            // same list is passed on to LoadResult.
            if (data != null && data.list != null && data.list!!.isNotEmpty()) {
                openCourseList.reset(data.list!!)
            } else {
                openCourseList.clear()
            }
            resultSubject.onNext(LoadResult.fromAction(it.action, data?.list))
        }
        // Events with isSingleAction are dropped; only isMultiAction events reload the open course
        // list, and every remaining event shows a toast from errorMessage().
        openCourseDelRequest.observe().filter { !it.isSingleAction }.subscribe {
            if (it.isMultiAction) {
                loadOpenCourseList()
            }
            ToastUtil.getInstance().showToast5(it.errorMessage())
        }

        slideListRequest.observe().subscribe {
            val data = it.data
            // Slides are replaced only when isMultiAction is set and data is present, with a null
            // list resetting to empty; stateStream still receives every event.
            if (it.isMultiAction && data != null) {
                slideList.reset(data.list ?: emptyList())
            }
            stateSubject.onNext(LoadResult.fromAction(it.action, data?.list))
        }

        robotRequest.observe().filter { it.isMultiAction }.subscribe {
            robotEnabled = it.result!!
        }

        // Each selection calls the server: a non-empty id starts courseware and "" ends it, e.g.
        // selectCourseId("12") leads to courseWareStart and selectCourseId("") to courseWareEnd.
        observe(selectedCourseIdSubject) {
            setCourseWareEnabled(hasSelectedCourse())
        }
    }

    /**
     * Only robotRequest results write this; in Kotlin this false initializer runs after the init
     * block, in declaration order.
     */
    var robotEnabled = false
        private set

    fun selectCourseId(s: String) {
        selectedCourseIdSubject.onNext(s)
    }

    fun hasSelectedCourse() = selectedCourseId.isNotEmpty()

    fun loadCourseList() {
        ActionExecutor.create<Any, Any> {
            name = "loadCourseList"
            source = ApiClient.getInstance().liveApi.courseList()
            dispatcher = courseListRequest::reduce
            holder = actionTracker
        }.execute()
    }


    fun loadOpenCourseList() {
        ActionExecutor.create<Any, Any> {
            name = "loadOpenCourseList"
            source = ApiClient.getInstance().liveApi.openCourseList()
            dispatcher = openCourseRequest::reduce
            holder = actionTracker
        }.execute()
    }

    fun createOpenCourse(roomId: String, courseId: Long) {
        ActionExecutor.create<Any, Any> {
            name = "liveOpenCourseAdd"
            source = ApiClient.getInstance().liveApi.openCourseAdd(roomId, courseId)
            dispatcher = openCourseAddRequest::reduce
            holder = actionTracker
        }.execute()
    }

    fun deleteOpenCourse(roomId: String) {
        ActionExecutor.create<Any, Any> {
            name = "liveOpenCourseDel"
            source = ApiClient.getInstance().liveApi.openCourseDel(roomId)
            dispatcher = openCourseDelRequest::reduce
            holder = actionTracker
        }.execute()
    }

    fun setTitle2(s: String, pub_auth: String, file: File?, keyFrame: Boolean = false) {
        // The cover is sent only when the file exists on disk; a null or missing file falls back
        // to setTitle with just the title and pub_auth.
        val bgPicPart: MultipartBody.Part? = if (file?.exists() == true) {
            val requestBody = RequestBody.create(null, file)
            // Builds the form part "bgpic" with the file's own name and no media type.
            MultipartBody.Part.createFormData("bgpic", file.name, requestBody)
        } else {
            null
        }
        val request = if (bgPicPart == null)
            ApiClient.getInstance().liveApi.setTitle(s, pub_auth)
        else
            ApiClient.getInstance().liveApi.setTitleAndCover(s, pub_auth, bgPicPart)

        ActionExecutor.create<Any, Any> {
            name = "setTitleAndCover"
            payload = file?.absolutePath to keyFrame
            source = request
            dispatcher = titleRequest::reduce
            holder = actionTracker
        }.execute()
    }

    fun setCourseSlideList() {
        ActionExecutor.create<Any, Any> {
            name = "loadCourseSlideList"
            source = ApiClient.getInstance().liveApi.listCourseSlide()
            dispatcher = slideListRequest::reduce
            holder = actionTracker
        }.execute()
    }

    private fun setCourseWareEnabled(enable: Boolean) {
        val request = if (enable) {
            ApiClient.getInstance().liveApi.courseWareStart()
        } else {
            ApiClient.getInstance().liveApi.courseWareEnd()
        }
        executeInVM(ActionExecutor.create<Any, Any> {
            name = "setCourseWareEnable"
            source = request
            // The dispatcher is empty, so the outcome of courseware start or end reaches no stream
            // or list.
            dispatcher = { }
            holder = actionTracker
        })
    }

    fun setCourseRobotEnable2(v: Boolean) {
        executeInVM(ActionExecutor.create<Any, Any> {
            name = "setCourseRobotEnable"
            payload = v
            // The server receives 1 for enabled and 0 for disabled, while the payload keeps the
            // Boolean.
            source = ApiClient.getInstance().liveApi.setCourseRobotEnable(if (v) 1 else 0)
            dispatcher = robotRequest::reduce
            holder = actionTracker
        })
    }
}
