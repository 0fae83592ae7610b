/*
 * Mutable segment record whose fields default to empty, zero or false.
 */
package com.ixdatia.datasdk.model

class SegmentModel {

    var name: String = ""
    var pic: String = ""
    var start_time: Long = 0
    var end_time: Long = 0
    var type:Int = 0
    var isSelected = false

}
