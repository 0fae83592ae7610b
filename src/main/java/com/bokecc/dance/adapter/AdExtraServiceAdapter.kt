/*
 * Lists extra services in a plain ListView-style adapter, showing each service's title and icon in
 * one row. It reuses row views through a holder stored in the view's tag. A null service list
 * shows as an empty list.
 */
package com.bokecc.dance.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.AdExtraService

class AdExtraServiceAdapter(private val context: Context, val services: ArrayList<AdExtraService>?) : BaseAdapter() {

    /**
     * A null list counts as zero rows, so getView is never asked for a position in a missing list.
     */
    override fun getCount() = services?.size ?: 0

    override fun getItem(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ServiceViewHolder
        val service: AdExtraService? = services?.get(position)
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused. Each view this adapter creates carries a ServiceViewHolder, so the
        // cast holds for views it made.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_mine_fragment_service, null)
            holder = ServiceViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ServiceViewHolder
        }
        // 加载值
        holder.nameView?.text = service?.title

        // A null icon URL is still handed to ImageLoader.
        ImageLoader.loadUrlFromContext(context, service?.icon).withDefaults().into(holder.iconView)
        return view
    }

    inner class ServiceViewHolder(view: View) {
        val iconView: ImageView = view.findViewById(R.id.iv_service_icon)
        val nameView: TextView? = view.findViewById(R.id.tv_service_name)
    }
}
