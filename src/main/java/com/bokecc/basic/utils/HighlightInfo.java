/*
 * Mutable holder that pairs a HighlightView with its selected and visible flags.
 */
package com.bokecc.basic.utils;

import com.bokecc.dance.views.HighlightView;

public class HighlightInfo {

    public boolean isSelected;
    public boolean isVisible;
    public HighlightView highlightView;

}
