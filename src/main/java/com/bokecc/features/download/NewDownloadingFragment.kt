/*
 * Shows the user's downloads as a list built from a ReactiveAdapter that wraps a DownloadAdapter
 * delegate plus one header row, with all list and selection state held in NewDownloadVM.
 * onCreateView wires the title bar, the host activity's bottom bar, the survey and exposure
 * logging, then subscribes to the view model's observables and loads downloads once storage
 * permission is present. Edit mode is driven by the ivfinish tag and setEditMode, which flips the
 * delegate's selectMode and shows the delete bar. A delete runs through a confirm dialog and a
 * progress dialog, and the view model's listChangedObservable ends it by clearing selection and
 * leaving edit mode.
 */
package com.bokecc.features.download

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.log.ActionLogger
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppUtils
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.event.EventDancePlayFinish
import com.bokecc.dance.models.rxbusevent.StopMusicEvent
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.record.widget.SurveyView
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.SurveyModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.RecyclerExposureHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_new_download.view.*
import kotlin.Pair
import org.greenrobot.eventbus.EventBus

class NewDownloadingFragment : BaseFragment() {

    private lateinit var adapter: ReactiveAdapter<DownloadUIData>
    private lateinit var downloadDelegate: DownloadAdapter
    /**
     * Created only when a delete is confirmed and dismissed by the listChangedObservable
     * subscriber once the list changes.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set in onPause and never set back to false, so every resume after the first pause refreshes
     * the header row.
     */
    private var paused: Boolean = false
    private var module = ""
    /**
     * Lazily resolved with this fragment as the owner, so the view model survives view recreation
     * but not the fragment itself.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(this).get(NewDownloadVM::class.java) }
    private val viewModel: NewDownloadVM get() = viewModelLazy.value
    private var pageSource = ""
    private var vid = ""
    /**
     * Holds subscriptions that capture the inflated root; cleared in onDestroyView so a later
     * onCreateView can add to the same container again.
     */
    private val viewDisposables = CompositeDisposable()

    override fun lazyLoad() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Maps the caller's module to pageSource for event logging: no arguments or an empty
        // module gives "1", "M068" gives "2", "M033" gives "3", "M055" gives "4", and any other
        // module leaves pageSource empty.
        if (arguments != null) {
            module = arguments!!.getString("f_module") ?: ""
            vid = arguments!!.getString("vid") ?: ""
            if (TextUtils.isEmpty(module)) {
                pageSource = "1"
            } else if (TextUtils.equals("M068", module)) {
                pageSource = "2"
            } else if (TextUtils.equals("M033", module)) {
                pageSource = "3"
            } else if (TextUtils.equals("M055", module)) {
                pageSource = "4"
            }
        } else {
            pageSource = "1"
        }
    }

    companion object {
        fun newInstance(module: String?, vid: String?): NewDownloadingFragment {
            val fragment = NewDownloadingFragment()
            val bundle = Bundle()
            // An empty module is not stored, so onCreate reads null, falls back to an empty module
            // and picks pageSource "1"; vid is stored even when null.
            if (!TextUtils.isEmpty(module)) {
                bundle.putString("f_module", module)
            }
            bundle.putString("vid", vid)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onResume() {
        super.onResume()
        if (paused) {
            // The post is made on a view from the host activity and runs 500 ms later, rebinding
            // adapter position 0, which is the header added in onCreateView.
            activity?.findViewById<TextView>(R.id.tv_all_select)?.postDelayed({
                adapter.notifyItemChanged(0)
            }, 500)
        }
    }

    /**
     * 底部按钮
     */
    private fun bindBottomActions() {
        // Reaches into the host activity's views rather than the fragment root, so those views
        // must already exist when onCreateView calls this; the bottom bar starts hidden until edit
        // mode shows it.
        activity?.apply {
            findViewById<TextView>(R.id.tv_all_select).setOnClickListener {
                // Toggles between selecting and clearing every item; the label is updated
                // separately through selectedCountObservable and updateDeleteCount.
                if (viewModel.isAllSelected()) {
                    viewModel.selectAll(false)
                } else {
                    viewModel.selectAll(true)
                }
            }
            findViewById<ProgressBar>(R.id.bufferProgressBar).visibility = View.GONE
            findViewById<TextView>(R.id.tv_delete).setOnClickListener {
                if (viewModel.getSelectedCount() > 0) {
                    showDeleteConfirm()
                } else {
                    ToastUtil.getInstance().showToast4("请选择要删除的下载任务", Toast.LENGTH_SHORT)
                }
            }
            findViewById<TextView>(R.id.tv_down_look).setOnClickListener {
                // Closes this screen, signals playback to finish, then opens main tab 2 and counts
                // the click.
                finish()
                EventBus.getDefault().post(EventDancePlayFinish())
                IntentUtils.openMainTab(this, 2)
                StatUtils.countEvent(this, "EVENT_A_DOWNLOAD_LOOK")
            }
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
        }

    }

    /**
     * 头部元素
     */
    private fun initTitleBar(root: View) {

        root.findViewById<ImageView>(R.id.ivback).visibility = View.GONE
        root.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.title).text = "我的下载"
        root.findViewById<ImageView>(R.id.ivfinish).setImageResource(R.drawable.icon_dustbin)
        root.findViewById<ImageView>(R.id.ivfinish).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.tvfinish).text = "取消"
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without them the back icon would not show.
        val left = resources.getDrawable(R.drawable.ic_space_back_b)
        left.setBounds(0, 0, left.minimumWidth, left.minimumHeight)

        root.findViewById<TextView>(R.id.tvfinish).setCompoundDrawables(left, null, null,
                null)
        root.findViewById<TextView>(R.id.tvfinish).setOnClickListener {
            // Leaves edit mode from the cancel button; setEditMode(false) also resets the ivfinish
            // tag, so the next tap on the dustbin enters edit mode again.
            downloadDelegate.selectMode = false
            adapter.notifyDataSetChanged()
            setEditMode(false)
        }
        root.findViewById<ImageView>(R.id.ivfinish).setOnClickListener {
            // tag 为 true 表示处于编辑模式，点击后退出编辑；否则进入编辑模式
            if (it.tag == true) {
                it.tag = false
                setEditMode(false)
            } else {
                it.tag = true
                setEditMode(true)
            }
        }
        root.findViewById<TextView>(R.id.tv_back).setOnClickListener {
            activity!!.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params are not taken from the container.
        val root = inflater.inflate(R.layout.fragment_new_download, null)
        bindBottomActions()
        initTitleBar(root)
        loadSurvey(root)
        initExposure(root)
        // The delegate shares the view model's item list, and its play and stop callbacks forward
        // the row position to toggleSelection with true or false.
        downloadDelegate = DownloadAdapter(viewModel.items, module)
        downloadDelegate.callback = object : DownloadAdapter.PlayCallback {
            override fun onItemPlay(position: Int) {
                viewModel.toggleSelection(true, position)
            }

            override fun onItemStop(position: Int) {
                viewModel.toggleSelection(false, position)
            }
        }
        adapter = ReactiveAdapter(downloadDelegate, this)
        // The header sits at adapter position 0, so item index i shows at adapter position i + 1;
        // scrollToVid and the exposure registration both rely on this one-row offset.
        adapter.addHeader(0, DownloadHeaderAdapter(viewModel.refreshObservable))
        root.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        root.findViewById<RecyclerView>(R.id.rv_list).itemAnimator = null
        root.findViewById<EmptyLoadingView>(R.id.empty_loading_view).setViewState(8)
        // Runs on every change to the item list: an empty list switches the empty view state and
        // hides the dustbin icon.
        viewDisposables.add(viewModel.items.observe().subscribe {
            if (viewModel.items.isEmpty()) {
                root.findViewById<EmptyLoadingView>(R.id.empty_loading_view).setViewState(2)
                root.findViewById<ImageView>(R.id.ivfinish).visibility = View.GONE
            } else {
                root.findViewById<EmptyLoadingView>(R.id.empty_loading_view).setViewState(1)
                // The tag starts out null and is set on entering or leaving edit mode. So after the
                // list becomes empty and is refilled, the icon reappears only if the user has left
                // edit mode at least once.
                if (root.findViewById<ImageView>(R.id.ivfinish).tag == false) {
                    root.findViewById<ImageView>(R.id.ivfinish).visibility = View.VISIBLE
                }
            }
        })
        // Fires after the list changes, including after deleteSelected, and returns the screen to
        // normal mode with nothing selected and the delete progress dialog dismissed.
        viewDisposables.add(viewModel.listChangedObservable.subscribe {
            viewModel.selectAll(false)
            setEditMode(false)
            progressDialog?.dismiss()
        })
        viewDisposables.add(viewModel.selectedCountObservable.subscribe {
            updateDeleteCount(it)
        })
        // Each count pair emission both logs a page view and scrolls to the requested vid, so this
        // runs again whenever the counts are re-emitted.
        viewDisposables.add(viewModel.countPairObservable.subscribe {
            reportPageView(it, root)
            scrollToVid(root.rv_list)
        })

        // When the call state emits 1, music playback in the delegate is reset; the subscription
        // is disposed with the fragment's lifecycle.
        AppComponents.phone.observeCallState().`as`(AutoDisposeUtils.autoDisposeOn(this))
                .subscribe(Consumer { change ->
                    if (change == 1) {
                        downloadDelegate.resetMusic()
                    }
                })
        if (!AppComponents.permission.hasStoragePermissions()) {
            // The subscriber disposes itself through this variable after the first result that
            // covers all storage permissions, so later permission results for other screens are
            // ignored.
            var disposable: Disposable? = null
            disposable = AppComponents.permission.observeResults()
                    .filter { it.hasAllStorage() }
                    .`as`(AutoDisposeUtils.autoDisposeOn(this)).subscribe(Consumer<PermissionComponent.PermissionResult> {
                        // Granted loads the list; denied shows a toast asking for storage access
                        // in system settings and closes the activity.
                        if (it.isGranted()) {
                            viewModel.loadDownloads()
                            AutoDisposeUtils.dispose(disposable)
                        } else if (it.isDenied()) {
                            ToastUtil.getInstance().showToast5("请在手机设置中，允许星舞访问您的存储权限。")
                            AutoDisposeUtils.dispose(disposable)
                            activity?.finish()
                        }
                    })

            AppComponents.permission.requestPermissions(activity!!, *PermissionComponent.storagePermissions)
        } else {
            viewModel.loadDownloads()
        }
        RxBus.getBusLazy().toFlowable(StopMusicEvent::class.java)
                .`as`(AutoDisposeUtils.autoDisposeOn(this)).subscribe(Consumer {
                    downloadDelegate.resetMusic()
                })
        return root
    }

    private fun scrollToVid(rvList: RecyclerView) {
        if (!TextUtils.isEmpty(vid)) {
            // If several items match, the last index wins; if none match, vidIndex stays 0 and the
            // list scrolls to position 1, the first item.
            var vidIndex = 0
            viewModel.items.forEachIndexed { index, downloadUIData ->
                if (TextUtils.equals(vid, downloadUIData.vid)) {
                    vidIndex = index
                }
            }
            // Posted so the scroll runs after the pending layout; for a match at index 3 the
            // target adapter position is 4 because of the header row.
            rvList.post {
                val layoutManager = rvList.layoutManager
                (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(vidIndex + 1, 0)
            }
        }
    }

    private fun reportPageView(countPair: Pair<Int, Int>?, root: View) {
        val singlePar = HashMapReplaceNull<String, Any?>()
        singlePar["event_id"] = "e_download_page_view"
        // The pair's first value is logged as the video count and the second as the mp3 count; a
        // null pair logs both as null.
        singlePar["p_vidcnt"] = countPair?.first
        singlePar["p_mp3cnt"] = countPair?.second
        singlePar["p_source"] = pageSource
        EventLog.sendEvent(singlePar)
        // The mp3 exposure report is delayed 200 ms so visible rows are read after the list has
        // had time to lay out.
        root.rv_list.postDelayed({
            reportMp3Exposure(root.rv_list)
        }, 200)
    }

    private fun loadSurvey(root: View) {
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().getSurvey(1),
                object : SimpleResponseCallback<SurveyModel>() {
                    override fun onSuccess(model: SurveyModel?, responseInfo: ResponseCallback.ResponseInfo?) {
                        // A survey view is added to layout_survey only when the response has a
                        // model; closing it hides the container, and failures leave it hidden.
                        model?.apply {
                            SurveyView(hostActivity).apply {
                                root.layout_survey.addView(this)
                                root.layout_survey.visibility = View.VISIBLE
                                setSurvey(model)
                                setOnClickListener(object : SurveyView.OnSurveyActionListener {
                                    override fun onClose() {
                                        root.layout_survey.visibility = View.GONE
                                    }

                                    override fun onSubmit() {
                                    }
                                })
                            }
                        }
                    }

                    override fun onFailure(errorMsg: String?, errorCode: Int) {

                    }
                })
    }

    private fun updateDeleteCount(selectCount: Int) {
        activity?.apply {
            // The delete label shows the selected count; the all-select label reads select-all
            // while fewer than all items are selected, so 3 of 5 gives select-all and 5 of 5, or 0
            // of 0, gives cancel-all.
            val count = viewModel.getTotalCount()
            findViewById<TextView>(R.id.tv_delete).text = "删除（" + selectCount + "）"
            if (selectCount < count) {
                findViewById<TextView>(R.id.tv_all_select).text = "全选"
            } else {
                findViewById<TextView>(R.id.tv_all_select).text = "取消全选"
            }
        }
    }

    private fun setEditMode(isEdit: Boolean) {
        activity?.apply {
            // Keeps the delegate's row mode, the title icons and the bottom bar in step; both
            // branches hide tv_down_look.
            downloadDelegate.selectMode = isEdit
            if (isEdit) {
                view?.findViewById<TextView>(R.id.tvfinish)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.ivfinish)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_down_look).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_delete).visibility = View.VISIBLE
                // Entering edit mode always starts with an empty selection, so the delete count
                // starts at zero.
                viewModel.selectAll(false)
            } else {
                // Resetting the tag lets the items observer show the dustbin again after the list
                // empties and refills, and makes the next dustbin tap enter edit mode.
                view?.findViewById<ImageView>(R.id.ivfinish)?.tag = false
                view?.findViewById<ImageView>(R.id.ivfinish)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tvfinish)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_delete).visibility = View.GONE
                findViewById<TextView>(R.id.tv_down_look).visibility = View.GONE
                // Rebinds every row so the delegate drops its selection controls.
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun showDeleteConfirm() {
        DialogFactory.createGeneralDialog(activity, { dialog, which ->
            progressDialog = ProgressDialog(activity)
            progressDialog?.setMessage("正在删除请稍候…")
            progressDialog?.show()
            viewModel.deleteSelected()
        }, null, "提示", "确定要删除这些视频吗(删除后无法恢复)？", "确定",
                "取消")
    }

    override fun onDestroyView() {
        // Clears rather than disposes, so the container stays usable for the next view this
        // fragment creates.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        activity?.apply {
            // The delegate is released only when the activity itself is finishing, not on an
            // ordinary pause.
            if (isFinishing) {
                downloadDelegate.release()
            }
        }
        paused = true
    }

    override fun onStop() {
        super.onStop()
        // Music is reset when the app has gone to the background while the screen is still on.
        if (!AppUtils.isAppInForeground() && ScreenUtils2.isScreenOn()) {
            downloadDelegate.resetMusic()
        }
    }

    private fun initExposure(mView: View) {
        exposureHelper = ExposureManager()
        // Video exposures are tagged with page P015, module M022, the caller's module and refresh
        // number 1, and the same values are repeated in each sent track event.
        exposureHelper.putParam("c_page", "P015")
                .putParam("c_module", "M022")
                .putParam("f_module", module)
                .putParam("refreshno", "1")

        exposureHelper.setVideoSendListener(object : ExposureManager.VideoSendListener {
            override fun onVideoSend(item: ExposureItem) {
                val builder = ActionLogger.TrackEventBuilder().setFModule(module)
                        .setCPage("P015").setCModule("M022").setRefreshNo("1")
                        .setVid(item.vid)
                        .setShowRank(item.showRank)
                        .setPosition(item.position)
                        .setPage(item.page).setUid(item.uid)
                ActionLogger.LogSender.send(builder)
            }
        })
        if (exposureHelper != null) {
            // The exposure list is the view model's live item list, and the header count of 1
            // matches the single header row in the adapter.
            exposureHelper.register(mView.rv_list, object : ExposureAdapter {
                override fun getDataList(): List<ExposureItem> {
                    return viewModel.items
                }

                override fun refreshHeader(): Int {
                    return 1
                }
            })
        }
        mView.rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // mp3 exposure is reported each time scrolling settles, in addition to the delayed
                // report after a page view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportMp3Exposure(recyclerView)
                }
            }
        })
    }

    private val mp3ExposureHelper = RecyclerExposureHelper()
    private fun reportMp3Exposure(recyclerView: RecyclerView) {
        // Passes 1, the same count as the single header row, and uses the returned positions
        // directly as indexes into viewModel.items.
        val mp3Positions = mp3ExposureHelper.getExposurePositions(recyclerView, 1, com.ixdatia.fitness.R.id.layout_audio)
        if (!mp3Positions.isNullOrEmpty()) {
            val builder = StringBuilder()
            mp3Positions.forEachIndexed { index, i ->
                val vlogUI: DownloadUIData = viewModel.items[i]
                // Items without music are skipped; music with no mp3id is logged as "-1", so
                // visible rows with ids 11, none and 7 give "11,-1,7" only if the middle row has
                // music, otherwise "11,7".
                if (vlogUI.music != null) {
                    val mp3id = vlogUI.music?.data?.mp3id ?: "-1"
                    if (builder.isNotEmpty()) {
                        builder.append(",")
                    }
                    builder.append(mp3id)
                }
            }
            // Sent whenever any position is visible, even if none of those items has music and the
            // id list is empty.
            val singlePar = HashMapReplaceNull<String, Any?>()
            singlePar["event_id"] = "e_download_page_mp3_view"
            singlePar["p_mp3id"] = builder.toString()
            singlePar["p_source"] = pageSource
            EventLog.sendEvent(singlePar)
        }

    }
}
