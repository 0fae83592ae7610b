/*
 * Wraps a nullable list of vote models, and the list defaults to null.
 */
package com.ixdatia.datasdk.model

data class LiveVoteTemplate(val template: List<LiveVoteModel>? = null){

}
