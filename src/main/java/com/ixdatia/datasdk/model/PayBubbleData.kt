/*
 * Three integers plus a nullable mutable PayBubbleItem list, compared by identity.
 */
package com.ixdatia.datasdk.model

class PayBubbleData(val start: Int, val display: Int, val interval: Int, val list: MutableList<PayBubbleItem>?)
