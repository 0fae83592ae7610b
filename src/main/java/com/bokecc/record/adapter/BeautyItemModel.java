package com.bokecc.record.adapter;

/**
 * One beauty/body option: its label and icon, its type (1 beauty, 2 body), the effect action it
 * sets (-1: the default set) and whether a red dot marks it as changed.
 */
public class BeautyItemModel {
    public String name;
    public int icon;
    public int type;
    public int action;
    private boolean showRed;

    public BeautyItemModel(String name, int icon, int type, int action, boolean showRed) {
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.action = action;
        this.showRed = showRed;
    }

    public BeautyItemModel(String name, int icon, int action, boolean showRed) {
        this(name, icon, 1, action, showRed);
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public boolean isShowRed() {
        return showRed;
    }

    public void setShowRed(boolean showRed) {
        this.showRed = showRed;
    }
}
