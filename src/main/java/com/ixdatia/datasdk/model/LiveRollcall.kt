/*
 * Rollcall counts, reward and timing figures; only time has no default, so callers must supply it.
 */
package com.ixdatia.datasdk.model

data class LiveRollcall(val course_total: Int = 0,
                       val course_curr: Int = 0,
                       val send_num: Int = 0,
                       val reward: Int = 0,
                       var rollcall: Int = -1,
                       val time: Int,
                       val finish_time: Int = 0,
                       var confirm: Int = 0,
                       val reward_every: Int = 0)
