/*
 * Plain holder of four upgrade fields, each defaulting to empty or zero.
 */
package com.ixdatia.datasdk.model

class LiveUpgrade(val version: String = "", val show_nums: Int = 0, val is_close: Int = 0, val content: String = "")
