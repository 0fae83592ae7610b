/*
 * Writes the shared holder's current module code into each exposure params map under the c_module
 * key.
 */
package com.bokecc.dance.activity.history

import com.ixdatia.liblog.exposure.ExposureManager
import kotlin.jvm.internal.Ref

internal class ModuleParamsFiller(private val moduleCode: Ref.ObjectRef<String>) : ExposureManager.ParamsListener {
    override fun applyParams(params: HashMap<String, Any>) {
        params["c_module"] = moduleCode.element
    }

}
