package com.bokecc.tinyvideo.model;

/**
 * Sticky event carrying a theme activity just created (id, name, description) back to the
 * creating page.
 */
public class ThemeActiveEvent {
    private final String id;
    private final String name;
    private final String desc;

    public ThemeActiveEvent(String id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
