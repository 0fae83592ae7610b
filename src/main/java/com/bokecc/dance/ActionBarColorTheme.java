package com.bokecc.dance;

/** The colour theme of the action bar DanceActivity shows. */
public enum ActionBarColorTheme {
    ACTION_BAR_WHITE_THEME
}
