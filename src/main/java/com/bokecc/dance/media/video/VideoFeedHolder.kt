/*
 * A module-internal subclass of EmptyMediaInfoCallback that adds no members.
 */
package com.bokecc.dance.media.video

import com.bokecc.dance.media.holders.EmptyMediaInfoCallback

class VideoFeedHolder internal constructor() : EmptyMediaInfoCallback() {

}
