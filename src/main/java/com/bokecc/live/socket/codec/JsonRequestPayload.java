/*
 * Holds a name and an arbitrary value set through setters; the class has no getters.
 */
package com.bokecc.live.socket.codec;

public class JsonRequestPayload {
    private String name;

    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
