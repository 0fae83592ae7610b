/*
 * Shows a bottom-anchored, paged list of users ranked by contribution, sliding it in and out with
 * animations. The view attaches itself to the given parent when constructed and starts invisible.
 * show() resets to page 1 and requests data for the current anchor id, and scrolling to the bottom
 * of the list requests the next page. loadData() allows only one request at a time through
 * isLoading, writes results into a list that RankAdapter reads directly, and re-requests when the
 * page changed while a response was pending. Tapping a row opens a follow dialog for that user.
 */
package com.bokecc.live.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.BigLevelHelper
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.bokecc.live.dialog.LiveFollowDialog
import com.ixdatia.datasdk.model.OnlineUser
import kotlinx.android.synthetic.main.layout_gift_rank.view.*

class GiftRankView(context: Context, group: ViewGroup) : RelativeLayout(context) {
    private var isAnchor = false
    private var anchorId: String? = null
    private var mIsShowing = false
    // RankAdapter holds this same list instance, so changes here appear once notifyDataSetChanged
    // is called.
    private val mOnlineUsers: MutableList<OnlineUser> = arrayListOf()
    // The 1-based page requested next: raised on bottom scroll, reset by show() and rolled back on
    // failure.
    private var mPage = 1
    private var isLoading = false
    // Set false by an empty page, which stops bottom-scroll loading until a non-empty page sets it
    // true again.
    private var isHasMore = true
    private var rankAdapter: RankAdapter? = null

    init {
        group.addView(this, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM, TRUE)
        })
        // INVISIBLE rather than GONE keeps the layout measured, so show() only has to flip
        // visibility and animate.
        visibility = View.INVISIBLE
        inflate(context, R.layout.layout_gift_rank, this)
        rankAdapter = RankAdapter(context, mOnlineUsers)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = rankAdapter
        iv_close.setOnClickListener { dismiss() }
        recycler_view.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
                // Pages advance only while no request is running, so repeated bottom events during
                // a load of page 2 cannot skip to page 4.
                if (!isLoading && isHasMore) {
                    mPage++
                    loadData()
                }
            }
        })
        rl_root.setOnClickListener {
            dismiss()
        }
    }

    fun setAnchor(anchor: Boolean) {
        isAnchor = anchor
        rankAdapter?.setAnchor(isAnchor)
    }
    // Reads the adapter's flag, which setAnchor keeps equal to the field, and falls back to false
    // without an adapter.
    fun isAnchor() = rankAdapter?.isAnchor() ?: false
    fun getAnchorId() = anchorId
    fun setAnchorId(anchorId: String?) {
        this.anchorId = anchorId
    }
    fun show() {
        // Without an anchor id there is nothing to query, so the view stays hidden.
        if (anchorId.isNullOrEmpty()) return
        // If a request for page 3 is still pending, loadData returns at once, and that response's
        // callback notices the page change and requests page 1.
        mPage = 1
        loadData()
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_scenic_in)
        this.visibility = View.VISIBLE
        startAnimation(animation)
        mIsShowing = true
    }

    fun dismiss() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_exit_out)
        animation?.apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {}

                // Hiding waits for the exit animation to finish, while mIsShowing below is cleared
                // at once.
                override fun onAnimationEnd(animation: Animation?) {
                    visibility = View.INVISIBLE
                }
            })
        }
        mIsShowing = false
        this.startAnimation(animation)
    }

    fun isShowing() = mIsShowing

    fun loadData() {
        if (isLoading) return
        isLoading = true
        // Captured so the callbacks can tell whether mPage moved while the request was pending.
        val page = mPage
        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getBasicService2().queryGiftList(anchorId, page),
                object : SimpleResponseCallback<ArrayList<OnlineUser>>() {
                    override fun onSuccess(json: ArrayList<OnlineUser>?, respInfo: ResponseInfo?) {
                        // Stale result, for example page 3 arriving after show() reset to page 1:
                        // it is dropped and the current page is requested instead.
                        if (page != mPage) {
                            isLoading = false
                            loadData()
                            return
                        }
                        // A null body changes neither the list nor isHasMore.
                        json?.apply {
                            if (this.isNotEmpty()) {
                                // Only page 1 replaces the list and later pages append, so an
                                // empty page 1 leaves the previous rows shown.
                                if (mPage == 1) mOnlineUsers.clear()
                                mOnlineUsers.addAll(this)
                                rankAdapter?.notifyDataSetChanged()
                                isHasMore = true
                            } else {
                                isHasMore = false
                            }
                        }
                        isLoading = false
                    }

                    override fun onFailure(respInfo: String?, errorCode: Int) {
                        isLoading = false
                        if (page != mPage) {
                            loadData()
                            return
                        }
                        // Undoes the bottom-scroll increment so the next bottom event asks for the
                        // same page again, while page 1 stays at 1.
                        if (page > 1) mPage--
                    }
                })
    }

    // Reads the view's list by reference, so it never changes the list itself and relies on the
    // view to notify it.
    class RankAdapter(private val mContext: Context, private val rankUsers: List<OnlineUser>) : RecyclerView.Adapter<ViewHolder>() {
        private var isAnchor = false
        fun isAnchor() = isAnchor
        fun setAnchor(isAnchor: Boolean) {
            this.isAnchor = isAnchor
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(mContext, LayoutInflater.from(parent.context).inflate(R.layout.item_gift_rank, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val onlineUser = rankUsers[position]
            // Rank is the row position plus one, so the server's order is the ranking.
            holder.tv_num.text = "${position + 1}"
            ImageLoader.loadUrlFromContext(mContext, TextFormatUtils.addApiHost(onlineUser.h))
                .placeholder(R.drawable.default_round_head).applyDefaults().into(holder.iv_avatar)
            holder.tv_name.text = onlineUser.name
            holder.levelLayout.setLevel(onlineUser.level.toInt())
            // The count goes through formatCount and then gets the fixed label text appended.
            holder.tv_gold_coin.text =
                "${TextFormatUtils.formatCount(onlineUser.gold_coin.toString())}贡献值"
            holder.rl_root.setOnClickListener {
                // The organization flag is true only for a logged-in account whose group id equals
                // "8", and it is passed to the dialog along with isAnchor.
                val isOrganization = AccountUtils.isLoggedIn() && "8" == AccountUtils.getGroupId()
                val mProfileDialog = LiveFollowDialog(
                    mContext,
                    onlineUser.uid,
                    null,
                    isAnchor,
                    isOrganization,
                    ""
                )
                mProfileDialog.show()
            }
        }

        override fun getItemCount(): Int {
            return rankUsers?.size ?: 0
        }
    }

    // Looks views up by id once per holder, and levelLayout wraps layout_big_level so binding only
    // calls setLevel.
    class ViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
        var tv_num: TextView = view.findViewById(com.ixdatia.fitness.R.id.tv_num)
        var iv_avatar: CircleImageView = view.findViewById(com.ixdatia.fitness.R.id.iv_avatar)
        var tv_gold_coin: TextView = view.findViewById(com.ixdatia.fitness.R.id.tv_gold_coin)
        var tv_name: TextView = view.findViewById(com.ixdatia.fitness.R.id.tv_name)
        var layout_big_level: RelativeLayout = view.findViewById(com.ixdatia.fitness.R.id.layout_big_level)
        var rl_root: RelativeLayout = view.findViewById(com.ixdatia.fitness.R.id.rl_root)
        var levelLayout = BigLevelHelper(context, layout_big_level)
    }
}
