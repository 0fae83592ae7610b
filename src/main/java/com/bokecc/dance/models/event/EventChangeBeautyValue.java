/*
 * Plain carrier of three public ints, type, action and value, filled by its constructor.
 */
package com.bokecc.dance.models.event;

public class EventChangeBeautyValue {

    public int type;
    public int action;
    public int value;

    public EventChangeBeautyValue(int type, int action, int value) {
        this.type = type;
        this.action = action;
        this.value = value;
    }

}
