/*
 * Keeps a single observable list of tags. setTags replaces its contents in place, so anyone
 * holding the list from getTags sees the new tags.
 */
package com.bokecc.dance.media.adapter

import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.VideoTagsModel

class VideoTagVM : RxViewModel() {

    private val tags = MutableObservableList<VideoTagsModel>()


    fun getTags(): MutableObservableList<VideoTagsModel> {
        return tags
    }

    /**
     * An empty input list leaves the tags empty.
     */
    fun setTags(tagslist: List<VideoTagsModel>) {
        tags.clear()
        tags.addAll(tagslist)
    }
}
