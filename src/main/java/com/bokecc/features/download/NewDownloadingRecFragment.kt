/*
 * Shows a list of download records from the fragment's view model in a RecyclerView, supports an
 * edit mode with select-all and delete, plays previews through a delegate, and reports item
 * exposures for logging. onCreate reads the arguments, and onCreateView then binds the buttons,
 * sets up exposure tracking, builds the DownloadRecDelegate and adapter, and subscribes to the
 * view model's streams. Downloads are loaded right away when storage permission is held, and only
 * after it is granted otherwise. The view model's item list is the single source for the adapter,
 * the delegate, the empty-state logic and the exposure data. The exposureReady flag links the send
 * guard, which sets it, to lazyLoad, which consumes it.
 */
package com.bokecc.features.download

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.log.ActionLogger
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AppUtils
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.event.EventDancePlayFinish
import com.bokecc.dance.models.rxbusevent.StopMusicEvent
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.features.download.data.DownloadRecUIData
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.listener.ExposureListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

class NewDownloadingRecFragment : BaseFragment() {
    /**
     * Stays -1 until onCreate reads the arguments; it is passed to the delegate and to
     * loadDownloads, and scrollToPlayVid only acts when it is 0.
     */
    private var downloadType: Int = -1
    private lateinit var downloadDelegate: DownloadRecDelegate
    private var progressDialog: ProgressDialog? = null
    private lateinit var activityVM: NewDownloadActivityVM
    private lateinit var adapter: ReactiveAdapter<DownloadRecUIData>
    private var moduleCode = ""
    private var moduleName = ""
    private var vid = ""
    /**
     * Set by the exposure send guard and cleared by reportPendingExposure after a deferred
     * refresh.
     */
    private var exposureReady = false
    /**
     * Holds subscriptions tied to the current view; it is cleared in onDestroyView.
     */
    private val viewDisposables = CompositeDisposable()

    /**
     * Created on first access and scoped to this fragment, so it survives configuration changes
     * together with the fragment.
     */
    private val viewModelLazy: NewRecDownloadVM by lazy {
        ViewModelProviders.of(this).get(NewRecDownloadVM::class.java)
    }

    private val viewModel: NewRecDownloadVM get() = viewModelLazy

    /**
     * Set once at the end of onCreateView and never reset in the code shown here.
     */
    private var viewCreated = false

    private val tag = "NewDownloadingTabFragment"

    fun isViewCreated() = viewCreated

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments every field keeps its default; a missing "type" reads as 0 because
        // Bundle.getInt defaults to 0.
        arguments?.run {
            moduleName = getString("f_module", "")
            vid = getString("vid", "")
            downloadType = getInt("type")
            // The module name is mapped to a code: an empty name gives "1", M068 gives "2", M033
            // gives "3" and M055 gives "4". Any other name leaves moduleCode as "".
            if (TextUtils.isEmpty(moduleName))
                moduleCode = "1"
            else if (TextUtils.equals("M068", moduleName))
                moduleCode = "2"
            else if (TextUtils.equals("M033", moduleName))
                moduleCode = "3"
            else if (TextUtils.equals("M055", moduleName))
                moduleCode = "4"
        }
    }

    private fun bindClickListeners(view: View) {
        view.findViewById<TextView>(R.id.tv_all_select).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles selection of every item based on the view model's current all-selected
                // state.
                if (viewModel.isAllSelected()) {
                    viewModel.setAllSelected(false)
                } else {
                    viewModel.setAllSelected(true)
                }
            }
        })

        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Deletion needs at least one selected item; with zero selected, only a toast is
                // shown.
                if (viewModel.getSelectedCount() > 0) {
                    showDeleteConfirm()
                } else {
                    ToastUtil.getInstance().showToast4("请选择要删除的下载任务", Toast.LENGTH_SHORT)
                }
            }
        })

        view.findViewById<TextView>(R.id.tv_down_look).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (hostActivity ?: return).apply {
                    finish()
                    EventBus.getDefault().post(EventDancePlayFinish())
                    IntentUtils.openMainTab(this, 2)
                    StatUtils.countEvent(this, "EVENT_A_DOWNLOAD_LOOK")
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the view is not attached here; the fragment manager attaches
        // the returned view.
        val response = inflater.inflate(R.layout.fragment_new_download2, null)
        bindClickListeners(response)

        // Must run before the adapter is set, because it registers rv_list; its data callback
        // reads the view model's items only when an exposure is computed.
        initExposure(response)

        // The view model is scoped to the activity, so it is shared with the host's other
        // fragments; its disposables are handed to the delegate. The host must be a
        // FragmentActivity.
        activityVM = ViewModelProvider(hostActivity as FragmentActivity)
            .get(NewDownloadActivityVM::class.java)

        val sharedPool = DownloadRecDelegate.sharedLock
        val activeTasks = viewModel.getItems()
        val taskPool = activityVM.disposables
        val filterType = downloadType
        // The delegate receives the same live item list that is observed below, so adapter rows
        // and empty-state checks always agree.
        downloadDelegate = DownloadRecDelegate(activeTasks, moduleName, taskPool, filterType)
        downloadDelegate.listener = object : DownloadRecDelegate.PlayListener {
            // Item taps and music taps both go to setItemSelected, told apart by the true/false
            // flag.
            override fun onItemSelect(i: Int) {
                viewModel.setItemSelected(true, i)
            }

            override fun onMusicSelect(i: Int) {
                viewModel.setItemSelected(false, i)
            }
        }
        adapter = ReactiveAdapter(downloadDelegate, this)
        response.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        // Disables default item animations, so rows are rebound in place when selection or
        // playback state changes.
        response.findViewById<RecyclerView>(R.id.rv_list).itemAnimator = null

        // The empty/loading view is hidden until the first item emission decides its state.
        response.findViewById<EmptyLoadingView>(R.id.empty_loading_view).setViewState(View.GONE)

        // On each list change an empty list shows state 2 and hides the host's tvfinish button
        // while visible. A non-empty list shows state 1 and shows the button unless every item is
        // selected. Nothing happens while the fragment is detached.
        viewDisposables.add(viewModel.getItems().observe().subscribe {
            val host = hostActivity
            if (host != null) {
                if (viewModel.getItems().isEmpty()) {
                    response.findViewById<EmptyLoadingView>(R.id.empty_loading_view).setViewState(2)
                    val isVisible = userVisibleHint
                    if (isVisible) host.findViewById<TextView>(R.id.tvfinish).visibility = View.GONE
                } else {
                    response.findViewById<EmptyLoadingView>(R.id.empty_loading_view).setViewState(1)
                    if (!isAllSelected() && userVisibleHint) {
                        host.findViewById<TextView>(R.id.tvfinish).visibility = View.VISIBLE
                    }
                }
            }
        })

        // Runs after a change such as a completed deletion: it clears the selection, leaves edit
        // mode and dismisses the dialog from showDeleteConfirm. It requires the host to be a
        // MyDownloadListActivity, or the cast throws.
        viewDisposables.add(viewModel.getChangeObservable().subscribe {
            viewModel.setAllSelected(false)
            setEditMode(false)
            progressDialog?.dismiss()
            hostActivity?.let { host ->
                (host as MyDownloadListActivity).showDeleteStatus(false)
            }
        })

        viewDisposables.add(viewModel.getSelectedCountObservable().subscribe { updateDeleteTxt(it) })
        viewDisposables.add(viewModel.getReloadObservable().subscribe { activityVM.refresh() })
        viewDisposables.add(viewModel.getRecLoadedObservable().subscribe { scrollToPlayVid() })
        // Each load of recommendation data adds the footer at most once and schedules an exposure
        // report.
        viewDisposables.add(viewModel.getRecDataObservable().subscribe {
            addFooterIfNeeded()
            scheduleExposureReport()
        })

        // App state 1 stops preview playback; the subscription is disposed automatically with this
        // fragment's lifecycle.
        AppComponents.activity
            .observeAppState()
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe { state ->
                if (state == 1) {
                    downloadDelegate.stopPlayback()
                }
            }

        // Declared before the subscription, so the lambda can dispose its own subscription once
        // permission is granted.
        var permissionDisposable: Disposable? = null

        if (!AppComponents.permission.hasStoragePermissions()) {
            // The subscription is made before requestPermissions, so the result is not missed;
            // SuccessFilter drops results that do not cover all storage permissions.
            permissionDisposable = AppComponents.permission
                .observeResults()
                .filter(SuccessFilter)
                .`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe { result: PermissionComponent.PermissionResult ->
                if (result.isGranted()) {
                    viewModel.loadDownloads(downloadType)
                    AutoDisposeUtils.dispose(permissionDisposable)
                } else if (result.isDenied()) {
                    ToastUtil.getInstance().showToast5("请在手机设置中，允许舞乐访问您的存储权限。")
                    val activity = activity ?: return@subscribe
                    activity.finish()
                }
            }
            // Throws if the fragment is not attached to an activity at this point.
            AppComponents.permission.requestPermissions(activity!!, *PermissionComponent.storagePermissions)
        } else {
            viewModel.loadDownloads(downloadType)
        }

        // Any StopMusicEvent posted on the bus stops the delegate's playback.
        RxBus.getBusLazy()
            .toFlowable(StopMusicEvent::class.java)
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe { _ ->
                downloadDelegate.stopPlayback()
            }

        viewCreated = true
        return response
    }

    private fun addFooterIfNeeded() {
        // The guard stops a second footer from being added on each later recommendation emission.
        if (adapter.getFooterCount() > 0) return
        adapter.addFooter(0, DownloadRecFooterDelegate(0))
    }

    private fun scrollToPlayVid() {
        // Only acts for type 0 with a non-empty vid. The loop keeps the last matching index, so
        // vids [a, b, a] with vid a scroll to 2, and no match scrolls to 0.
        if (downloadType == 0 && !TextUtils.isEmpty(vid)) {
            var fingerPoint = 0
            viewModel.getItems().forEachIndexed { index, item ->
                if (TextUtils.equals(vid, item.vid)) fingerPoint = index
            }
            // Posted, so the scroll runs after the RecyclerView has laid out the updated items.
            requireView().findViewById<RecyclerView>(R.id.rv_list).post {
                val layoutManager = requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    layoutManager.scrollToPositionWithOffset(fingerPoint, 0)
                }
            }
        }
    }

    /**
     * For example, 3 selected out of 5 selectable sets the delete label to 3 and shows the
     * select-all label. 5 of 5, or 0 of 0, shows the cancel label instead.
     */
    private fun updateDeleteTxt(selected: Int) {
        val totalCount = viewModel.getSelectableCount()
        requireView().findViewById<TextView>(R.id.tv_delete).text = "删除（$selected）"
        if (selected < totalCount) {
            requireView().findViewById<TextView>(R.id.tv_all_select).text = "全选"
        } else {
            requireView().findViewById<TextView>(R.id.tv_all_select).text = "取消全选"
        }
    }

    /**
     * Relies on onCreateView having already initialised the delegate.
     */
    fun isAllSelected(): Boolean {
        return downloadDelegate.isAllSelected()
    }

    /**
     * Entering edit mode clears the selection and shows the bottom and delete bars. Leaving it
     * hides them and redraws all rows. tv_down_look is hidden in both cases.
     */
    fun setEditMode(edit: Boolean) {
        if (activity == null) return
        downloadDelegate.setEditMode(edit)
        if (edit) {
            viewModel.setAllSelected(false)
            requireView().findViewById<TextView>(R.id.tv_down_look).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_delete).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_delete).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_down_look).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    private fun showDeleteConfirm() {
        DialogFactory.createGeneralDialog(
            activity,
            DialogInterface.OnClickListener { _, _ ->
                progressDialog = ProgressDialog(activity)
                progressDialog?.setMessage("正在删除请稍候…")
                progressDialog?.show()
                viewModel.deleteSelected()
            },
            null,
            "提示",
            "确定要删除这些视频吗(删除后无法恢复)？",
            "确定",
            "取消"
        )
    }

    override fun onPause() {
        super.onPause()
        // The player is released only when the activity is finishing, not on an ordinary pause.
        if (activity?.isFinishing == true) {
            downloadDelegate.release()
        }
    }

    override fun onStop() {
        super.onStop()
        // Playback stops only when the app has gone to the background while the screen is still
        // on.
        if (!AppUtils.isAppInForeground()) {
            if (ScreenUtils2.isScreenOn2()) {
                downloadDelegate.stopPlayback()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose leaves the container reusable if onCreateView runs again on
        // the same instance.
        viewDisposables.clear()
        // scanController may be null, in which case no disconnect happens.
        downloadDelegate.scanController?.disconnect()
    }

    companion object Factory {
        /**
         * The argument keys must match those read in onCreate; null moduleName or vid fall back to
         * "" there.
         */
        fun newInstance(moduleName: String?, type: Int, vid: String?): NewDownloadingRecFragment {
            return NewDownloadingRecFragment().also {
                it.arguments = Bundle().apply {
                    putString("f_module", moduleName)
                    putInt("type", type)
                    putString("vid", vid)
                }
            }
        }
    }

    override fun lazyLoad() {
        // A report deferred by the send guard is flushed when the fragment is lazily loaded.
        reportPendingExposure()
    }

    private fun initExposure(view: View) {
        // This reference is shared by the exposure listener and ModuleParamSetter. It holds M022
        // normally, and M071 only while position 10006 is being exposed, so parameters applied
        // during that exposeList call carry M071.
        val currentModule = Ref.ObjectRef<String>()
        currentModule.element = "M022"
        this.exposureHelper = ExposureManager().also { helper ->
            helper.putParam("c_page", "P015")
                .putParam("f_module", moduleName)
                .putParam("refreshno", "1")
            helper.addPosition(10006)
            helper.setListener(object : ExposureListener {
                override fun onExposed(position: Int, videoInfos: MutableList<ExposureItem>) {
                    Log.d("D_TAG", "videoInfos = ${videoInfos.size}")
                    when (position) {
                        10006 -> {
                            currentModule.element = "M071"
                            exposureHelper?.exposeList(position, videoInfos)
                        }
                    }
                    currentModule.element = "M022"
                }
            })
            helper.setParamsListener(ModuleParamSetter(currentModule))
            helper.setVideoSendListener(object : ExposureManager.VideoSendListener {
                override fun onVideoSend(item: ExposureItem) {
                    // Individual video events always use module code M022, whatever currentModule
                    // holds.
                    ActionLogger.LogSender.send(ActionLogger.TrackEventBuilder().fModule(moduleName)
                        .pageCode("P015").moduleCode("M022")
                        .refreshNo("1")
                        .vid(item.vid).showRank(item.showRank)
                        .position(item.position)
                        .page(item.page).uid(item.uid))
                }
            })
            helper.setSendGuard(object : ExposureManager.SendGuard {
                override fun canSend(): Boolean {
                    // Sending is allowed only while the fragment is not visible to the user, and
                    // the same value is stored so that lazyLoad later triggers a refresh.
                    exposureReady = !userVisibleHint
                    return exposureReady
                }
            })
            helper.register(view.findViewById(R.id.rv_list), object : ExposureAdapter {
                override fun getDataList(): MutableList<ExposureItem> {
                    // An unchecked cast: the view model's items must be ExposureItem instances
                    // when the exposure manager reads them.
                    return viewModel.getItems() as MutableList<ExposureItem>
                }

                override fun refreshHeader(): Int {
                    // The list has no header rows, so item positions map directly to adapter
                    // positions.
                    return 0
                }
            })
        }
    }

    private fun reportPendingExposure() {
        view?.findViewById<RecyclerView>(R.id.rv_list)?.apply {
            // Runs only when the view exists and a report is pending; resetting the flag stops
            // repeated lazyLoad calls from refreshing again.
            if (exposureReady) {
                exposureHelper?.refreshDisplay()
                exposureReady = false
            }
        }
    }

    private fun scheduleExposureReport() {
        // Reports only while the fragment is resumed and visible to the user.
        if (!isResumed || !userVisibleHint) return
        // Reports when the list is empty or its first item carries a download or a recVideo, after
        // a 200 ms delay so the rows have been laid out.
        if (viewModel.getItems().isEmpty() || viewModel.getItems()[0].download != null
            || viewModel.getItems()[0].recVideo != null
        ) {
            view?.findViewById<RecyclerView>(R.id.rv_list)?.postDelayed({
                exposureHelper?.reportVisible()
            }, 200)
        }
    }
}
