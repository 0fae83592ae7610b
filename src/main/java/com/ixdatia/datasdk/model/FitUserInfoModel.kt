/*
 * Holds four int fields, each defaulting to 0.
 */
package com.ixdatia.datasdk.model

class FitUserInfoModel {
    var only_keep_tag: Int = 0
    var keep_tag: Int = 0
    var guide: Int = 0
    var fit_exe: Int = 0
}
