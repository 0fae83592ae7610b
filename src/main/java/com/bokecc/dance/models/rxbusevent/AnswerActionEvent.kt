/*
 * Carries an integer action type code with optional aid and extra strings.
 */
package com.bokecc.dance.models.rxbusevent

/**
 * With no arguments, type is 0, which matches TYPE_DELETE, and aid and extra are empty strings.
 */
data class AnswerActionEvent(val type: Int = 0, val aid: String? = "", val extra: String? = "") {

    companion object {
        const val TYPE_DELETE = 0
        const val TYPE_PRAISE = 1
        const val TYPE_FOLLOW = 2
    }
}
