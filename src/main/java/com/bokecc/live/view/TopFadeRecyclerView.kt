/*
 * A RecyclerView whose bottom fading edge strength is always zero, so any enabled fading edge
 * appears only at the top.
 */
package com.bokecc.live.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class TopFadeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): RecyclerView(context, attrs, defStyle) {

    override fun getBottomFadingEdgeStrength(): Float {
        return 0.0f
    }
}
