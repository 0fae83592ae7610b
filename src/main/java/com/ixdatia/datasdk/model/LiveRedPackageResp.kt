/*
 * Pairs a time value with a nullable red-package detail list, null by default.
 */
package com.ixdatia.datasdk.model

data class LiveRedPackageResp(val time: Long = 0, val list: List<RedPackageDetail>? = null)
