/*
 * Callback receiving a new boolean value.
 */
package com.bokecc.dance.interfacepack;

public interface BooleanCallback {
    void onChanged(boolean value);
}
