/*
 * Fieldless type with an empty constructor; instances carry no values.
 */
package com.bokecc.dance.models.event;

public class EventSendClose {

    public EventSendClose(){}
}
