/*
 * Holds a progress value and a paused flag, readable through getters only.
 */
package com.bokecc.record.model;

public class RecordStatus {

    int progress;

    boolean paused;

    public int getProgress() {
        return progress;
    }

    public boolean isPaused() {
        return paused;
    }

}
