// Stand-in for com.daasuu.mp4compose.FillMode of Mp4Composer (MasayukiSuda), which no registry serves.
package com.daasuu.mp4compose;

/** How the source picture fits the output size. */
public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
