/*
 * Holds the settings for drawing one piece of text: content, size, spacing, color, bold, stroke,
 * shadow, padding, line limit, typeface, offset and visibility. Values are plain ints and flags
 * with no range checks or unit conversion. Padding and offset are set as groups through setPadding
 * and setOffset.
 */
package com.bokecc.tinyvideo.model;

import android.graphics.Typeface;

public class TextStyle {
    private String text;
    /**
     * Defaults are textSize 20, typeface Typeface.DEFAULT and visible true. Every other number
     * starts at 0, bold at false and text at null.
     */
    private int textSize = 20;
    private int lineSpacing;//行间距
    private int letterSpacing;//字间距
    /**
     * Stays 0 without a setTextColor call, and 0 as an Android ARGB color int is fully
     * transparent.
     */
    private int textColor;
    private boolean bold;
    private int strokeWidth;
    private int strokeColor;
    private int shadowRadius = 0;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private int maxLines = 0;
    private Typeface typeface = Typeface.DEFAULT;

    private int offsetX = 0;
    private int offsetY = 0;

    private boolean visible = true;

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Replaces all four paddings at once. To change one side, pass the current getter values for
     * the other three.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * A null typeface is stored as given, replacing Typeface.DEFAULT.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Sets both offsets together. To change only offsetX, pass getOffsetY() so offsetY is kept.
     */
    public void setOffset(int offsetX,int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
