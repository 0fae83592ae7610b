/*
 * Player controller whose isHardwareDecodeEnabled check always returns false.
 */
package com.ixdatia.libijk.controller;

public class DefaultPlayerController extends PlayerControllerBase {
    @Override
    public boolean isHardwareDecodeEnabled() {
        return false;
    }
}
