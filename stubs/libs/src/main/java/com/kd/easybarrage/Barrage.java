// Stand-in for EasyBarrage, which no registry serves: a working barrage (bullet-comment) view over the framework.
package com.kd.easybarrage;

/** One bubble: its text, text colour and background (colour or drawable resources). */
public class Barrage {
    private final String content;
    private final int textColor;
    private final int background;

    public Barrage(String content, int textColorRes, int backgroundRes) {
        this.content = content;
        this.textColor = textColorRes;
        this.background = backgroundRes;
    }

    public String getContent() { return content; }
    public int getTextColor() { return textColor; }
    public int getBackground() { return background; }
}
