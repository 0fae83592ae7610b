/*
 * Holds today_type and today_status, both defaulting to 0.
 */
package com.ixdatia.datasdk.model

class FitPlanModel {

    var today_type: Int = 0
    var today_status: Int = 0
}
