package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TinyVideoStickerModel implements Serializable {
    public String id;
    public String type;
    public String effect;
    public String getId() { return id; }
    public String getType() { return type; }
    public void setEffect(String effect) { this.effect = effect; }
    public String theme_url;
    public String getTheme_url() { return theme_url; }
}
