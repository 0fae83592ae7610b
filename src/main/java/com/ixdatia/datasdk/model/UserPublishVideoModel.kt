/*
 * Holds one mutable integer flag, is_exist_work, which defaults to 0.
 */
package com.ixdatia.datasdk.model

class UserPublishVideoModel {
    var is_exist_work: Int= 0
}
