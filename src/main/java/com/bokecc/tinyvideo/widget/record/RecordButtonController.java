package com.bokecc.tinyvideo.widget.record;

import android.content.Context;
import android.view.View;

/**
 * Wires the record button: a tap while idle presses record, a tap while the button is activated
 * (recording) asks to cancel.
 */
public class RecordButtonController implements View.OnClickListener {
    private final RecordButtonListener listener;

    public RecordButtonController(Context context, View recordButton, RecordButtonListener listener) {
        this.listener = listener;
        recordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.isActivated()) {
            listener.onRecordCancel(view);
        } else {
            listener.onRecordPressed(view);
        }
    }

    public interface RecordButtonListener {
        void onRecordPressed(View view);

        boolean onRecordCancel(View view);
    }
}
