/*
 * Supplies one shared DialogInterface click listener whose onClick does nothing with the dialog or
 * the button.
 */
package com.bokecc.dance.player.practice

import android.content.DialogInterface

internal class DialogClickTracker : DialogInterface.OnClickListener {

    companion object {
        val instance = DialogClickTracker()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
