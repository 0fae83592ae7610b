/*
 * Dialog click handler that reports a declined choice by calling the callback with false,
 * whichever button was pressed.
 */
package com.bokecc.live.controller

import android.content.DialogInterface

class CancelDialogListener(private val callback: (Boolean) -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.invoke(false)
    }
}
