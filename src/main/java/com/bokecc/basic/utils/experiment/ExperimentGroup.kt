/*
 * A named group of experiment items, filled when experiment JSON is parsed.
 */
package com.bokecc.basic.utils.experiment

import java.util.ArrayList

class ExperimentGroup {
    val name: String? = ""
    private val description: String? = ""
    val experiments: MutableList<ExperimentItem> = ArrayList()
}
