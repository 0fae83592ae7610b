/*
 * Callback that receives a TriggerInfo pairing a monitor with its extras.
 */
package com.ixdatia.android.apm.monitor

interface TriggerListener {
    fun onTrigger(info: TriggerInfo) : Boolean
}
