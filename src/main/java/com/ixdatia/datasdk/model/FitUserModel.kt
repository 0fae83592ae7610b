/*
 * Holds a total count, a nullable user list and optional cheer data.
 */
package com.ixdatia.datasdk.model

class FitUserModel {
    var total: Int = 0
    var user_list: List<UserListBean>? = null
    var cheer_list: CheerListBean? = null

    class UserListBean {
        var uid: String? = null
        var name: String? = null
        var avatar: String? = null
        var cheered: Int = 0
        var robot: Int = 0
    }

    /**
     * Entries in uids are full UserListBean objects, not bare uid strings.
     */
    class CheerListBean {
        var uids: List<UserListBean>? = null
        var msg: String? = null
    }
}
