/*
 * Declares no fields, only a no-argument constructor.
 */
package com.bokecc.dance.models.event;

public class EventSearchHotKeyword {

    public EventSearchHotKeyword() {
    }

}
