/*
 * AppBarLayout drag callback that refuses every drag, so touches cannot drag the app bar directly.
 */
package com.bokecc.fitness.activity

import com.google.android.material.appbar.AppBarLayout

class FitnessImmersivePlayActivityDragCallback internal constructor() : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return false
    }
}
