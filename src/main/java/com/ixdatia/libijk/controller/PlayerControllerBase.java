package com.ixdatia.libijk.controller;

/**
 * Player settings a controller decides; by default hardware decoding is used where available.
 */
public abstract class PlayerControllerBase {
    public boolean isHardwareDecodeEnabled() {
        return true;
    }
}
