/*
 * Holds a show flag and a time, both defaulting to zero, without data-class equality.
 */
package com.ixdatia.datasdk.model

class LiveRedPoint(val show: Int = 0, val time: Long = 0)
