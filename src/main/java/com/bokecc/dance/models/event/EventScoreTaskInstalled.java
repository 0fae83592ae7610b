/*
 * packageName starts null, because the no-argument constructor never sets it.
 */
package com.bokecc.dance.models.event;

public class EventScoreTaskInstalled {

    public String packageName;

    public EventScoreTaskInstalled() {
    }

}
