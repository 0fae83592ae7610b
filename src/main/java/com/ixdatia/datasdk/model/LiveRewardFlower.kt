/*
 * Mutable nullable title and detail strings; both must be passed, with no defaults.
 */
package com.ixdatia.datasdk.model

data class LiveRewardFlower(var title: String?, var detail: String?)
