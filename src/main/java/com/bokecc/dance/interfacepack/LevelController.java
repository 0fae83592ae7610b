/*
 * Contract for reading an integer level and setting it, with a fromCallSite flag.
 */
package com.bokecc.dance.interfacepack;

public interface LevelController {
    void setLevel(int level, boolean fromCallSite);

    int getLevel();
}
