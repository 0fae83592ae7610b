/*
 * Empty class with a no-argument constructor; it holds no state.
 */
package com.bokecc.dance.models.event;

public class EventSquareHotBanner {
    public EventSquareHotBanner() {
    }
}
