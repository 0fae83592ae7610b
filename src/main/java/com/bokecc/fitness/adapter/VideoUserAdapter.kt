/*
 * RecyclerView adapter that shows one round avatar per user in the given list. onCreateViewHolder
 * and onBindViewHolder hand off to inflateHolder and bindHolder, which share the host Activity for
 * inflation, image loading and stat counting. setUsers swaps in a whole new list and refreshes
 * every row. An avatar tap only logs and counts an event.
 */
package com.bokecc.fitness.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.FitUserModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_fitness_video_user.*

class VideoUserAdapter(private var activity: Activity, private var users: List<FitUserModel.UserListBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Holds the same Activity as the activity constructor parameter; getActivity() and inflation
    // read it from here.
    private val hostActivity: Activity = activity

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder always builds its holders through
        // inflateHolder.
        bindHolder(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateHolder(parent, viewType)
    }

    fun getActivity(): Activity {
        return hostActivity
    }

    fun inflateHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(hostActivity).inflate(
                R.layout.item_fitness_video_user, parent, false
            )
        )
    }

    fun bindHolder(holder: ViewHolder, position: Int) {
        val userModel = users[position]
        // Resets the image first because a recycled holder may still show the previous user's
        // picture; when avatar is null the default head stays.
        holder.iv_avator.setImageResource(R.drawable.default_round_head)
        userModel.avatar?.let {
            // The avatar string goes through TextFormatUtils.addApiHost before loading. Both the
            // placeholder and the error image fall back to the default head.
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(it))
                .placeholder(R.drawable.default_round_head).error(R.drawable.default_round_head)
                .into(holder.iv_avator)
            // The listener is attached only when an avatar exists.
            holder.iv_avator.setOnClickListener {
                AppLogger.info("VideoUserAdapter", " avator click")
                StatUtils.countEvent(getActivity(),"EVENT_FIT_AVATOR_CLICK")
            }
        }
    }

    override fun getItemCount(): Int {
        return users.size
    }

   
    fun setUsers(users: List<FitUserModel.UserListBean>) {
        // The whole list is replaced, so every row is redrawn rather than only changed items.
        this.users = users
        notifyDataSetChanged()
    }

    // LayoutContainer lets synthetic accessors such as iv_avator resolve against containerView.
    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer{
    }
}
