/*
 * Shows a list of videos with cover, title, participant count and duration, and tracks one
 * selected row. Selection is stored in each TDVideoModel's selecttype field (1 means selected), so
 * the state lives in the caller's list. A tap clears selecttype on every model, marks the tapped
 * one, redraws all rows, then reports the position through itemClickListener. A tap on the row
 * that is already selected does nothing.
 */
package com.bokecc.dance.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.DurationFormatter
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.tinyvideo.widget.DynamicHeightImageView
import com.bokecc.tinyvideo.widget.rclayout.RCRatioFrameLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class FitnessPlayListAdapter(private val videos: List<TDVideoModel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called only after the selection has changed; parent is passed as null and id as 0, so
     * listeners can rely only on view and position.
     */
    var itemClickListener: AdapterView.OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fitness_player, parent, false))
    }

    /**
     * A null list is shown as an empty list.
     */
    override fun getItemCount() = videos?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val videoHolder = holder as VideoHolder
        val model = videos?.get(position)
        videoHolder.titleText.text = model?.title
        // A hits_total of "-1" hides both the participant count and the duration; their texts are
        // still set below but stay invisible.
        if (TextUtils.equals(model?.hits_total, "-1")) {
            videoHolder.peopleNumText.visibility = View.GONE
            videoHolder.durationText.visibility = View.GONE
        } else {
            videoHolder.peopleNumText.visibility = View.VISIBLE
            videoHolder.durationText.visibility = View.VISIBLE
        }
        videoHolder.peopleNumText.text = "${TextFormatUtils.formatCount(model?.hits_total)}人参与"
        if (model?.selecttype == 1) {
            videoHolder.selectView.visibility = View.VISIBLE
        } else {
            videoHolder.selectView.visibility = View.GONE
        }
        ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(model?.pic)).placeholder(R.drawable.defaut_pic)
                .error(R.drawable.defaut_pic)
                .into(videoHolder.coverImage)
        // The text is cleared first so a recycled row never keeps the previous item's duration
        // when this item has none or it fails to parse.
        videoHolder.durationText.text = ""
        try {
            if (!TextUtils.isEmpty(model?.duration)) {
                // duration holds whole seconds; for example "95" becomes 95000 ms before
                // formatting. Non-numeric text throws NumberFormatException, which is caught below
                // and leaves the text empty.
                val secons = Integer.parseInt(model?.duration)
                videoHolder.durationText.text = DurationFormatter.formatDuration((secons * 1000).toLong())
            }
        } catch (e: Exception) {
        }
        videoHolder.itemView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                // The listener is not called when the user taps the row that is already selected.
                if (model?.selecttype == 1) return
                videos?.forEach {
                    it.selecttype = 0
                }
                model?.selecttype = 1
                // Every row is refreshed because the index of the old selection is not stored.
                notifyItemRangeChanged(0, videos?.size ?: 0)
                // position is the value captured when this row was bound.
                itemClickListener?.onItemClick(null, v, position, 0)
            }
        })
    }

    /**
     * Views are looked up once per holder; ids come from two R classes, so the inflated layout
     * must contain all of them.
     */
    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText = view.findViewById<TextView>(com.ixdatia.fitness.R.id.tv_title)
        val peopleNumText = view.findViewById<TextView>(R.id.tv_people_num)
        val selectView = view.findViewById<View>(R.id.v_select)
        val coverImage = view.findViewById<DynamicHeightImageView>(com.ixdatia.fitness.R.id.iv_cover)
        val durationText = view.findViewById<TextView>(com.ixdatia.fitness.R.id.tv_duration)
        private val imageFrame = view.findViewById<RCRatioFrameLayout>(com.ixdatia.fitness.R.id.fl_img)

        init {
            // Rounds the cover frame's corners by 4dp converted to pixels.
            imageFrame.setRadius(ScreenUtils2.dpToPx(4f))
        }
    }
}
