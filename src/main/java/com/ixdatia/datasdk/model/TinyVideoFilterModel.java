package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TinyVideoFilterModel implements Serializable {
    public int progress;
    public String effect;
    public String mask;
    public String id;
    public String compose_type;
    public String theme_url;
    public String title;
    public String video;
    public String pic;
    public boolean current;
    public int getProgress() { return progress; }
    public void setEffect(String effect) { this.effect = effect; }
    public void setMask(String mask) { this.mask = mask; }
    public String getId() { return id; }
    public String getCompose_type() { return compose_type; }
    public String getTheme_url() { return theme_url; }
    public String getTitle() { return title; }
    public void setVideo(String video) { this.video = video; }
    public String getPic() { return pic; }
    public boolean isCurrent() { return current; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getMask() { return mask; }
    public void setCurrent(boolean current) { this.current = current; }
    public String getVideo() { return video; }
}
