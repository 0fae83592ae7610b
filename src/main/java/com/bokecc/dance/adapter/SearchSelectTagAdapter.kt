/*
 * Shows search tags in a row where exactly one can be selected at a time. Tapping an unselected
 * tag clears every tag's flag, posts a ClickSearchTopTagE on the RxBus with the tag's key and
 * position, and marks the tapped tag. The whole range is then redrawn. Selection lives in the
 * model objects, so it survives rebinding.
 */
package com.bokecc.dance.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.RxBus
import com.bokecc.dance.R
import com.bokecc.dance.models.rxbusevent.ClickSearchTopTagE
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdatia.datasdk.model.SearchSelectTagModel

class SearchSelectTagAdapter(private val tags: List<SearchSelectTagModel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag_select_search, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tagViewHolder = holder as TagViewHolder
        // The list must be non-null to bind. getItemCount reports zero for null, so binding only
        // happens with a list present.
        val item = tags!![position]
        tagViewHolder.tagView.text = item.key
        tagViewHolder.tagView.isSelected = item.isSelected()
        tagViewHolder.tagView.setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
            // Tapping the tag that is already selected does nothing and posts no event.
            if (tags[position].isSelected()) {
                return@setOnClickListener
            }
            for (tag in tags) {
                tag.isSelected = false
            }
            // The event is posted before this tag's flag is set. A listener reading the list
            // synchronously therefore sees no tag selected.
            RxBus.getBusLazy().post(ClickSearchTopTagE(item.key, position))
            item.isSelected = true
            // Every row is redrawn because the previously selected row is not tracked.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun getItemCount(): Int {
        return tags?.size ?: 0
    }

    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagView: TextView = view.findViewById(R.id.tv_tag)
    }
}
