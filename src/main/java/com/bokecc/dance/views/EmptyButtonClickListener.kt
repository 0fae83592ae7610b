/*
 * Adapts a Kotlin lambda to a click listener, ignoring the clicked view.
 */
package com.bokecc.dance.views

import android.view.View

internal class EmptyButtonClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action()
    }
}
