/*
 * Holds one lyric line's text and timestamp, ordered by time, plus a centered text layout built
 * for a given width.
 */
package com.bokecc.tinyvideo.lrcview;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class LrcLine implements Comparable {

    private String text;
    private long timestamp;
    private TextPaint paint;
    private StaticLayout layout;

    @Override
    public int compareTo(Object o) {
        return this.compareTime(((LrcLine) o));
    }

    /**
     * The earlier timestamp sorts first: 3000 against 5000 gives -2000. A null argument gives -1.
     */
    public int compareTime(LrcLine line){
        if (line == null){
            return -1;
        }
        return (int)(this.timestamp - line.getTimestamp());
    }

    void buildLayout(TextPaint paint, int width){
        this.paint = paint;
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    long getTimestamp(){
        return timestamp;
    }

    StaticLayout getLayout(){
        return layout;
    }

    /**
     * Height is line count times text size, so 3 lines at 40 px give 120. It is 0 until
     * buildLayout has run.
     */
    float getHeight(){
        if (paint != null && layout != null){
            return layout.getLineCount() * paint.getTextSize();
        }
        return 0.0f;
    }
}
