/*
 * Pause ad listener that takes no action when the ad loads or closes.
 */
package com.bokecc.fitness.activity

import com.bokecc.fitness.FitnessPauseAdController

class FitnessImmersivePlayActivityPauseAdListener internal constructor() : FitnessPauseAdController.PauseAdListener {

    override fun onAdLoaded() {
    }

    override fun onAdClosed() {
    }
}
