/*
 * Holds one slide entry; every field has a default, including an empty id.
 */
package com.ixdatia.datasdk.model

data class LiveCourseSlide(val id:String = "",
                           val title:String? = "",
                           val sub_time:String? = "",
                           val pics:List<String>? = null
)
