package com.bokecc.dance.playerfragment.interfaces;

/** How a seek was made: by dragging the seek bar or by sliding over the video. */
public enum SeekMode {
    SLIDE_SEEK_BAR,
    SLIDE_SCREEN
}
