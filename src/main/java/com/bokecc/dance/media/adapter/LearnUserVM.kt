/*
 * A view model with two private observable lists, one of learn users and one of segments, which
 * nothing outside the class can reach.
 */
package com.bokecc.dance.media.adapter

import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.LearnUserModel
import com.ixdatia.datasdk.model.SegmentModel

class LearnUserVM : RxViewModel() {

    private val learnUsers = MutableObservableList<LearnUserModel>()

    private val segments = MutableObservableList<SegmentModel>()

}
