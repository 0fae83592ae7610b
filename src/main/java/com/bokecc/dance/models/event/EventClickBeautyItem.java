/*
 * Same shape as EventChangeBeautyValue: three public ints, type, action and value, set by the
 * constructor.
 */
package com.bokecc.dance.models.event;

public class EventClickBeautyItem {

    public int type;
    public int action;
    public int value;

    public EventClickBeautyItem(int type, int action, int value) {
        this.type = type;
        this.action = action;
        this.value = value;
    }

}
