/*
 * Shows a ranking of users by flower count from a caller-owned ArrayList in list order, so each
 * rank is the position plus one. Each row loads a rounded avatar asynchronously and shows a medal
 * image for the first three rows, with a numeric rank for the others. Tapping the avatar opens
 * that user's profile. onCreateViewHolder and onBindViewHolder only delegate to
 * createItemViewHolder and bindItem.
 */
package com.bokecc.dance.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageRequestBuilder
import com.bokecc.dance.R
import com.bokecc.dance.views.CircleImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.datasdk.model.FlowerRankModel

/**
 * activity inflates the rows, supplies resources for the rounded avatar and starts the profile
 * screen; the bitmap callback dereferences it with !!, so it must be non-null when images arrive.
 */
class FlowerRankAdapter(private val activity: Activity?, private val models: ArrayList<FlowerRankModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun bindItem(holder: ItemViewHolder, position: Int) {
        val model = models[position]
        val avatarUrl = TextFormatUtils.addApiHost(model.avatar)
        // The tag records which url this holder currently expects; rebinding replaces it, and the
        // callback below drops any bitmap whose url no longer matches.
        holder.ivImageView.tag = avatarUrl
        // The placeholder stays visible until the bitmap is ready, and stays for good when no
        // image loads.
        holder.ivImageView.setImageResource(R.drawable.default_round_head)
        if (TextUtils.isEmpty(model.avatar)) {
            holder.ivImageView.setImageResource(R.drawable.default_round_head)
        }
        GlideUtils.loadUrlBitmap(avatarUrl, object : ImageRequestBuilder.ImageLoadCallback {
            override fun onResourceReady(bitmap: Bitmap) {
                // Prevents a late result from landing on a recycled view. For example, if this
                // holder was rebound from row 3 to row 12, row 3's avatar is discarded.
                if (holder.ivImageView.tag != avatarUrl) return
                val drawable = RoundedBitmapDrawableFactory.create(activity!!.resources, bitmap)
                holder.ivImageView.setImageDrawable(drawable)
            }
        })
        // Rows 0, 1 and 2 get the gold, silver and copper images instead of a number; both
        // branches set visibility so recycled rows switch correctly.
        if (position == 0 || position == 1 || position == 2) {
            holder.tvPraiseRank.visibility = View.GONE
            holder.ivPraiseRank.visibility = View.VISIBLE
            when (position) {
                0 -> holder.ivPraiseRank.setImageResource(R.drawable.icon_gold)
                1 -> holder.ivPraiseRank.setImageResource(R.drawable.icon_silver)
                else -> holder.ivPraiseRank.setImageResource(R.drawable.icon_copper)
            }
        } else {
            holder.tvPraiseRank.visibility = View.VISIBLE
            holder.ivPraiseRank.visibility = View.GONE
        }
        // The text is set even for medal rows, where it is hidden; for example, position 4 shows
        // "5".
        holder.tvPraiseRank.text = "" + (position + 1)
        holder.tvRankUserName.text = model.name
        // The count is followed by a fixed unit suffix.
        holder.tvRankUserCount.text = "${model.num}朵"
        holder.ivImageView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                // Uses this row's uid; -1 is passed through unchanged.
                IntentUtils.openUserProfileFrom(activity, model.uid, -1)
            }
        })
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_flower_rank, parent, false))
    }

    override fun getItemCount() = models.size

    /**
     * All five views are assigned in init, so the lateinit fields are set before any bind reads
     * them.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var ivImageView: CircleImageView
        lateinit var tvPraiseRank: TextView
        lateinit var ivPraiseRank: ImageView
        lateinit var tvRankUserName: TextView
        lateinit var tvRankUserCount: TextView

        init {
            ivImageView = view.findViewById<CircleImageView>(R.id.ivRankAvatar)
            tvPraiseRank = view.findViewById<TextView>(R.id.tvPraiseRank)
            ivPraiseRank = view.findViewById<ImageView>(R.id.ivPraiseRank)
            tvRankUserName = view.findViewById<TextView>(R.id.tvRankUserName)
            tvRankUserCount = view.findViewById<TextView>(R.id.tvRankUserCount)
        }
    }
}
