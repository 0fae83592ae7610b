package com.ixdatia.datasdk.model;

import android.graphics.Typeface;

import java.io.Serializable;

/**
 * A text sticker of the cover editor: its icon, background and text style, and the text box
 * padding inside the background (dp).
 */
public class StickerTextModel implements Serializable {
    private int id;
    private int imgSoureId;
    private int imgSelectedId;
    private int textBackGround;
    private int textColor;
    private int textHintColor;
    private int textSize;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private int maxLine = 1;
    private boolean singleLine = true;
    private int textLength = 10;
    private int lineTextLength = 10;
    private boolean select;

    public void setSelect(boolean select) { this.select = select; }
    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setImgSource(int imgSoureId, int imgSelectedId, int textBackGround) {
        this.imgSoureId = imgSoureId;
        this.imgSelectedId = imgSelectedId;
        this.textBackGround = textBackGround;
    }
    public int getImgSoureId() { return imgSoureId; }
    public int getImgSelectedId() { return imgSelectedId; }
    public int getTextBackGround() { return textBackGround; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getTextColor() { return textColor; }
    public void setTextHintColor(int textHintColor) { this.textHintColor = textHintColor; }
    public int getTextHintColor() { return textHintColor; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public int getTextSize() { return textSize; }
    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
    public float getPaddingLeft() { return paddingLeft; }
    public float getPaddingTop() { return paddingTop; }
    public float getPaddingRight() { return paddingRight; }
    public float getPaddingBottom() { return paddingBottom; }
    public int getMaxLine() { return maxLine; }
    public boolean isSingleLine() { return singleLine; }
    public int getTextLength() { return textLength; }
    public int getLineTextLength() { return lineTextLength; }
    public Typeface getTypeface() { return Typeface.DEFAULT; }
}
