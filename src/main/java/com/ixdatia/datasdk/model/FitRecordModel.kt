/*
 * Holds a nullable list of score entries, each with nullable string fields.
 */
package com.ixdatia.datasdk.model

class FitRecordModel {

    var list: List<ListBean>? = null

    class ListBean {
        var score: String? = null
        var updated_at: String? = null
    }
}
