/*
 * Holds an exercise's summary (whether one exists, its id, title, view count and answer count) as
 * nullable strings, and two summaries are equal when all five fields match.
 */
package com.ixdatia.datasdk.model

/**
 * 练习题
 */
data class ExerciseModel(
    val is_exercise: String? = "0",       //	是否有练习
    var eid: String? = "",      //	练习id
    var text: String? = "",      //	练习标题
    var pv: String? = "0",      //	练习浏览数
    var answer_num: String? = "0"  //	回答人数
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExerciseModel) return false

        if (is_exercise != other.is_exercise) return false
        if (eid != other.eid) return false
        if (text != other.text) return false
        if (pv != other.pv) return false
        if (answer_num != other.answer_num) return false

        return true
    }

    /**
     * Folds each field's hash into the total with multiplier 31; a null field adds 0 through
     * Kotlin's nullable hashCode, so all-null fields give 0.
     */
    override fun hashCode(): Int {
        var result = is_exercise.hashCode()
        result = 31 * result + eid.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + pv.hashCode()
        result = 31 * result + answer_num.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExerciseModel(is_exercise=$is_exercise, eid=$eid, text=$text, pv=$pv, answer_num=$answer_num)"
    }
}
