/*
 * A shared dialog button listener that cancels whichever dialog it is attached to.
 */
package com.bokecc.dance.activity

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
