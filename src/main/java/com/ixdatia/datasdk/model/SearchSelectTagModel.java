package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SearchSelectTagModel implements Serializable {
    public String key;
    public boolean selected;
    public void setKey(String key) { this.key = key; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isSelected() { return selected; }
}
