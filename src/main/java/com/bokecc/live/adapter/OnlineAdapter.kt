/*
 * Lists the users currently in a live room, each shown as an avatar that may carry a rank crown
 * and a gold-coin badge. setUsers copies the given list into the adapter's own list and redraws
 * everything; clearUsers empties it. bindItem chooses the crown and badge background by rank
 * string r and shows the coin badge only for a positive gold_coin. Tapping an avatar opens
 * LiveFollowDialog for that user, using the follow flag as it stands at the time of the tap.
 */
package com.bokecc.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.CircleImageView
import com.bokecc.live.dialog.LiveFollowDialog
import com.ixdatia.datasdk.model.OnlineUser

class OnlineAdapter(private val context: Context, private var followEnabled: Boolean): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter's own copy: setUsers copies the elements, so later changes to the caller's list
     * have no effect until setUsers is called again.
     */
    private val users: MutableList<OnlineUser> = ArrayList()
    /**
     * Evaluated once at construction, so a later login or group change is not reflected in dialogs
     * opened from this adapter.
     */
    private val vipEnabled = AccountUtils.isLoggedIn() && "8" == AccountUtils.getGroupId()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.let { bindItem(it as ViewHolder, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun setFollowEnabled(enabled: Boolean) {
        this.followEnabled = enabled
    }

    /**
     * Read inside the click listener rather than captured at bind time, so setFollowEnabled
     * applies to rows that are already on screen.
     */
    fun isFollowEnabled() = followEnabled

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_live_online, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = users.size

    fun bindItem(viewHolder: ViewHolder, position: Int) {
        val user = users[position]
        // The avatar path h goes through addApiHost before loading, and the default round head is
        // shown until it loads.
        ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(user.h)).placeholder(R.drawable.default_round_head).into(viewHolder.avatar)

        // Ranks 1 to 3 get a gold, silver or copper crown; everyone else none
        when (user.r) {
            "1" -> {
                viewHolder.crownView.visibility = View.VISIBLE
                viewHolder.crownView.setImageResource(R.drawable.icon_gold)
                // Every branch sets both crown and coin visibility, which matters because holders
                // are recycled; a count of zero or less hides the badge, and a positive count is
                // shown through formatCount.
                if (user.gold_coin > 0) {
                    viewHolder.coinView.visibility = View.VISIBLE
                    viewHolder.coinView.text = TextFormatUtils.formatCount(user.gold_coin.toString())
                    viewHolder.coinView.background = context.resources?.getDrawable(R.drawable.shape_b3f7b01c_r100)
                } else {
                    viewHolder.coinView.visibility = View.GONE
                }
            }
            "2" -> {
                viewHolder.crownView.visibility = View.VISIBLE
                viewHolder.crownView.setImageResource(R.drawable.icon_silver)
                if (user.gold_coin > 0) {
                    viewHolder.coinView.visibility = View.VISIBLE
                    viewHolder.coinView.text = TextFormatUtils.formatCount(user.gold_coin.toString())
                    viewHolder.coinView.background = context.resources.getDrawable(R.drawable.shape_b3cbcbcb_r100)
                } else {
                    viewHolder.coinView.visibility = View.GONE
                }
            }
            "3" -> {
                viewHolder.crownView.visibility = View.VISIBLE
                viewHolder.crownView.setImageResource(R.drawable.icon_copper)
                if (user.gold_coin > 0) {
                    viewHolder.coinView.visibility = View.VISIBLE
                    viewHolder.coinView.text = TextFormatUtils.formatCount(user.gold_coin.toString())
                    viewHolder.coinView.background = context.resources.getDrawable(R.drawable.shape_b3d58469_r100)
                } else {
                    viewHolder.coinView.visibility = View.GONE
                }
            }
            else -> {
                // Any rank other than "1", "2" or "3", including null, gets no crown but keeps its
                // coin badge on a separate background.
                viewHolder.crownView.visibility = View.GONE
                if (user.gold_coin > 0) {
                    viewHolder.coinView.visibility = View.VISIBLE
                    viewHolder.coinView.text = TextFormatUtils.formatCount(user.gold_coin.toString())
                    viewHolder.coinView.background = context.resources.getDrawable(R.drawable.shape_b3000000_r100)
                } else {
                    viewHolder.coinView.visibility = View.GONE
                }
            }
        }
        // The dialog gets an empty room id here, unlike the chat list, which passes its roomId.
        viewHolder.avatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LiveFollowDialog(context, user.uid, null, isFollowEnabled(), vipEnabled, "").show()
            }
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView = itemView.findViewById(R.id.iv_avatar)
        val coinView: TextView = itemView.findViewById(R.id.tv_coin)
        val crownView: ImageView = itemView.findViewById(R.id.iv_crown)
    }

    /**
     * Replaces the whole list and redraws all rows; passing an empty list has the same effect as
     * clearUsers.
     */
    fun setUsers(users: List<OnlineUser>) {
        this.users.clear()
        this.users.addAll(users)
        notifyDataSetChanged()
    }

    fun clearUsers() {
        this.users.clear()
        notifyDataSetChanged()
    }

}
