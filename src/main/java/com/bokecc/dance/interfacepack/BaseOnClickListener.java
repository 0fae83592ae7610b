package com.bokecc.dance.interfacepack;

import android.view.View;

/** The base of the dialogs' click listeners: subclasses do the work and call super.onClick. */
public class BaseOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
