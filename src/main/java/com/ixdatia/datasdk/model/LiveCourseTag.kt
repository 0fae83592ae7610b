/*
 * Holds one course tag; a plain class, so equality is by reference.
 */
package com.ixdatia.datasdk.model

class LiveCourseTag(val id:Int = 0,
                    val time:Int = 0,
                    val tag:String? = ""

)
