package com.bokecc.dance.app.components

import com.bokecc.basic.utils.experiment.ABParamManager

/**
 * The experiment gates the components consult. No experiment key or config field turns the CDN
 * retry of failed downloads on, so it stays behind ABParamManager's never-enabled gate.
 */
class ExperimentGateHolder private constructor() {

    fun isCdnRetryEnabled(): Boolean = ABParamManager.isNeverEnabled()

    companion object {
        @JvmStatic
        val instance: ExperimentGateHolder by lazy { ExperimentGateHolder() }
    }
}
