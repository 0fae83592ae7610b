package com.bokecc.tinyvideo.widget.record;

import android.content.Context;
import android.view.View;

/**
 * Hands the taps on a record button to its listener: a tap on a button that is not activated asks
 * to start (the listener counts down and then activates it), a tap on an activated one asks to
 * cancel.
 */
public class RecordButtonController {

    public RecordButtonController(Context context, View recordButton, final RecordButtonListener listener) {
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isActivated()) {
                    listener.onRecordCancel(v);
                } else {
                    listener.onRecordPressed(v);
                }
            }
        });
    }

    public interface RecordButtonListener {
        void onRecordPressed(View view);

        boolean onRecordCancel(View view);
    }
}
