package com.bokecc.features.download

import com.ixdatia.liblog.exposure.ExposureManager
import kotlin.jvm.internal.Ref

internal class ModuleParamSetter(private val cModule: Ref.ObjectRef<String>) : ExposureManager.ParamsListener {

    /**
     * Reads the shared ref on every call, so the latest value assigned to it is what gets sent.
     */
    override fun applyParams(params: HashMap<String, Any?>) {
        params["c_module"] = cModule.element
    }
}
