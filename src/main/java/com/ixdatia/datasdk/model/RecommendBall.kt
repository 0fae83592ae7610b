/*
 * Pairs an Int time with a mutable list of Recommend entries.
 */
package com.ixdatia.datasdk.model

class RecommendBall (
        var time: Int,
        var myspace_activity: List<Recommend>
)
