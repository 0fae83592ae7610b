/*
 * Runnable that dismisses the given coin dialog, and does nothing if it is no longer showing.
 */
package com.bokecc.live

import com.bokecc.live.dialog.ReceiveCoinDialog

internal class DismissCoinDialogTask(private val dialog: ReceiveCoinDialog) : Runnable {
    override fun run() {
        if (dialog.isShowing)
            dialog.dismiss()
    }
}
