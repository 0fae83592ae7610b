/*
 * Groups two nullable answer lists with mutable text fields; counts are strings defaulting to "0".
 */
package com.ixdatia.datasdk.model

data class ExerciseAnswersList(

        val choiceness_list: List<ExerciseAnswersModel>? = null, //精选回答
        val list: List<ExerciseAnswersModel>? = null, //最新回答
        var exercise_text: String? = "",//查看更多回答
        var answer_num: String? = "0",//回答数
        var exercise_pv: String? = "0"//浏览数
)
