/*
 * One experiment entry, a key paired with its value.
 */
package com.bokecc.basic.utils.experiment

class ExperimentItem {
    val key: String? = null
    val value: String? = null
}
