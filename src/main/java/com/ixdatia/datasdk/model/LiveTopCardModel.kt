/*
 * Pairs a list of top items with a switch interval that defaults to 30.
 */
package com.ixdatia.datasdk.model

data class LiveTopCardModel(val switch_interval: Long = 30, val list: List<TopItemModel>)
