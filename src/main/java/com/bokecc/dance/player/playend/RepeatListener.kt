/*
 * Callback invoked when the repeat view on the play-end screen is tapped.
 */
package com.bokecc.dance.player.playend

interface RepeatListener {
    fun onRepeat()
}
