/*
 * Shows the user's favorited videos in a paged RecyclerView backed by CollectVM, with an edit mode
 * for selecting and deleting rows. onViewCreated builds the list, subscribes to the view model's
 * load-state, selected-count and page-end streams, and starts the first load. It then registers
 * exposure logging and listens on RxBus for CollectEvent, which triggers a reload from scratch.
 * The view model owns the videos list, and both the row delegate and the exposure adapter read
 * that same list. Paging state (page, loading, has-more) lives on recycler_view and is advanced by
 * the load-state stream.
 */
package com.bokecc.dance.activity.collect

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.log.ActionLogger
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.bokecc.features.download.DownloadRecFooterDelegate
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.VideoModel
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.listener.ExposureListener
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_collects_new.*

/**
 * 我的收藏Fragment
 */
class MyCollectFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): MyCollectFragment = MyCollectFragment()
    }


    private var hiddenState: Boolean = false
    // ViewModelProviders.of(this) scopes the model to this fragment; the lazy delegate creates it
    // on first access, in initViews.
    val mViewModel: CollectVM by lazy {
        ViewModelProviders.of(this).get(CollectVM::class.java)
    }

    // Created in initViews; the header helpers dereference it with !!, so they must not run before
    // initViews.
    private var adapter: ReactiveAdapter<CollectVideoData>? = null
    private var footerDelegate: DownloadRecFooterDelegate? = null

    // Sent as c_page and c_module with every exposure event.
    private val pageId2: String = "P014"
    private val moduleId: String = "M021"
    private var pageNumber = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_collects_new,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViews runs first so the adapter exists before the exposure adapter reads its header
        // count.
        initViews()
        // 曝光埋点
        setupExposure()
        // 订阅收藏事件
        subscribeCollectEvents()
    }

    /**
     * 订阅收藏事件
     */
    private fun subscribeCollectEvents() {
        RxBus.getBusLazy()
            .toFlowable(CollectEvent::class.java)
            .`as`(AutoDisposeUtils.bindLifecycle(this))
            .subscribe({
                // reset() comes before the load so the reload starts from the view's first page
                // and does not continue from the current one.
                recycler_view.reset()
                mViewModel.loadFavorites(AccountUtils.getUserId(), recycler_view.page, true)
            })
    }

    /**
     * 设置选择模式
     */
    fun setSelectionMode(enter: Boolean) {
        if (enter) {
            mViewModel.enterEditMode()
        } else {
            mViewModel.exitEditMode()
        }
    }

    fun isAllSelected(): Boolean {
        return mViewModel.editMode
    }

    /**
     * 更新删除按钮样式
     */
    private fun updateDeleteButton() {
        // The delete button is in the host activity's layout, not in this fragment's view, and the
        // method returns early when the fragment is detached. For example, 3 selected rows give a
        // red "删除（3）", and 0 gives a grey "删除".
        val act = activity ?: return
        if (mViewModel.countSelected() > 0) {
            act.findViewById<TextView>(R.id.tv_delete).setTextColor(
                ContextCompat.getColor(act, R.color.red)
            )
            act.findViewById<TextView>(R.id.tv_delete).text = "删除（${mViewModel.countSelected()}）"
        } else {
            act.findViewById<TextView>(R.id.tv_delete).setTextColor(
                ContextCompat.getColor(act, R.color.c_999999)
            )
            act.findViewById<TextView>(R.id.tv_delete).text = "删除"
        }
    }

    private fun initViews() {
        // The delegate gets the view model's list object itself, so the adapter shows the changes
        // the view model makes to it.
        adapter = ReactiveAdapter(
            CollectDelegate(this, mViewModel.videos),
            hostActivity as BaseActivity
        )
        // Despite its name, this delegate is inserted as a header at index 0 when the list reports
        // an empty page end.
        footerDelegate = DownloadRecFooterDelegate(0)

        recycler_view.adapter = adapter
        recycler_view.itemAnimator = null
        recycler_view.layoutManager = LinearLayoutManager(hostActivity)

        // 加载更多
        recycler_view.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
                // Skips the request while a load is in flight, and after a no-more result has set
                // hasMore to false.
                if (!recycler_view.isLoading && recycler_view.hasMore()) {
                    AppLogger.debug("开始加载更多page:" + recycler_view.page)
                    mViewModel.loadFavorites(AccountUtils.getUserId(), recycler_view.page, false)
                }
            }
        })

        // 订阅选中数量变化，更新删除按钮
        mViewModel.observeSelectedCount()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.bindLifecycle(this))
            .subscribe({
                updateDeleteButton()
            })

        // 订阅加载状态
        mViewModel.observeState()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.bindLifecycle(this))
            .subscribe({ loadResult ->
                when {
                    // The first matching flag wins. The empty and no-more states only hide the
                    // progress bar, and no-more also stops further onBottom loads.
                    loadResult.isEmpty -> pb_load.visibility = View.GONE
                    loadResult.isNoMore -> {
                        recycler_view.setHasMore(false)
                        pb_load.visibility = View.GONE
                        loadResult.data?.let { AppLogger.debug(it) }
                    }
                    loadResult.isSuccess -> {
                        pb_load.visibility = View.GONE
                        // Only a successful load advances the page and clears loading, so the next
                        // onBottom asks for the following page.
                        recycler_view.nextPage()
                        AppLogger.debug("加载更多完成当前page:" + recycler_view.page)
                        recycler_view.setLoading(false)
                    }
                    // Loading is cleared without advancing the page, so the next scroll to the
                    // bottom asks for the same page again.
                    loadResult.isError -> {
                        pb_load.visibility = View.GONE
                        recycler_view.setLoading(false)
                        loadResult.data?.let {
                            ToastUtil.getInstance().showToast5(it.toString())
                        }
                    }
                }
            })

        // 订阅分页结束状态
        mViewModel.observePageEnd()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDisposeUtils.bindLifecycle(this))
            .subscribe({ pageEnd ->
                if (pageEnd == 0) {
                    // A page end of 0 adds the header delegate; any other value removes it.
                    addFooterWhenEmpty()
                } else {
                    removeFooterWhenNotEmpty()
                }
            })

        // 初始加载
        pb_load.visibility = View.VISIBLE
        mViewModel.loadFavorites(AccountUtils.getUserId(), recycler_view.page, true)
    }

    fun refreshData() {
        // Deletes the rows currently selected in the view model.
        mViewModel.deleteSelected()
    }

    /**
     * 列表为空加上footerView
     */
    private fun addFooterWhenEmpty() {
        // When the first row has no favorited video, the list scrolls to the top after 500 ms. The
        // safe call on recycler_view covers a view that is gone by the time the delay ends.
        if (mViewModel.videos.isNotEmpty() && mViewModel.videos[0].collectVideo == null) {
            Handler().postDelayed({
                recycler_view?.scrollToPosition(0)
            }, 500)
        }
        // A header is already present, so it is not added a second time.
        if (adapter?.getHeaderCount()!! > 0) {
            return
        }

        footerDelegate?.let {
            adapter?.addHeader(0, it)
        }
    }

    /**
     * 列表不为空移除footerView
     */
    private fun removeFooterWhenNotEmpty() {
        // There is no header to remove.
        if (adapter?.getHeaderCount()!! == 0) {
            return
        }
        footerDelegate?.let {
            adapter?.remove(it)
        }
    }

    override fun lazyLoad() {}

    /**
     * 曝光系统
     */
    private fun setupExposure() {
        // This value is shared by the exposed listener and the params listener, and the params
        // listener stamps it as c_module on each item.
        var currentModule = moduleId
        exposureHelper = ExposureManager().apply {
            putParam("c_page", pageId2)
            putParam("c_module", moduleId)
            // 10008 is the item type that CollectVideoData reports for rows that carry a
            // recommended video.
            addPosition(10008)

            // 设置曝光监听listener
            setListener(object : ExposureListener {
                override fun onExposed(type: Int, list: MutableList<ExposureItem>) {
                    AppLogger.debug("videoInfos = ${list.size} :itemType=$type")
                    when (type) {
                        10008 -> {
                            // The reset to moduleId at the end of onExposed runs right away,
                            // before this block. After 150 ms the module becomes "M105" for
                            // exposeList and stays so until the next onExposed call.
                            Handler().postDelayed({
                                currentModule = "M105"
                                exposeList(type, list)
                            }, 150)
                        }
                    }
                    currentModule = moduleId
                }
            })

            // 给每个曝光的条目添加参数
            setParamsListener(object : ExposureManager.ParamsListener {
                override fun applyParams(params: HashMap<String, Any>) {
                    params["c_module"] = currentModule
                }
            })

            setVideoSendListener(object : ExposureManager.VideoSendListener {
                override fun onVideoSend(item: ExposureItem) {
                    // Items that are not VideoModel instances, such as CollectVideoData rows, are
                    // not sent by this listener.
                    if (item is VideoModel) {
                        val event = ActionLogger.TrackEventBuilder()
                            .fromModule("")
                            .cPage(pageId2)
                            .cModule(moduleId)
                            .pageNum(pageNumber.toString())
                            .vid(item.vid)
                            .recinfo(item.recinfo)
                            .rtoken(item.rtoken)
                            .showRank(item.showRank)
                            .posRank(item.posrank)
                            .position(item.position)
                            .page(item.page)
                            .vidType(item.vid_type.toString())
                            .uid(item.uid)
                            .itemType(item.item_type.toString())

                        ActionLogger.logVideoExposure(event)
                    }
                }
            })

            setSendGuard(object : ExposureManager.SendGuard {
                override fun canSend(): Boolean {
                    hiddenState = !userVisibleHint
                    return hiddenState
                }

            })

            // 注册
            register(recycler_view, object : ExposureAdapter {
                override fun getDataList(): MutableList<out ExposureItem> {
                    // This is the same list instance the row delegate renders, so exposure
                    // positions line up with the rows once the header offset is added.
                    return mViewModel.videos
                }

                // Data positions are offset by the adapter's header count.
                override fun refreshHeader(): Int {
                    return adapter?.getHeaderCount() ?: 0
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
