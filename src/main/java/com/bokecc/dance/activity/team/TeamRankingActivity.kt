/*
 * Shows the city ranking of teams for the team id passed in the "teamid" extra. onCreate sets up
 * the title, back button and list, then requests a TeamRanking. On success the header gets a
 * city-prefixed title, the vitality and rank line and the team photo, and the list is either
 * refilled or swapped for the empty-state text. The adapter holds the same ArrayList object as
 * mTeamList, so clearing and refilling that list followed by notifyDataSetChanged is how the rows
 * get refreshed.
 */
package com.bokecc.dance.activity.team

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.TeamRanking

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_team_ranking.*

class TeamRankingActivity : BaseActivity() {

    // Default title; on success it becomes the city name followed by this text.
    val ranking: String = "舞队排名"
    lateinit var mTeamRankingAdapter: TeamRankingAdapter

    // True while a ranking request is in flight; both callbacks reset it so a later call can run
    // again.
    var mIsGetMembers = false
    var mTeamID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_ranking)
        StatUtils.countEvent(this, "EVENT_GCW_RANK")
        readTeamId()
        initUI()
        // Called after initUI because the success handler uses mTeamRankingAdapter, a lateinit set
        // there.
        getTeamRanking()
    }

    private fun readTeamId() {
        mTeamID = intent.getStringExtra("teamid")
    }

    fun initUI() {
        findViewById<TextView>(R.id.tv_title).setText(ranking)
        findViewById<TextView>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // mTeamList is declared further down, but property initializers run at construction,
        // before onCreate, so it is already a non-null empty list here.
        mTeamRankingAdapter = TeamRankingAdapter(mTeamList)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = mTeamRankingAdapter
    }

    // True hides the list and shows the no-ranking text; false does the reverse.
    fun setNoRankingUI(noMembers: Boolean) {
        if (!noMembers) {
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_no_ranking).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_ranking).visibility = View.VISIBLE
        }
    }

    fun getTeamRanking() {
        // Drops the call while an earlier request is still pending.
        if (mIsGetMembers) return
        mIsGetMembers = true
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getTeamRanking(mTeamID), object : SimpleResponseCallback<TeamRanking>() {
            override fun onSuccess(data: TeamRanking?, info: ResponseCallback.ResponseInfo?) {
                mIsGetMembers = false
                data?.let {
                    // An empty city keeps the plain default title.
                    if (!TextUtils.isEmpty(it.city)) {
                        findViewById<TextView>(R.id.tv_title).text = it.city + ranking
                    }

                    setVitalityRanking(it.team_vitality, it.city_top, findViewById<TextView>(R.id.tv_team_ranking_num))

                    if (!TextUtils.isEmpty(it.photo)) {
                        loadAvatar(it.photo, findViewById(R.id.iv_team_avatar), false, true)
                    }

                    // A null or empty team list shows the empty state and leaves mTeamList as it
                    // was, hidden behind the text.
                    if (it.teams != null && it.teams.size > 0) {
                        setNoRankingUI(false)
                        // Replaces the contents rather than appending, so a repeated load does not
                        // duplicate rows.
                        mTeamList.clear()
                        mTeamList.addAll(it.teams)
                        mTeamRankingAdapter.notifyDataSetChanged()
                    } else {
                        setNoRankingUI(true)
                    }
                }
            }

            override fun onFailure(data: String?, code: Int) {
                mIsGetMembers = false
                ToastUtil.getInstance().showToast5(data)
            }
        })
    }

    // Same instance the adapter receives as mTeams; getItemCount and the last-row check read this
    // field directly, which matches mTeams because they are one object.
    var mTeamList: ArrayList<TeamRanking.TeamsBean> = arrayListOf()

    inner class TeamRankingAdapter(private val mTeams: ArrayList<TeamRanking.TeamsBean>)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder?)?.bind(mTeams[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_team_ranking, parent, false))
        }

        override fun getItemCount(): Int = mTeamList.size

        inner class ViewHolder : RecyclerView.ViewHolder, LayoutContainer {
            override val containerView: View
                get() {
                    return mContainerView
                }
            private val mContainerView: View
            constructor(itemView: View) : super(itemView) {
                mContainerView = itemView
            }

            fun bind(team: TeamRanking.TeamsBean, position: Int) {
                // Ranks are 1-based: position 0 shows "1".
                containerView.findViewById<TextView>(R.id.tv_num).setText("${position + 1}")

                // The empty-string branches clear text left over from the team this recycled row
                // showed before.
                if (!TextUtils.isEmpty(team.name)) {
                    containerView.findViewById<TextView>(R.id.tv_team_name).setText(team.name)
                } else {
                    containerView.findViewById<TextView>(R.id.tv_team_name).setText("")
                }

                if (!TextUtils.isEmpty(team.score)) {
                    containerView.findViewById<TextView>(R.id.tv_team_score).setText(team.score)
                } else {
                    containerView.findViewById<TextView>(R.id.tv_team_score).setText("")
                }

                // Without a photo the default head is set, so a recycled row does not keep another
                // team's image.
                if (!TextUtils.isEmpty(team.photo)) {
                    loadAvatar(team.photo, containerView.findViewById<ImageView>(R.id.iv_item_team_avatar), false, true)
                } else {
                    containerView.findViewById<ImageView>(R.id.iv_item_team_avatar).setImageResource(R.drawable.default_round_head)
                }

                // Hides the divider on the last row only; with 3 teams that is position 2.
                if (position == (mTeamList.size - 1)) {
                    containerView.findViewById<View>(R.id.line_bottom).visibility = View.GONE
                } else {
                    containerView.findViewById<View>(R.id.line_bottom).visibility = View.VISIBLE
                }

                // Re-set on every bind so the click opens the team bound to this row, not the one
                // the recycled view held earlier.
                containerView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        IntentUtils.openTeamDetail(this@TeamRankingActivity, team.id)
                    }
                })
            }

        }
    }

    // isRound and isOrg are checked separately, so both true would load the image twice; both
    // callers in this class pass false and true, so only the original-size rounded load runs.
    private fun loadAvatar(url: String, imageView: ImageView, isRound: Boolean, isOrg: Boolean) {
        if (!TextUtils.isEmpty(url)) {
            if (isRound) {
                GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(url), imageView, R.drawable.default_round_head, R.drawable.default_round_head)
            }
            if (isOrg) {
                GlideUtils.displayUrlSizedRoundOriginal(TextFormatUtils.addApiHost(url),
                        imageView, R.drawable.default_round_head, R.drawable.default_round_head)
            }
        }
    }

    private fun setVitalityRanking(activity: String, cityTop: String, textView: TextView) {
        // &nbsp; is used because HTML collapses ordinary spaces. For activity "120" and cityTop
        // "5" it shows "活跃度120" and then "排名5", both numbers in orange.
        textView.text = android.text.Html.fromHtml("<font color='#333333'>活跃度</font>" +
                "<font color='#ff9800'>${activity}&nbsp;&nbsp;&nbsp;&nbsp;</font>" +
                "  <font color='#333333'>排名</font>" +
                "<font color='#ff9800'>${cityTop}</font>")
    }
}
