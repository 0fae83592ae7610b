package com.bokecc.dance.models.event;

/** Tells a list to scroll to the given position. */
public class EventListPosition {
    private final int position;

    public EventListPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
