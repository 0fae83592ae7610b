/*
 * Carries one int, annotated as a packed color value rather than a resource id.
 */
package com.bokecc.dance.models.event;

import androidx.annotation.ColorInt;

/**
 * @description 首页背景色变更
 */
public class EventHomeBgChange {

    public int color = 0;

    public EventHomeBgChange(@ColorInt int color) {
        this.color = color;
    }

}
