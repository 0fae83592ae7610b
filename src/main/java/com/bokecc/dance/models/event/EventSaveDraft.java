/*
 * No fields; creating an instance needs no arguments.
 */
package com.bokecc.dance.models.event;

public class EventSaveDraft {

    public EventSaveDraft(){

    }

}
