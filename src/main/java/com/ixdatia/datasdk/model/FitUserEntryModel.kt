/*
 * Holds one nullable enter_id string, null until assigned.
 */
package com.ixdatia.datasdk.model

class FitUserEntryModel {
    var enter_id: String? = null
}
