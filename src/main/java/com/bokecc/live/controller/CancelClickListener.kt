/*
 * Dialog click listener that reports false to the callback for any button.
 */
package com.bokecc.live.controller

import android.content.DialogInterface

class CancelClickListener(val callback: (Boolean) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.invoke(false)
    }
}
