/*
 * Holds fitness_task and fitness_task_time, both ints defaulting to 0.
 */
package com.ixdatia.datasdk.model

class FlowerSwitchModel {
    var fitness_task:Int = 0
    var fitness_task_time:Int = 0
}
