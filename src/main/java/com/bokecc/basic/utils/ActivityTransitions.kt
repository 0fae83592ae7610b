/*
 * Picks an enter/exit animation pair for a transition code and passes it to
 * overridePendingTransition, once when a screen opens and once when it closes. Code 0 and any
 * unknown code slide sideways, 2 slides from the bottom over a half fade, and 1 and 4 pass 0 for
 * both animations. Code 3 reads the pair from the launching Intent's custom_trans_animation int
 * array. Android applies the pair only when it is called right after startActivity or finish.
 */
package com.bokecc.basic.utils

import android.app.Activity
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity

class ActivityTransitions {
    fun applyEnterAnimation(activity: Activity?, transition: Int) {
        var enterAnim = 0
        var exitAnim = 0
        // -1 means unset, and only code 3 sets it, from a third array element. It then replaces
        // the exit animation, so [a, b, c] gives enter a and exit c.
        var topExitAnim = -1
        when (transition) {
            0 -> {
                enterAnim = R.anim.slide_in_right
                exitAnim = R.anim.slide_out_left
            }

            1 -> {
            }

            2 -> {
                enterAnim = R.anim.slide_in_from_bottom_quick
                exitAnim = R.anim.half_fade_out
            }

            4 -> {
                enterAnim = 0
                exitAnim = 0
            }

            3 -> {
                val animations =
                    activity?.getIntent()?.getIntArrayExtra("custom_trans_animation")
                if (animations!!.size >= 2) {
                    enterAnim = animations[0]
                    exitAnim = animations[1]
                }
                if (animations.size > 2) {
                    topExitAnim = animations[2]
                }
            }

            else -> {
                enterAnim = R.anim.slide_in_right
                exitAnim = R.anim.slide_out_left
            }
        }
        if (topExitAnim != -1) exitAnim = topExitAnim
        // BaseActivity instances go through their own superOverridePendingTransition. A null
        // activity makes the method do nothing.
        if (activity is BaseActivity) {
            activity.superOverridePendingTransition(enterAnim, exitAnim)
        } else {
            activity?.overridePendingTransition(enterAnim, exitAnim)
        }
    }

    fun applyExitAnimation(activity: Activity?, transition: Int) {
        var enterAnim = 0
        var exitAnim = 0
        when (transition) {
            0 -> {
                enterAnim = R.anim.slide_in_left
                exitAnim = R.anim.slide_out_right
            }

            1 -> {
            }

            2 -> {
                enterAnim = R.anim.half_fade_in
                exitAnim = R.anim.slide_out_to_bottom_quick
            }

            4 -> {
                enterAnim = 0
                exitAnim = 0
            }

            3 -> {
                val animations =
                    activity?.getIntent()?.getIntArrayExtra("custom_trans_animation")
                // Four or more elements use the third and fourth as the closing pair, so [a, b, c,
                // d] gives enter c and exit d here. Two or three elements fall back to the first
                // two.
                if (animations!!.size >= 4) {
                    enterAnim = animations[2]
                    exitAnim = animations[3]
                } else if (animations.size >= 2) {
                    enterAnim = animations[0]
                    exitAnim = animations[1]
                }
            }

            else -> {
                enterAnim = R.anim.slide_in_left
                exitAnim = R.anim.slide_out_right
            }
        }
        if (activity is BaseActivity) {
            activity.superOverridePendingTransition(enterAnim, exitAnim)
        } else {
            activity?.overridePendingTransition(enterAnim, exitAnim)
        }
    }

    companion object
}
