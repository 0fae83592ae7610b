package com.bokecc.dance.media.interfaces;

/**
 * Lets an object receive the PlayerControl it should drive.
 */
public interface PlayerControlBinder {
    void bindControl(PlayerControl playerControl);
}
