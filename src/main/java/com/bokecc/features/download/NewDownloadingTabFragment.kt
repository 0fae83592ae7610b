/*
 * Shows one tab of the download list in a RecyclerView fed by NewTabDownloadVM, where the user can
 * select and delete tasks, play rows through DownloadAdapter, and have viewed rows reported.
 * onCreateView wires everything together: it builds the adapter, adds a bluetooth header for type
 * 1 under certain experiments, subscribes to the view model's item, removal, selection-count,
 * state and reset streams, and loads tasks once storage permission is present. Subscriptions tied
 * to the view go into viewDisposables, which onDestroyView clears and where it also unregisters
 * the bluetooth receiver. Type 0 uses ExposureManager video exposure and scrolls to a target vid;
 * other types report mp3 exposure and follow the shared player state.
 */
package com.bokecc.features.download

import android.app.ProgressDialog
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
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
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AppUtils
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.experiment.ExperimentConfigStore
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.event.EventDancePlayFinish
import com.bokecc.dance.models.rxbusevent.StopMusicEvent
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.features.download.data.DownloadUIData
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.RecyclerExposureHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Reads f_module, vid and type from arguments in onCreate; without arguments fModule and targetVid
 * stay empty and type stays -1.
 */
class NewDownloadingTabFragment : BaseFragment() {

    companion object {
        /**
         * Packs the three values under the keys onCreate reads back; type is always stored, so
         * onCreate gets it rather than the bundle default of 0.
         */
        fun newInstance(
            fModule: String?,
            type: Int,
            vid: String?
        ): NewDownloadingTabFragment {
            return NewDownloadingTabFragment().apply {
                val b = Bundle()
                b.putString("f_module", fModule)
                b.putInt("type", type)
                b.putString("vid", vid)
                arguments = b
            }
        }
    }

    private val tag = "NewDownloadingTabFragment"

    /**
     * Set true only at the end of onCreateView; the private setter lets outside code read it
     * without changing it.
     */
    var isViewCreated = false
        private set

    private var fModule: String = ""

    /**
     * For type 0, the list scrolls to the row with this vid after each reset.
     */
    private var targetVid = ""

    /**
     * Sent as p_source in mp3 exposure events; derived from fModule in onCreate and left empty
     * when fModule matches none of the listed codes.
     */
    private var pageSource: String = ""

    /**
     * Type 0 takes the video-exposure and scroll path; any non-zero type takes the mp3-exposure
     * and shared-player path, and type 1 adds the playlist and header.
     */
    private var type: Int = -1

    /**
     * Scoped to this fragment, so each tab keeps its own item list and selection state.
     */
    private val viewModel: NewTabDownloadVM by lazy {
        ViewModelProviders.of(this)[NewTabDownloadVM::class.java]
    }

    private lateinit var downloadDelegate: DownloadAdapter

    private lateinit var adapter: ReactiveAdapter<DownloadUIData>

    /**
     * Owned by the host activity and shared by its tabs; its disposables object is handed to
     * DownloadAdapter and serves as playlist and player-state source.
     */
    private lateinit var activityVM: NewDownloadActivityVM

    /**
     * Shown when deletion starts and dismissed when the view model signals removal.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * A PublishSubject, so the header holder only sees bluetooth states emitted after it
     * subscribes.
     */
    private val bluetoothStateSubject = io.reactivex.subjects.PublishSubject.create<Int>()

    private var bluetoothReceiver: BroadcastReceiver? = null

    /**
     * Set in onPause so onResume refreshes position 0 only when returning, not on the first
     * resume.
     */
    private var wasPaused = false

    /**
     * Marks that an exposure report was held back while the tab was hidden; flushPendingExposure
     * sends it and clears the flag.
     */
    private var pendingExposure = false

    /**
     * Four A/B flags read in onCreate; combined with type == 1 they decide whether the bluetooth
     * header and the notice text appear.
     */
    private var bluetoothExperiment = false

    private var downloadExperiment = false

    private var noticeExperiment = false

    private var pushExperiment = false

    /**
     * Non-null only when the header was added, which shifts adapter positions by one.
     */
    private var headerHolder: DownloadingMusicTopAdapter? = null

    /**
     * Finds visible positions for mp3 exposure; separate from exposureHelper, which serves the
     * type 0 video path.
     */
    private val exposureManager = RecyclerExposureHelper()

    /**
     * Cleared in onDestroyView so a recreated view does not keep callbacks bound to the old one.
     */
    private val viewDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing string becomes empty, so the later TextUtils checks and parameter maps do
            // not receive null.
            fModule = arguments!!.getString("f_module") ?: ""
            targetVid = arguments!!.getString("vid") ?: ""
            type = arguments!!.getInt("type")
            // Example: no fModule gives "1", "M068" gives "2", "M033" gives "3", "M055" gives "4";
            // any other code keeps the empty default.
            if(TextUtils.isEmpty(fModule)){
                pageSource = "1"
            }else if(TextUtils.equals("M068",fModule)){

                pageSource = "2"
            }else if(TextUtils.equals("M033",fModule)){

                pageSource = "3"
            }else if(TextUtils.equals("M055",fModule)){

                pageSource = "4"
            }
        }
        // Read once per fragment instance, so a later config change only applies to a newly
        // created fragment.
        bluetoothExperiment = ABParamManager.isDownpageHideSendNew1()
        downloadExperiment = ABParamManager.isDownpageHideSendOld1()
        noticeExperiment = ABParamManager.isDownpageHideSendNew2()
        pushExperiment = ABParamManager.isDownpageHideSendOld2()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds adapter position 0 half a second after a return; that is the header row when
        // present, otherwise the first item.
        if (wasPaused) {
            val allSelectView = view?.findViewById<TextView>(R.id.tv_all_select)
            allSelectView?.postDelayed({
                adapter?.notifyItemChanged(0)
            }, 500)
        }
    }

    private fun bindClickListeners(view: View) {
        view.findViewById<TextView>(R.id.tv_all_select)
            .setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it);
                // Flips between selecting every item and none, based on the view model's current
                // state.
                if (viewModel.isAllSelected()) {
                    viewModel.selectAll(false)
                } else {
                    viewModel.selectAll(true)
                }
            }
        view.findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it);
                // Confirmation is asked only when at least one item is selected; with none, a
                // toast asks the user to choose tasks.
                if (viewModel.getSelectedCount() > 0) {
                    showDeleteDialog()
                } else {
                    ToastUtil.getInstance().showToast4("请选择要删除的下载任务", Toast.LENGTH_SHORT)
                }
            }
        view.findViewById<TextView>(R.id.tv_down_look)
            .setOnClickListener {
                SensorsDataAutoTrackHelper.trackViewOnClick(it);
                // Closes the download screen, posts EventDancePlayFinish, opens main tab 2 and
                // counts a stat event; nothing runs when the host activity is gone.
                hostActivity?.let { host ->
                    host.finish()
                    EventBus.getDefault().post(EventDancePlayFinish())
                    IntentUtils.openMainTab(host,2)
                    StatUtils.countEvent(host,"EVENT_A_DOWNLOAD_LOOK")
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, containter: ViewGroup?, savedInstanceStateBundle: Bundle?): View? {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        var rootView = inflater.inflate(R.layout.fragment_new_download2, null)

        bindClickListeners(rootView)
        // Runs before the adapter exists; it only attaches listeners and registrations that read
        // the items later.
        setupRecyclerExposure(rootView)

        // Uses the activity as owner, so every tab gets the same NewDownloadActivityVM instance.
        activityVM = ViewModelProvider(hostActivity as FragmentActivity).get(NewDownloadActivityVM::class.java)

        downloadDelegate = DownloadAdapter(viewModel.items, fModule, activityVM.disposables, type)
        // Play and stop events from a row mark or unmark that position in the view model, keeping
        // playback state with the item data.
        downloadDelegate.callback = object : DownloadAdapter.PlayCallback {
            override fun onItemPlay(position: Int) {
                viewModel.toggleItemSelected(true, position)
            }

            override fun onItemStop(position: Int) {
                viewModel.toggleItemSelected(false, position)
            }
        }
        adapter = ReactiveAdapter(downloadDelegate, this)

        // The header and the bluetooth receiver are created only for type 1 under either of the
        // first two experiments; the receiver is unregistered in onDestroyView.
        if (type == 1 && (bluetoothExperiment || downloadExperiment)) {
            headerHolder = DownloadingMusicTopAdapter(bluetoothStateSubject)
            adapter.addHeader(0, headerHolder!!)
            registerBluetoothReceiver()
        }

        // The notice is shown only for type 1 under any of the four experiments and when the
        // config's download_notice has a non-empty title; every other case hides it.
        if (type == 1 && (bluetoothExperiment || downloadExperiment || noticeExperiment || pushExperiment)) {
            val config = ExperimentConfigStore.getConfig()
            val title = config?.download_notice?.title
            if (config?.download_notice != null && !TextUtils.isEmpty(title)) {
                rootView.findViewById<TextView>(R.id.tv_tip_hide_send).visibility =
                    View.VISIBLE
                rootView.findViewById<TextView>(R.id.tv_tip_hide_send).text =
                    ExperimentConfigStore.getConfig()?.download_notice?.title
            } else {
                rootView.findViewById<TextView>(R.id.tv_tip_hide_send).visibility = View.GONE
            }
        } else {
            rootView.findViewById<TextView>(R.id.tv_tip_hide_send).visibility = View.GONE
        }

        rootView.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        // With no item animator, notifyItemChanged rebinds rows without change animations.
        rootView.findViewById<RecyclerView>(R.id.rv_list).itemAnimator = null
        // Stays hidden until the first item emission sets state 2 for an empty list or 1 for a
        // non-empty one.
        rootView.findViewById<EmptyLoadingView>(R.id.empty_loading_view).setViewState(View.GONE)
        viewModel.items
            .observe()
            .subscribe {
                // Skips the update when detached; the activity's tvfinish view is changed only
                // while this tab's userVisibleHint is true.
                val activity = hostActivity ?: return@subscribe
                if (viewModel.items.isEmpty()) {
                    rootView.findViewById<EmptyLoadingView>(R.id.empty_loading_view)
                        .setViewState(2)
                    if (userVisibleHint) {
                        activity.findViewById<TextView>(R.id.tvfinish).visibility = View.GONE
                    }
                } else {
                    rootView.findViewById<EmptyLoadingView>(R.id.empty_loading_view)
                        .setViewState(1)
                    // isAllSelected returns DownloadAdapter.selectMode, so tvfinish is shown only
                    // when the adapter is not in select mode.
                    if (!isAllSelected()) {
                        if (userVisibleHint) {
                            val tv = activity.findViewById<TextView>(R.id.tvfinish)
                            tv.text
                            tv.visibility = View.VISIBLE
                        }
                    }
                }
            }.also { viewDisposables.add(it) }

        // After deletion, clears the selection, leaves select mode, dismisses the progress dialog
        // and asks the host to hide its delete status; the cast requires the host to be
        // MyDownloadListActivity.
        viewModel.getRemoveObservable().subscribe {
            viewModel.selectAll(false)
            setSelectMode(false)
            progressDialog?.dismiss()
            hostActivity?.let { (it as MyDownloadListActivity).showDeleteStatus(false) }

        }.also { viewDisposables.add(it) }

        // Keeps the delete count and the select-all label in step with every selection change.
        viewModel.getSelectedCountObservable().subscribe { count ->
            updateDeleteLabels(count)
        }.also { viewDisposables.add(it) }

        // Any state change in this tab triggers a refresh of the shared activity model.
        viewModel.getStateObservable().subscribe {
            activityVM.refresh()
        }.also { viewDisposables.add(it) }

        // After a reset, exposure is reported for the new rows, and for type 0 the list scrolls to
        // targetVid.
        viewModel.getResetObservable().subscribe {
            reportExposureIfVisible()
            scrollToTargetVid()
        }.also { viewDisposables.add(it) }

        // A call-state value of 1 stops playback in the adapter; this subscription is disposed
        // with the fragment lifecycle, not with viewDisposables.
        AppComponents.phone.observeCallState()
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe { event ->
                if (event != null && event == 1) {
                    downloadDelegate!!.resetMusic()
                }
            }

        val permission = AppComponents.permission

        // Tasks load only once storage permission exists. The watcher waits for a result covering
        // all storage permissions: a grant loads tasks and disposes the watcher, a denial shows a
        // toast and finishes the activity.
        if (!permission.hasStoragePermissions()) {
            // Declared before assignment so the subscribe lambda can dispose its own subscription.
            var watcher: Disposable? = null
            watcher = AppComponents.permission.observeResults()
                .filter { it.hasAllStorage() }
                .`as`(AutoDisposeUtils.autoDispose(this))
                .subscribe { p ->
                    if (p.isGranted()) {
                        viewModel.loadTasks(type)
                        AutoDisposeUtils.dispose(watcher)
                    } else if (p.isDenied()) {
                        ToastUtil.getInstance().showToast4("请在手机设置中，允许乐舞访问您的存储权限。", Toast.LENGTH_SHORT)
                        activity?.finish()
                    }
                }

            permission.requestPermissions(
                activity!!,
                *PermissionComponent.storagePermissions
            )
        } else {
            viewModel.loadTasks(type)
        }

        // A StopMusicEvent on the app-wide bus stops playback in this tab's adapter.
        RxBus.getBusLazy().toFlowable(StopMusicEvent::class.java)
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe {
                downloadDelegate!!.resetMusic()
            }

        // Only non-zero types take part in shared playback; for type 1 this list becomes the
        // playlist, and repeat-single follows the auto-play-next preference.
        if (type != 0) {
            if (type == 1) {
                activityVM.disposables.setPlaylist(viewModel.items)
                activityVM.disposables.setRepeatSingle(AppPrefs.isAutoPlayNextMusic(GlobalApplication.getAppContext()))
            }

            // Refreshes a file path's row when the state's first value is -2 or differs from this
            // tab's type. Example: in a type 1 tab, (2, path) refreshes the row and (1, path) is
            // ignored.
            activityVM.disposables.observeState()
                .filter { it.first == -2 || it.first != type }
                .subscribe {
                    viewModel.refreshByFilePath(it.second)
                }.also { viewDisposables.add(it) }
        }

        // Set last, so a true value means the adapter and subscriptions are in place.
        isViewCreated = true
        return rootView
    }

    /**
     * Turns system bluetooth broadcasts into header updates: a headset A2DP connection emits
     * STATE_CONNECTED and logs an event, a headset disconnection asks the A2DP proxy whether any
     * headset remains, and the adapter turning off emits STATE_DISCONNECTED. It is registered on
     * the host activity, which is also where onDestroyView unregisters it.
     */
    private fun registerBluetoothReceiver() {
        bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED == intent?.action) {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    AppLogger.debug("ACTION_CONNECTION_STATE_CHANGED==$device")
                    val connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                    when (connectionState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            // Only named devices of a headphone, hands-free or wearable-headset
                            // class count; other devices leave the header unchanged.
                            if (device != null && isHeadsetDevice(device)) {
                                bluetoothStateSubject.onNext(BluetoothState.STATE_CONNECTED)
                                EventLog.reportEvent2("e_downpage_bluetooth_connect_success")
                            }
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            //蓝牙耳机断开连接
                            if (device != null && isHeadsetDevice(device)) {
                                // A disconnection alone does not clear the header, since another
                                // headset may still be connected; the proxy check decides.
                                requestBluetoothA2dpProxy()
                            }
                        }
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED == intent?.action) {
                    AppLogger.debug("ACTION_STATE_CHANGED")
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    when (state) {
                        //蓝牙关闭
                        BluetoothAdapter.STATE_OFF -> {
                            bluetoothStateSubject.onNext(BluetoothState.STATE_DISCONNECTED)
                        }
                    }
                }
            }
        }
        val filter = IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        hostActivity?.registerReceiver(bluetoothReceiver, filter)
    }

    /**
     * True only for a non-empty name plus one of three audio-video device classes.
     */
    private fun isHeadsetDevice(device: BluetoothDevice): Boolean {
        return !device.name.isNullOrEmpty()
                    && (device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                    || device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || device.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
    }

    /**
     * Requests an A2DP proxy from the default adapter; the answer arrives asynchronously in
     * onServiceConnected. Does nothing when the device has no bluetooth adapter.
     */
    private fun requestBluetoothA2dpProxy() {
        BluetoothAdapter.getDefaultAdapter()?.apply {
            getProfileProxy(context,
                object : BluetoothProfile.ServiceListener{
                    /**
                     * Called to notify the client when this proxy object has been connected to the system.
                     *
                     *
                     * Clients must wait for this callback before calling the profile
                     * proxy object's other public methods.
                     *
                     * @param profile - One of [BluetoothProfile.HEADSET] or
                     *                  [BluetoothProfile.A2DP] etc
                     * @param proxy   - [BluetoothProfile] proxy object
                     */
                    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
                        // When the fragment was detached while waiting, the proxy is closed and no
                        // state is emitted.
                        if (isDetached) {
                            this@apply.closeProfileProxy(BluetoothProfile.A2DP, proxy)
                            return
                        }

                        if (profile == BluetoothProfile.A2DP) {
                            if (hasNoHeadsetConnected(proxy as BluetoothA2dp)) {
                                //蓝牙耳机断开连接，连接的设备类型不是耳机
                                bluetoothStateSubject.onNext(BluetoothState.STATE_DISCONNECTED)
                            }
                        }
                        // The proxy is closed after each check, so each disconnection gets a new
                        // one.
                        this@apply.closeProfileProxy(BluetoothProfile.A2DP, proxy)
                    }

                    /**
                     * Called to notify the client that this proxy object has been disconnected from the system.
                     * When the system service terminates itself due to low memory, don't call this method.
                     *
                     *
                     * Clients must make no further calls on this object once this method is called.
                     *
                     * @param profile
                     */
                    override fun onServiceDisconnected(profile: Int) {
                    }

                }, BluetoothProfile.A2DP
            )
        }
    }

    /**
     * Returns false at the first connected device that passes isHeadsetDevice; a null proxy, null
     * list or empty list counts as no headset. Example: one connected device of a non-headset
     * class gives true.
     */
    private fun hasNoHeadsetConnected(proxy: BluetoothA2dp?) : Boolean {
        if (proxy == null) return true
        proxy.connectedDevices?.forEach {
            AppLogger.errorWithCaller("isConnectedDeviceEmpty==$it")
            if (isHeadsetDevice(it)) {
                return false
            }
        }
        return true
    }

    /**
     * For type 0 with a target vid, takes the index of the last row whose vid matches and scrolls
     * it to the top after the next layout pass. With no match, position stays 0 and the list goes
     * to the top.
     */
    private fun scrollToTargetVid() {
        if (type == 0 && !TextUtils.isEmpty(targetVid)) {
            var position = 0
            viewModel.items.forEachIndexed { index, downloadUIData ->
                if (TextUtils.equals(targetVid, downloadUIData.vid)) {
                    position = index
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rv_list).post {
                (requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    /**
     * Puts the selected count on the delete button and switches the select-all label to its cancel
     * text once count reaches the total. Example: 3 of 5 keeps the select-all text, 5 of 5 shows
     * cancel; 0 of 0 also shows cancel.
     */
    private fun updateDeleteLabels(
        count: Int
    ) {
        val total = viewModel.getTotalCount()
        requireView().findViewById<TextView>(R.id.tv_delete).text = "删除（$count）"
        if (count < total) {
            requireView().findViewById<TextView>(R.id.tv_all_select).text = "全选"
        } else {
            requireView().findViewById<TextView>(R.id.tv_all_select).text = "取消全选"
        }
    }

    /**
     * Reports the adapter's select mode, not whether every item is selected; the item observer in
     * onCreateView uses it for that meaning.
     */
    fun isAllSelected(): Boolean = downloadDelegate.selectMode

    /** True once onCreateView has set up the list. */
    fun canOperate() = this::downloadDelegate.isInitialized

    /**
     * Does nothing without an activity. Entering select mode clears any earlier selection and
     * shows the bottom bar with the delete controls; leaving hides them and rebinds every row with
     * the new mode. tv_down_look is hidden in both branches.
     */
    fun setSelectMode(selectMode: Boolean) {
        if (activity == null) return
        downloadDelegate.selectMode = selectMode
        if (selectMode) {
            viewModel.selectAll(false)
            requireView().findViewById<TextView>(R.id.tv_down_look).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_delete).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_delete).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_down_look).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * On confirm, shows a progress dialog and starts deletion; the removal observer dismisses it.
     * The cancel button has no listener, so it only closes the dialog.
     */
    private fun showDeleteDialog() {
        DialogFactory.createGeneralDialog(
            activity,
            { di, which ->
                SensorsDataAutoTrackHelper.trackDialog(di, which)
                progressDialog = ProgressDialog(activity)
                progressDialog!!.setMessage("正在删除请稍候…")
                progressDialog!!.show()
                viewModel.deleteSelected()
            }, null, "提示", "确定要删除这些视频吗(删除后无法恢复)？", "确定", "取消"
        )
    }

    override fun onPause() {
        super.onPause()
        if (activity != null) {
            // Adapter playback resources are released only when the activity is finishing, not on
            // every pause.
            if (activity!!.isFinishing) {
                downloadDelegate!!.release()
            }
        }
        wasPaused = true
    }

    override fun onStop() {
        super.onStop()
        // Stops music when the app has left the foreground while the screen stays on; with the
        // screen off, playback is left running.
        if(!AppUtils.isAppInForeground()&&ScreenUtils2.isScreenOn2()){
            downloadDelegate!!.resetMusic()
        }
    }

    /**
     * Sends any exposure that was held back while the tab was hidden.
     */
    override fun lazyLoad() {
        flushPendingExposure()
    }

    /**
     * Non-zero types report mp3 exposure each time scrolling stops, then return. Type 0 builds an
     * ExposureManager with fixed page and module parameters, sends one display log per exposed
     * video, and registers it on the list with the view model's items as its data.
     */
    private fun setupRecyclerExposure(view: View) {
        if (type != 0) {
            view.findViewById<RecyclerView>(R.id.rv_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportMp3Exposure(recyclerView)
                    }
                }
            })
            return
        }
        exposureHelper = ExposureManager()
        exposureHelper!!.putParam("c_page", "P015")
            .putParam("c_module","M022")
            .putParam("f_module",fModule)
            .putParam("refreshno","1")

        exposureHelper?.setVideoSendListener (object : ExposureManager.VideoSendListener{
            override fun onVideoSend(exposureItem: ExposureItem) {
                val whParams = ActionLogger.TrackEventBuilder()
                    .fModule(fModule)
                    .cPage("P015")
                    .cModule("M022")
                    .refreshNo("1") //刷新号
                    .vid(exposureItem.vid)
                    .showRank(exposureItem.showRank)
                    .position(exposureItem.position)

                    .page(exposureItem.page) //页码
                    .uid(exposureItem.uid)

                ActionLogger.LogSender.sendDisplay(whParams)

            }
        })
        // The guard stores whether the tab is hidden into pendingExposure and returns that same
        // value to the manager.
        exposureHelper!!.setSendGuard(object : ExposureManager.SendGuard {
            override fun canSend(): Boolean {
                pendingExposure = !userVisibleHint
                return pendingExposure
            }
        })
        exposureHelper?.register(view.findViewById<RecyclerView>(R.id.rv_list), object : ExposureAdapter {
            override fun getDataList(): MutableList<ExposureItem> {
                // The cast requires the items list to hold ExposureItem values; refreshHeader
                // reports zero header rows.
                return viewModel.items as MutableList<ExposureItem>
            }

            override fun refreshHeader(): Int = 0

        })
    }

    /**
     * Only for non-zero types. When hidden, the report is marked pending; when visible, it waits
     * 200 ms so new rows are laid out before visible positions are read.
     */
    private fun reportExposureIfVisible() {
        if (type == 0) return
        if (!userVisibleHint) {
            pendingExposure = true
            return
        }
        if (view?.findViewById<RecyclerView>(R.id.rv_list) == null) return
        view?.findViewById<RecyclerView>(R.id.rv_list)?.postDelayed({
            val recyclerView = view?.findViewById<RecyclerView>(R.id.rv_list)
            if (recyclerView != null) {
                reportMp3Exposure(recyclerView)
            }
        }, 200)
    }

    /**
     * Maps each exposed position to its item's mp3id, or "-1" when absent, and sends one event
     * listing them. Example: positions 0 and 2 with mp3id 11 and none give p_mp3id "11,-1".
     */
    private fun reportMp3Exposure(recyclerView: RecyclerView) {
        // The header offset is 1 when the bluetooth header item is shown
        val positions = exposureManager.getExposurePositions(recyclerView, if (headerHolder == null) 0 else 1, -1)
        if (!positions.isNullOrEmpty()) {
            val mp3Ids = positions.joinToString(",") { position ->
                viewModel.items[position].music?.data?.mp3id ?: "-1"
            }
            val params: MutableMap<String, Any> = HashMapReplaceNull<String, Any>()
            params["event_id"] = "e_download_page_mp3_view"
            params["p_mp3id"] = mp3Ids
            params["p_source"] = pageSource
            EventLog.sendEvent(params)
        }
    }

    /**
     * clear keeps viewDisposables usable for the next onCreateView, unlike dispose; the receiver
     * is unregistered only if it was registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewDisposables.clear()
        bluetoothReceiver?.apply {
            hostActivity?.unregisterReceiver(this)
        }
    }

    /**
     * Acts only when the list exists and a report is pending. Type 0 has exposureHelper and
     * refreshes its display; other types go through reportExposureIfVisible. The flag is cleared
     * afterwards.
     */
    private fun flushPendingExposure() {
        if (view?.findViewById<RecyclerView>(R.id.rv_list) != null && pendingExposure) {
            if (exposureHelper != null) {
                exposureHelper!!.refreshDisplay()
            } else {
                reportExposureIfVisible()
            }
            pendingExposure = false
        }
    }

    /**
     * Values emitted on bluetoothStateSubject for the header holder.
     */
    private object BluetoothState {
        const val STATE_DISCONNECTED = 4//用户点击断开连接或主动或被动断开连接 + 蓝牙关闭
        const val STATE_CONNECTED = 2//用户成功连接蓝牙耳机
    }
}
