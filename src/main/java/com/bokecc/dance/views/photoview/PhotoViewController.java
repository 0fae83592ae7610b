package com.bokecc.dance.views.photoview;

import android.view.View;

/** What a PhotoView tells about taps. */
public class PhotoViewController {

    public interface VideoSendListener {
        /** A tap on the photo, at x and y as fractions (0..1) of the photo's width and height. */
        void onPhotoTap(View view, float x, float y);

        /** A tap beside the photo. */
        void onOutsidePhotoTap();
    }
}
