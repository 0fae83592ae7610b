/*
 * Pairs an int position, starting at 0, with a name that starts null; neither setter checks its
 * value.
 */
package com.bokecc.tinyvideo.model;

public class NamedIndex {
    private int position = 0;
    private String name;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
