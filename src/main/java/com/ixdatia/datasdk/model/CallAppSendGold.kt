/*
 * Carries a single send_gold count, which defaults to 0 when absent.
 */
package com.ixdatia.datasdk.model

data class CallAppSendGold(val send_gold: Int = 0)
