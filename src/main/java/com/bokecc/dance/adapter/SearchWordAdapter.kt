/*
 * Shows search suggestion words, one per row, as plain left-aligned black text. A single click
 * listener set by the screen is shared by all rows. Each row's tag holds its position, so the
 * listener can look up keywords[tag] to find the word that was tapped.
 */
package com.bokecc.dance.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.ixdatia.datasdk.model.SearchKey

class SearchWordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read at bind time, so rows bound before it is set get a null listener until they are
     * rebound.
     */
    var clickListener: View.OnClickListener? = null
    /**
     * The keywords shown, one a row; empty until the screen sets them, and each new list is shown
     * at once.
     */
    var keywords: List<SearchKey> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflated layout's root is used directly as the row view.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_suggest_word, parent, false)) {
            override fun toString(): String {
                return super.toString()
            }
        }
    }

    override fun getItemCount(): Int {
        return keywords.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast requires the root of item_search_suggest_word to be a TextView.
        val tv = holder.itemView as TextView
        tv.setBackgroundResource(R.color.transparent)
        // The background, padding, color and gravity are set again on every bind, so these values
        // override the layout. The padding is 8 dp on the left, 3 dp on the top and bottom, and 0
        // on the right.
        val pad = ScreenUtils2.dpToPx(3F)
        tv.setPadding(ScreenUtils2.dpToPx(8F), pad, 0, pad)
        tv.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
        tv.gravity = Gravity.LEFT
        tv.text = keywords[position].keyword
        // The position is stored as the tag so the shared listener can tell which keyword was
        // clicked.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(clickListener)
    }
}
