package com.bokecc.tinyvideo.interfacelistener;

/**
 * A page of the photo-video editor that previews (music, cover) and is told to stop it.
 */
public interface OnStopPreviewListener {
    /** STOP: stop playing; STOP_AND_NEXT: stop and leave for the next page. */
    enum Signal {
        STOP, STOP_AND_NEXT
    }

    void onStopPreview(Signal signal);
}
