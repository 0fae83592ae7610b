/*
 * Immutable survey record; title, button_name and url may be null, ids may not.
 */
package com.ixdatia.datasdk.model

data class SurveyModel (
    val id:Int,
    val title:String?,
    val button_name:String?,
    val url:String?,
    val survey_use_id:Int
)
