/*
 * Shows a paged list of new songs in a RecyclerView, and stops or pauses the adapter's playback
 * when the page is hidden, paused or stopped, or when a phone call rings. Loading is deferred:
 * lazyLoad only marks a load as pending until onViewCreated has run, and onViewCreated then starts
 * it before building the list views. Each response is appended to songList, the list is renumbered
 * and the page counter advances. The requesting flag keeps only one request in flight. A
 * call-state listener is registered when the view is created and removed in onDestroy.
 */
package com.bokecc.dance.fragment

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.WeakPhoneStateListener
import com.bokecc.dance.R
import com.bokecc.dance.adapter.Mp3ListAdapter
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.ixdatia.datasdk.model.Mp3Rank

/**
 * 新歌
 *
 */
class NewSongListFragment : BaseFragment() {
    private val songList = ArrayList<Mp3Rank>()
    private var adapter: Mp3ListAdapter? = null
    private var page = 1
    /**
     * Set before a request and cleared on both success and failure, so scroll-to-bottom events
     * that arrive while a page is loading are dropped.
     */
    private var requesting = false
    private var phoneListener: CallStateListener? = null
    /**
     * Once lazyLoad sets it, it stays true after the load starts, so later lazyLoad calls return
     * without reloading. Only startPendingLoad clears it, and the lazyLoad call it makes then sets
     * it again.
     */
    private var loadPending = false
    private var viewCreated = false

    companion object {
        fun create(): NewSongListFragment = NewSongListFragment()

        @JvmStatic
        fun newInstance() = create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_camera_search_song, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A load requested before the view existed starts here, before initViews has created the
        // adapter.
        startPendingLoad()
        initViews()
        registerPhoneListener()
    }

    private fun startPendingLoad() {
        viewCreated = true
        if (loadPending) {
            loadPending = false
            lazyLoad()
        }
    }

    private fun initViews() {
        requireView().findViewById<LinearLayout>(R.id.ll_up_op).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_bottom).visibility = View.GONE

        // The adapter and list are set up only when the host is a BaseActivity. Otherwise adapter
        // stays null and the later adapter?. calls do nothing.
        val baseActivity = hostActivity as? BaseActivity
        baseActivity?.let { activity ->
            this.adapter = Mp3ListAdapter(activity, this.songList)

            requireView().findViewById<RecyclerView>(R.id.rec_view).layoutManager = LinearLayoutManager(hostActivity)
            requireView().findViewById<RecyclerView>(R.id.rec_view).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rec_view).addOnScrollListener(object : OnRcvScrollListener() {
                // Loads the next page using the current page value. Bottom events that repeat
                // during a request are ignored by requestNewSongs.
                override fun onBottom() {
                    super.onBottom()
                    AppLogger.info("NewSongListFragment", "onBottom mPage = $page")
                    requestNewSongs()
                }
            })
        }
    }

    /**
     * Trace: when called before the view exists, it only sets loadPending. startPendingLoad then
     * clears the flag and calls back in, which sets it again and resets to page 1.
     */
    override fun lazyLoad() {
        if (loadPending) {
            return
        }
        loadPending = true
        if (!viewCreated) {
            return
        }
        resetAndLoad()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        stopPlayback()
    }

    override fun onStop() {
        super.onStop()
        stopPlayback()
    }

    fun stopPlayback(){
        // Called from onUserInvisible, onPause and onStop, so playback ends whenever the page
        // leaves the screen.
        this.adapter?.stopPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPhoneListener()
    }

    private fun resetAndLoad() {
        // Page 1 makes the next successful response clear songList before appending.
        this.page = 1
        requestNewSongs()
    }

    private fun requestNewSongs() {
        if (requesting) {
            return
        }
        requesting = true
        ApiRequestHelper.getInstance()
                .requestWithLoader(this, ApiRequestHelper.getBasicService2().getNewMp3Ranks(this.page.toString() + ""), object : SimpleResponseCallback<ArrayList<Mp3Rank>>() {
                    override fun onSuccess(data: ArrayList<Mp3Rank>?, responseInfo: ResponseCallback.ResponseInfo?) {
                        handleSongList(data, responseInfo)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        requesting = false
                    }

                    fun handleSongList(list: ArrayList<Mp3Rank>?, responseInfo: ResponseCallback.ResponseInfo?) {
                        requesting = false
                        // A null or empty page leaves songList and page unchanged, so the next
                        // bottom scroll asks for the same page again.
                        if (list.isNullOrEmpty()) {
                            return
                        }
                        if (page == 1) {
                            this@NewSongListFragment.songList.clear()
                        }
                        // Example: a second page of 20 songs after 20 existing ones gives offset
                        // 20, positions 1 to 40 across the whole list, page 3, and an insert
                        // notice for rows 20 to 39.
                        val offset = this@NewSongListFragment.songList.size
                        this@NewSongListFragment.songList.addAll(list)
                        this@NewSongListFragment.songList.forEachIndexed { index, mp3Rank ->
                            mp3Rank.position = index + 1
                        }
                        this@NewSongListFragment.page += 1
                        this@NewSongListFragment.adapter?.notifyItemRangeInserted(offset, list.size)
                    }
                })
    }

    fun registerPhoneListener() {
        // Unregistering first keeps a recreated view from leaving an earlier listener attached to
        // the telephony service.
        unregisterPhoneListener()
        try {
            this.phoneListener = CallStateListener(this)
            (GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                    .apply { listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun unregisterPhoneListener() {
        try {
            if (this.phoneListener != null) {
                (GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                        .listen(this.phoneListener, PhoneStateListener.LISTEN_NONE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class CallStateListener internal constructor(mainClass: NewSongListFragment) : WeakPhoneStateListener<NewSongListFragment>(mainClass) {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            Log.i("NewSongListFragment", "[Listener]电话号码:$phoneNumber")
            // Acts only while reference is non-null. Ringing pauses the adapter's playback and
            // returning to idle resumes it, while off-hook only logs.
            reference?.apply {
                when (state) {
                    TelephonyManager.CALL_STATE_RINGING -> {
                        Log.i("NewSongListFragment", "[Listener]等待接电话:$phoneNumber")
                        adapter?.pausePlayback()
                    }
                    TelephonyManager.CALL_STATE_OFFHOOK -> Log.i("NewSongListFragment", "[Listener]通话中:$phoneNumber")
                    TelephonyManager.CALL_STATE_IDLE -> {
                        Log.i("NewSongListFragment", "[Listener]电话挂断:$phoneNumber")
                        adapter?.resumePlayback()
                    }
                }
                super.onCallStateChanged(state, phoneNumber)
            }
        }
    }
}
