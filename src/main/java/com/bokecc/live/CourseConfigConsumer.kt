/*
 * Stores the datas of each received course-format response into LiveConfig.courseProjectionConfig,
 * overwriting the previous value even when datas is null. LiveConfig.queryStreamFormat2 calls it
 * on success.
 */
package com.bokecc.live

import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.CourseProjectionConfig
import io.reactivex.functions.Consumer

/**
 * 课程模式返回观察者
 */
object CourseConfigConsumer : Consumer<BaseModel<CourseProjectionConfig>> {

    fun saveCourseConfig(result: BaseModel<CourseProjectionConfig>) {
        LiveConfig.courseProjectionConfig = result.datas
    }

    override fun accept(result: BaseModel<CourseProjectionConfig>) {
        saveCourseConfig(result)
    }

}
