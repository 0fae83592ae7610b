/*
 * Consumes every long press by returning true, so no default long-click handling follows.
 */
package com.bokecc.live.course

import android.view.View

object LongClickBlocker:View.OnLongClickListener{
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
