/*
 * Carries an int event code and a data string, both set by the constructor.
 */
package com.bokecc.dance.models.event;

/**
 * @description Native向H5传递数据
 */
public class EventNative2H5 {

    public int mEvent;
    public String mData;

    public EventNative2H5(int event, String data) {
        this.mEvent = event;
        this.mData = data;
    }


}
