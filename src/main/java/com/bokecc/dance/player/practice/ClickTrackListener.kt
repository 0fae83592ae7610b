/*
 * Does nothing when clicked, so pressing the button only closes the dialog.
 */
package com.bokecc.dance.player.practice

import android.content.DialogInterface

// 取消按钮的空监听
internal object ClickTrackListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
