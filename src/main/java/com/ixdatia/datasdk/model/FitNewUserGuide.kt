/*
 * Holds guide and new_user, defaulting to 0 and false.
 */
package com.ixdatia.datasdk.model

class FitNewUserGuide {
    var guide: Int = 0
    var new_user: Boolean = false
}
