/*
 * Shows the user's favorited albums in a two-column grid with a rank header and a load-more
 * footer, and handles paging, multi-select and deletion of favorites. Work is split with
 * AlbumCollectVM: the fragment sends load, toggle and cancel requests to it, and reacts to its
 * selected-count, remaining-count and load-state streams by updating the list, the empty page and
 * the host activity's edit toolbar. Loading starts only after both lazyLoad and onViewCreated have
 * run, in either order. A bus event forces a full reload, and exposure batches are reported as
 * impressions.
 */
package com.bokecc.dance.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.rxbusevent.ClickCollectAlbumE
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.space.fragment.SpaceSearchFragment
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.datasdk.model.SpecialModel
import com.ixdatia.datasdk.model.VideoRankModel
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.listener.ExposureListener
import com.ixdatia.liblog.request.RequestUtils
import com.ixdatia.liblog.request.ReportParams
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_collect_album.*

class AlbumCollectFragment : BaseFragment() {

    // Latest selection count pushed from the view model; resetEditUi sets it back to zero.
    private var selectedCount = 0
    // Set once lazyLoad has asked for data, so a request made before the view exists is kept until
    // onViewCreated.
    private var dataRequested = false
    private var viewReady = false
    private var paused = false
    private var rankDelegate: AlbumCollectHeaderAdapter? = null
    // Handed to the header adapter when the header is built; this class never emits on it.
    private val rankSubject = io.reactivex.subjects.PublishSubject.create<VideoRankModel>()
    private lateinit var viewModel: AlbumCollectVM
    private lateinit var albumDelegate: VideoAlbumAdapter
    private lateinit var adapter: ReactiveAdapter<SpecialModel>

    companion object {
        private val TAG = "AlbumCollectFragment"

        @JvmStatic
        fun newInstance() = AlbumCollectFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_collect_album, container, false)
    }

    // If lazyLoad ran first, the flag is cleared so the second lazyLoad call gets past its guard
    // and actually loads. Example: lazyLoad sets the flag and returns; here the flag is reset and
    // lazyLoad loads page one.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewReady = true
        setupContent()
        if (dataRequested) {
            dataRequested = false
            lazyLoad()
        }
    }

    // The view model must exist before the album adapter is built, because that adapter reads
    // viewModel.albums. The header is added before the footer.
    private fun setupContent() {
        // Empty state
        ll_empty_root.visibility = View.GONE
        album_ll_rank_entry.visibility = View.GONE
        tvrotate.text = "暂无收藏的专辑哦"
        ivphoto.setImageResource(R.drawable.kongbaiye)

        // Exposure setup
        exposureHelper = ExposureManager()
        exposureHelper.putParam("c_page", "P014")
            .putParam("c_module", "M021")
            .putParam("refreshno", "1")
        // Only batches for this position are reported; the listener ignores every other position.
        exposureHelper.addPosition(14)
        exposureHelper.setListener(object : ExposureListener {
            override fun onExposed(position: Int, list: List<ExposureItem>) {
                if (position == 14) {
                    reportExposure(list)
                }
            }
        })
        exposureHelper?.register(recycler_view, object : ExposureAdapter {
            override fun getDataList(): List<ExposureItem> {
                return viewModel.albums
            }

            override fun refreshHeader(): Int {
                return adapter.getHeaderCount()
            }
        })

        // Adapter setup
        viewModel = AlbumCollectVM(getHostActivity() as BaseActivity)
        albumDelegate = VideoAlbumAdapter(viewModel.albums)
        adapter = ReactiveAdapter<SpecialModel>(albumDelegate, (getHostActivity() as BaseActivity))
        rankDelegate = AlbumCollectHeaderAdapter(rankSubject)
        rankDelegate?.let {
            adapter.addHeader(0, it)
            // With a header present, the grid's top padding is dropped so the header sits flush.
            recycler_view.setPadding(
                recycler_view.paddingLeft,
                0,
                recycler_view.paddingRight,
                recycler_view.paddingBottom
            )
        }
        adapter.addFooter(0, LoadMoreDelegate(viewModel.observeState()))

        // Album click listener
        albumDelegate.setOnSelectListener(object : VideoAlbumAdapter.OnItemSelectListener {
            override fun onItemSelected(position: Int) {
                // The tapped item is toggled first. If that takes the selection past 10, it is
                // toggled back and the toast shows.
                viewModel.toggleSelection(position)
                if (viewModel.countSelected() > 10) {
                    viewModel.toggleSelection(position)
                    ToastUtil.getInstance().showToast5("每次最多能选择10个")
                    return
                }
            }
        })

        // Selected count observer
        viewModel.observeSelectedCount().subscribe(object : Consumer<Any> {
            override fun accept(count: Any?) {
                val cnt = count as Int
                setSelectedCount(cnt)
                updateDeleteButton(cnt)
            }
        })

        // Favorites count observer
        viewModel.observeCount().subscribe(object : Consumer<Any> {
            override fun accept(count: Any?) {
                val cnt = count as Int?
                ToastUtil.getInstance().showToast5("取消收藏成功")
                if (cnt != null && cnt == 0) {
                    ll_empty_root.visibility = View.VISIBLE
                    if (MiscUtils.isBodyBuildTopOn(activity!!)) {
                        album_ll_rank_entry.visibility = View.VISIBLE
                    }
                }
                setEditMode(false)
                resetEditUi()
            }
        })

        // RecyclerView setup
        recycler_view.setAdapter(adapter)
        recycler_view.setItemAnimator(null)

        val layoutManager = GridLayoutManager(getHostActivity(), 2)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers and the first footer span both columns; albums take one. Example: one
                // header and five albums put the header at 0 (span 2), albums at 1 to 5 (span 1),
                // and the load-more footer at 6 (span 2).
                return if (position == 0 && adapter.getHeaderCount() == 1 || position == adapter.getDataCount() + adapter.getHeaderCount()) 2 else 1
            }
        })
        recycler_view.setLayoutManager(layoutManager)

        recycler_view.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
                // The loading flag, set in loadPage and cleared by the state observer, keeps
                // repeated bottom hits from sending the same page twice.
                if (!recycler_view.isLoading && recycler_view.hasMore()) {
                    AppLogger.debug(
                        SpaceSearchFragment.TAG,
                        "开始加载更多page:" + recycler_view.page
                    )
                    loadPage(false)
                }
            }
        })

        // Load state observer
        viewModel.observeState().`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe(object : Consumer<Any> {
            // Every branch clears the loading flag so the next bottom hit can fetch. An empty
            // result hides the list and shows the empty page. The rank entry shows with it only
            // when the flag check passes. No-more stops further paging, while success advances the
            // page used by the next loadPage(false). An error shows its data as a toast when there
            // is data.
            override fun accept(result: Any?) {
                val loadResult = result as LoadResult
                if (loadResult.isEmpty) {
                    recycler_view.visibility = View.GONE
                    recycler_view.setLoading(false)
                    ll_empty_root.visibility = View.VISIBLE
                    if (MiscUtils.isBodyBuildTopOn(activity!!)) {
                        album_ll_rank_entry.visibility = View.VISIBLE
                    }
                } else if (loadResult.isNoMore) {
                    recycler_view.setHasMore(false)
                    recycler_view.setLoading(false)
                } else if (loadResult.isSuccess) {
                    recycler_view.nextPage()
                    AppLogger.debug(TAG, "加载更多完成当前page:" + recycler_view.page)
                    recycler_view.setLoading(false)
                } else if (loadResult.isError) {
                    recycler_view.setLoading(false)
                    if (loadResult.data != null) {
                        ToastUtil.getInstance().showToast5(loadResult.data.toString())
                    }
                }
            }
        })

        // Rank entry click
        if (MiscUtils.isBodyBuildTopOn(activity!!)) {
            album_ll_rank_entry.visibility = View.GONE
            album_ll_rank_entry.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    // Both analytics events are sent before the rank page opens, each with source
                    // value "2".
                    EventLog.reportEventWithSource("e_showdance_bangdan_enter_click", "2")
                    StatUtils.countEventWithLabel(
                        activity,
                        "EVENT_XIUWU_BANGDAN",
                        "2"
                    )
                    IntentUtils.openXiuwuRankWebView(
                        activity,
                        "https://h5.app.example/spa/hotrank/?is_full=1&p_source=1 ",
                        2
                    )
                }
            })
        } else {
            album_ll_rank_entry.visibility = View.GONE
        }

        // Click event collection album
        RxBus.getBusLazy().toFlowable(ClickCollectAlbumE::class.java)
            .`as`(AutoDisposeUtils.autoDispose(this))
            .subscribe(object : Consumer<Any> {
                // Any such event throws away the current pages and reloads from the start.
                override fun accept(event: Any?) {
                    event as ClickCollectAlbumE
                    loadPage(true)
                }
            })
    }

    // A refresh hides the empty views, shows the list and resets the recycler before the request.
    // The loading flag is set before the request so onBottom cannot start a second one. The
    // current recycler page is passed to the view model.
    private fun loadPage(isRefresh: Boolean) {
        if (isRefresh) {
            ll_empty_root.visibility = View.GONE
            album_ll_rank_entry.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
            recycler_view.reset()
        }
        recycler_view.setLoading(true)
        viewModel.loadFavAlbums(recycler_view.page, isRefresh)
    }

    // The first call sets the flag. It loads at once only if the view is ready; later calls return
    // early.
    override fun lazyLoad() {
        if (dataRequested) return
        dataRequested = true
        if (!viewReady) return
        loadPage(true)
    }

    // Looks up the delete label in the host activity, not in this fragment's view, and does
    // nothing if the fragment is detached. A count above zero gives red text with the number; zero
    // gives grey text without it.
    private fun updateDeleteButton(count: Int) {
        val view = activity ?: return
        if (count > 0) {
            view.findViewById<TextView>(com.bokecc.dance.R.id.tv_delete)
                .setTextColor(ContextCompat.getColor(view, com.bokecc.dance.R.color.red))
            view.findViewById<TextView>(com.bokecc.dance.R.id.tv_delete).text =
                "删除（$count）"
        } else {
            view.findViewById<TextView>(com.bokecc.dance.R.id.tv_delete)
                .setTextColor(ContextCompat.getColor(view, com.bokecc.dance.R.color.c_999999))
            view.findViewById<TextView>(com.bokecc.dance.R.id.tv_delete).text = "删除"
        }
    }

    // Puts the host activity's toolbar back into non-edit state: the finish icon is hidden and the
    // text shows again. The delete bar and the watch view are hidden, and the local count is
    // zeroed.
    private fun resetEditUi() {
        val view = activity ?: return
        selectedCount = 0
        view.findViewById<ImageView>(com.bokecc.dance.R.id.ivfinish).visibility = View.GONE
        view.findViewById<TextView>(com.bokecc.dance.R.id.tvfinish).visibility = View.VISIBLE
        view.findViewById<TextView>(com.bokecc.dance.R.id.tvfinish).text = "编辑"
        view.findViewById<TextView>(com.bokecc.dance.R.id.tv_back).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(com.bokecc.dance.R.id.ll_delete).visibility = View.GONE
        view.findViewById<View>(com.bokecc.dance.R.id.v_watch).visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setSelectedCount(count: Int) {
        selectedCount = count
    }

    // Besides switching the adapter's mode, it asks the view model to deselect everything.
    fun setEditMode(selected: Boolean) {
        albumDelegate.setSelectionMode(selected)
        viewModel.selectAll(false)
    }

    fun isSelectionMode(): Boolean {
        return albumDelegate.getSelectionMode()
    }

    // Refuses with a toast when nothing is selected. Otherwise the result comes back through
    // observeCount.
    fun onDeleteClick() {
        if (viewModel.countSelected() == 0) {
            ToastUtil.getInstance().showToast5("至少选择1项")
            return
        }
        viewModel.cancelFavAlbums()
    }

    // Joins the ids of all SpecialModel items in the batch into one object id string with
    // RequestUtils.appendParam. Items of any other type are skipped. One impression is reported
    // per batch.
    private fun reportExposure(list: List<ExposureItem>) {
        val sb = StringBuffer()
        for (item in list) {
            if (item is SpecialModel) {
                RequestUtils.appendParam(sb, item.id)
            }
        }
        ReportParams.Builder()
            .setObjectId(sb.toString())
            .setType("1")
            .setModuleName("M021")
            .build()
            .reportImpression()
    }
}
