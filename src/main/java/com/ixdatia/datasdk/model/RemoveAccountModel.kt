/*
 * Carries a notice text and a balance; both are nullable and mutable.
 */
package com.ixdatia.datasdk.model

data class RemoveAccountModel(
    var notice: String?,
    var balance: Double?
)
