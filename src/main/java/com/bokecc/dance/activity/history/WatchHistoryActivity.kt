/*
 * Shows the watch history list with an edit mode for selecting and deleting entries, and reports
 * row exposure. onCreate sets up the title bar, then the list, then exposure tracking, in that
 * order. initList binds the adapter to HistoryVM's items and subscribes to the view model's
 * selection-count, delete and recommendation-loaded streams, each handled on the main thread. The
 * edit, select-all and delete buttons call into HistoryVM and keep the delete counter and
 * select-all label in step with it. Exposure reports read the same items list, and the module code
 * they carry is shared through a Ref holder.
 */
package com.bokecc.dance.activity.history

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.features.download.DownloadRecFooterDelegate
import com.bokecc.log.ActionLogger
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.VideoModel
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.listener.ExposureListener
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_watch_history_new.*
import kotlin.jvm.internal.Ref

class WatchHistoryActivity : BaseActivity() {
    private var adapter: ReactiveAdapter<HistoryVideoData>? = null
    private var exposureManager: ExposureManager? = null
    private val refreshNo = 1
    private val pageCode = "P005"
    private val moduleCode = "M005"

    /**
     * Created on first access, which is initList during onCreate; the adapter, the buttons and the
     * exposure adapter all read this one instance's items.
     */
    private val mHistoryVM: HistoryVM by lazy {
        ViewModelProviders.of(this).get(HistoryVM::class.java)
    }

    override fun getPageName(): String {
        return "P005"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_history_new)
        ActionLogger.LogSender.logEvent("观看历史页-观看历史")
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initTitleBar()
        initList()
        initExposure()
    }

    /**
     * Assigned in initList, so it must not be read before onCreate has run initList.
     */
    private lateinit var mHistoryDelegate: HistoryDelegate

    private fun initList() {
        // The delegate receives the view model's items list, the same list the exposure adapter
        // returns, so all of them see the same rows.
        mHistoryDelegate = HistoryDelegate(mHistoryVM.items)
        adapter = ReactiveAdapter<HistoryVideoData>(mHistoryDelegate, currentActivity as LifecycleOwner)
        recycler_view.adapter = adapter
        recycler_view.itemAnimator = null
        recycler_view.layoutManager = LinearLayoutManager(currentActivity)
        mHistoryVM.loadHistory()
        mHistoryVM.observeSelectedCount().observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateSelectionViews()
                }
        // After a delete, the list is reloaded and the edit button goes back to its non-edit
        // label.
        mHistoryVM.observeDelete().observeOn(AndroidSchedulers.mainThread()).subscribe {
            mHistoryVM.loadHistory()
            tvfinish.text = "编辑"
        }
        mHistoryVM.observeRecLoaded().observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateFooter() }
    }

    private fun initTitleBar() {
        ll_delete.visibility = View.GONE
        tv_delete.text = "删除（0）"
        tv_back.visibility = View.VISIBLE
        ivback.visibility = View.GONE
        findViewById<TextView>(R.id.title).text = "观看历史"
        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        tvfinish.text = "编辑"
        tvfinish.visibility = View.VISIBLE
        ivfinish.visibility = View.GONE
        val drawable = resources.getDrawable(R.drawable.ic_space_back_b)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvfinish.setCompoundDrawables(drawable, null, null, null)

        // The button's label is the edit-mode state: the cancel text means edit mode is on.
        // resetSelectionViews runs first, so the delete bar is hidden and the select-all label
        // reset on both branches.
        tvfinish.setOnClickListener {
            resetSelectionViews()
            if ("取消" == tvfinish.text) {
                exitEditMode()
                deselectAll()
                tvfinish.text = "编辑"
            } else {
                // Edit mode starts only when the list is non-empty and its first row holds a
                // history video; otherwise the label stays unchanged.
                if (mHistoryVM.items.size != 0 && mHistoryVM.items[0].historyVideo != null) {
                    enterEditMode()
                    tvfinish.text = "取消"
                }
            }
        }

        tv_back.setOnClickListener { finish() }

        tv_all_select.setOnClickListener {
            // Toggles on the view model's current all-selected state, then refreshes the counter
            // and label to match.
            if (mHistoryVM.isAllSelected()) {
                deselectAll()
            } else {
                selectAllItems()
            }
            updateSelectionViews()
        }

        tv_delete.setOnClickListener {
            // The edit button's label is not reset here; the observeDelete subscriber does that
            // when the delete stream emits.
            deleteSelected()
            exitEditMode()
        }
    }

    private fun initExposure() {
        // Current module code, read by ModuleParamsFiller
        val moduleCode = Ref.ObjectRef<String>()
        moduleCode.element = this.moduleCode

        exposureManager = ExposureManager()
        // Base params for every report; c_module is also written per report by ModuleParamsFiller
        // from the holder.
        exposureManager?.putParam("c_page", this.pageCode)?.putParam("c_module", this.moduleCode)?.putParam("refreshno", refreshNo.toString())

        exposureManager?.addPosition(10009)
        exposureManager?.setListener(object : ExposureListener {
            override fun onExposed(position: Int, items: MutableList<ExposureItem>?) {
                // onExposed sets the holder back to the default code at once. For position 10009,
                // 150 ms later the holder is set to M106 just before exposeList, and it keeps M106
                // until the next onExposed call resets it.
                if (position == 10009) {
                    val page = position
                    val data = items
                    Handler().postDelayed({
                        moduleCode.element = "M106"
                        exposureManager?.exposeList(page, data)
                    }, 150)
                }
                moduleCode.element = this@WatchHistoryActivity.moduleCode
            }

        })

        // The filler keeps the holder itself, so each later change to element shows up in the
        // params it fills.
        exposureManager?.setParamsListener(ModuleParamsFiller(moduleCode))

        exposureManager?.setVideoSendListener(object : ExposureManager.VideoSendListener {
            override fun onVideoSend(row: ExposureItem) {
                // Rows are HistoryVideoData; the video logged is the one the row holds.
                val item = (row as? HistoryVideoData)?.let { it.historyVideo ?: it.recVideo } ?: row
                // Only an unwrapped item that is a VideoModel is logged; any other row sends
                // nothing. The log uses the activity's fixed module code, not the holder's current
                // value.
                if (item is VideoModel) {
                    ActionLogger.LogSender.sendVideoDisplay(ActionLogger.TrackEventBuilder().source("").cPage(pageCode).cModule(this@WatchHistoryActivity.moduleCode).refreshNo(refreshNo.toString()).vid(item.vid).recinfo(item.recinfo).rtoken(item.rtoken).showRank(item.showRank)
                            .posRank(item.posrank).position(item.getPosition()).page(item.getPage()).vidType(item.vid_type.toString()).uid(item.uid).itemType(item.item_type.toString()))
                }
            }
        })
        exposureManager?.register(
            recycler_view,
            object : ExposureAdapter {
                override fun getDataList(): MutableList<ExposureItem>? {
                    // Returns the view model's own list, so the manager reads the current rows
                    // after every reload without registering again.
                    return mHistoryVM.items as MutableList<ExposureItem>
                }

                override fun refreshHeader(): Int {
                    return 0
                }
            }
        )
    }

    private fun resetSelectionViews() {
        // The select-all label set by updateSelectionViews is overwritten just below, so it always
        // ends as the select-all text.
        updateSelectionViews()
        ll_delete.visibility = View.GONE
        tv_all_select.text = "全选"
    }

    private fun updateSelectionViews() {
        // With 3 rows selected the text becomes "删除（3）".
        tv_delete.text = "删除（" + mHistoryVM.getSelectedCount() + "）"
        if (!mHistoryVM.isAllSelected()) {
            tv_all_select.text = "全选"
        } else {
            tv_all_select.text = "取消全选"
        }
    }

    private fun selectAllItems() {
        mHistoryVM.selectAll(true)
        tv_all_select.text = "取消全选"
    }

    private fun deselectAll() {
        mHistoryVM.selectAll(false)
        tv_all_select.text = "全选"
    }

    private fun enterEditMode() {
        tv_back.visibility = View.GONE
        ll_delete.visibility = View.VISIBLE
        v_watch.visibility = View.VISIBLE
        mHistoryVM.startEdit()
    }

    private fun exitEditMode() {
        tv_back.visibility = View.VISIBLE
        ll_delete.visibility = View.GONE
        v_watch.visibility = View.GONE
        mHistoryVM.endEdit()
    }

    private fun deleteSelected() {
        mHistoryVM.persistHistory()
    }

    private fun updateFooter() {
        // When the first row holds no history video, the list is scrolled to the top after 500 ms.
        if (mHistoryVM.items.isNotEmpty() && mHistoryVM.items[0].historyVideo == null) {
            Handler().postDelayed({ recycler_view.scrollToPosition(0) }, 500)
        }
        // adapter is assigned in initList before this stream is subscribed, which the !! here
        // depends on.
        if ((adapter?.getFooterCount())!! > 0) {
            // The recommendation footer is added only once
            return
        }
        adapter?.addFooter(0, DownloadRecFooterDelegate(0))
    }
}
