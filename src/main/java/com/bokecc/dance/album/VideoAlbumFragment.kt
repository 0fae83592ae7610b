/*
 * Shows an album screen: a two-column grid of the album's videos with a header and a load-more
 * footer, plus title, favorite, share and back buttons. onCreate reads the "oid" and "f_module"
 * arguments. initViews then builds VideoAlbumVM, connects the adapter to the view model's video
 * list, album info and state streams, and subscribes to them to update the toolbar and stop the
 * refresh and loading indicators. A pull-down calls loadData, which asks the view model for the
 * page held by recycler_view. The share fields are filled from album info and read later by the
 * share button.
 */
package com.bokecc.dance.album

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.TDVideoModel
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import kotlinx.android.synthetic.main.fragment_video_album.*

class VideoAlbumFragment : BaseFragment() {
    private val TAG = "VideoAlbumFragment"

    private var oid: String = ""
    private var fModule: String = ""

    companion object {
        /**
         * The keys "oid" and "f_module" must match the ones onCreate reads back.
         */
        fun newInstance(oid: String, fModule: String?): VideoAlbumFragment {
            val fragment = VideoAlbumFragment()
            val bundle = Bundle()
            bundle.putString("oid", oid)
            bundle.putString("f_module", fModule)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        oid = arguments?.get("oid") as String
        fModule = arguments?.get("f_module") as String
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_album, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private lateinit var mAlbumViewModel: VideoAlbumVM
    private lateinit var mAlbumDelegate: AlbumVideoAdapter
    private lateinit var mAdapter: ReactiveAdapter<TDVideoModel>
    // Each album info emission overwrites these share fields, and the share button reads them
    // later.
    private var shareTitle: String = ""
    private var shareContent: String = ""
    private var shareUrl: String = ""
    private var sharePic: String = ""
    private fun initViews() {
        mAlbumViewModel = VideoAlbumVM().apply {
            setActivity(hostActivity as BaseActivity)
        }
        // The delegate and the span lookup below both read the same list from the view model.
        mAlbumDelegate = AlbumVideoAdapter(mAlbumViewModel.getVideoList(), fModule, oid)
        mAdapter = ReactiveAdapter(mAlbumDelegate, hostActivity as BaseActivity)
        // The header sits at adapter position 0, so the span lookup turns an adapter position into
        // a list index with position - 1.
        mAdapter.addHeader(0, VideoAlbumHeaderAdapter(mAlbumViewModel.observeAlbumInfo(), fModule))
        mAdapter.addFooter(0, LoadMoreDelegate(mAlbumViewModel.observeState()))
        recycler_view.adapter = mAdapter
        recycler_view.itemAnimator = null
        val layoutManager = GridLayoutManager(hostActivity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Header, footer and items of type 10004 take both columns
            override fun getSpanSize(position: Int): Int {
                // With one header and 6 videos, positions 1 to 6 are videos and position 1 + 6 = 7
                // is the load-more footer, so it spans 2. Position 3 reads list index 2.
                if (position == 0 || position == mAdapter.getHeaderCount() + mAdapter.getDataCount())
                    return 2
                return if (mAlbumViewModel.getVideoList().isEmpty() || mAlbumViewModel.getVideoList()[position - 1].item_type != 10004) {
                    1
                } else {
                    2
                }
            }
        }
        recycler_view.layoutManager = layoutManager
        // This subscription is not kept or disposed, unlike the state subscription below, which is
        // tied to the fragment by AutoDispose.
        mAlbumViewModel.getVideoList().observe().subscribe(IgnoreConsumer)
        mAlbumViewModel.observeAlbumInfo().subscribe {
            title.text = it.name
            shareTitle = it.share_title
            shareContent = it.share_content
            sharePic = it.share_pic
            shareUrl = it.share_url

            // An is_fav of 0 shows the empty icon, and any other value shows the collected icon.
            if (it.is_fav == 0) {
                iv_collect.setImageResource(R.drawable.icon_header_collect)
            } else {
                iv_collect.setImageResource(R.drawable.icon_header_collected)
            }
            // The listener is set again on every emission, so it acts on the latest album info. An
            // is_fav of 1 cancels the favorite, and any other value adds one.
            iv_collect.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (AccountUtils.isLoggedIn()) {
                        mAlbumViewModel.reportAlbumClick(it, fModule)
                        if (it.is_fav == 1) {
                            mAlbumViewModel.cancelFavorite(it)
                        } else {
                            mAlbumViewModel.addFavorite(it)
                        }
                    } else {
                        IntentUtils.showLogin(context)
                    }
                }
            })
            // INVISIBLE hides the button but keeps its space in the layout, so the toolbar does
            // not shift.
            if (it.pic_is_close==1) {
                iv_collect.visibility = View.VISIBLE
            } else {
                iv_collect.visibility = View.INVISIBLE
            }

            // Album info arriving ends both the pull-to-refresh animation and the list's loading
            // flag.
            pull_layout.stopPullBehavior()
            recycler_view.setLoading(false)
        }

        // This only swaps the icon. The click listener keeps the album info from the last
        // observeAlbumInfo emission.
        mAlbumViewModel.observeFavChange().subscribe {
            if (it.is_fav == 0) {
                iv_collect.setImageResource(R.drawable.icon_header_collect)
            } else {
                iv_collect.setImageResource(R.drawable.icon_header_collected)
            }
        }

        mAlbumViewModel.observeState().`as`(AutoDisposeUtils.autoDispose(this)).subscribe {
            // An empty result hides the list, and "no more" stops further paging. An error only
            // shows a toast when it carries data, and clears the loading flag.
            if (it.isEmpty) {
                recycler_view.visibility = View.GONE
                recycler_view.setLoading(false)
                pull_layout.stopPullBehavior()
            } else if (it.isNoMore) {
                recycler_view.setHasMore(false)
                recycler_view.setLoading(false)
                pull_layout.stopPullBehavior()
            } else {
                if (it.isSuccess) {
                    pull_layout.stopPullBehavior()
                    recycler_view.setLoading(false)
                } else if (it.isError) {
                    pull_layout.stopPullBehavior()
                    recycler_view.setLoading(false)
                    it.data?.let {
                        ToastUtil.getInstance().showToast5(it.toString())
                    }
                }
            }
        }

        iv_share.setOnClickListener {
            // Sharing is skipped until album info has supplied a share URL.
            if (TextUtils.isEmpty(shareUrl)) {
                return@setOnClickListener
            }
            IntentUtils.shareVideo(hostActivity, sharePic, shareUrl, shareContent, null, shareTitle, null, 0, "1")
        }

        iv_back.setOnClickListener {
            hostActivity?.finish()
        }

        pull_layout.setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullDown() {
                // The isLoading check keeps a pull-down from starting a second request while one
                // is still running.
                if (recycler_view != null && !recycler_view.isLoading)
                    loadData(true)
            }

            override fun onPullUp() {
            }

        })

        // Only pull-down is enabled, which matches the empty onPullUp handler.
        pull_layout.setPullUpEnabled(false)
        // The loading flag is cleared before autoRefresh, so the isLoading check in onPullDown
        // does not block the first load.
        recycler_view.setLoading(false)
        pull_layout.autoRefresh()
    }

    // On a refresh, recycler_view is reset before its page is read, so the request carries the
    // page value left after the reset. The id and page go into an ordered map that is passed to
    // the view model along with the refresh flag.
    private fun loadData(refresh: Boolean) {
        if (refresh) {
            recycler_view.reset()
        }
        recycler_view.setLoading(true)
        oid?.let {
            val requestParams: MutableMap<String, Any> = linkedMapOf()
            requestParams["id"] = it
            requestParams["page"] = recycler_view.page
            mAlbumViewModel.loadVideoAlbum(requestParams, refresh)
        }
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
