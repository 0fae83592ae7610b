/*
 * Wraps the input method connection so that backspace at a mention works in two steps. The first
 * press selects the whole mention right to left and is consumed. The second press finds the view's
 * selected flag set, passes through and deletes the selection. Ranges come from the edit text's
 * RangeManager, whose selected range is updated on the first step.
 */
package com.bokecc.dance.views.mentionEdit.listener;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.bokecc.dance.views.mentionEdit.MentionEditTextSuper;
import com.bokecc.dance.views.mentionEdit.Range2;
import com.bokecc.dance.views.mentionEdit.manager.RangeManager;

public class MentionInputConnection extends InputConnectionWrapper {

    private final MentionEditTextSuper editText;
    private final RangeManager rangeManager;

    public MentionInputConnection(InputConnection target, boolean mutable,
            MentionEditTextSuper editText) {
        super(target, mutable);
        this.editText = editText;
        this.rangeManager = editText.getRangeManager();
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        Log.i("dev", "sendKeyEvent: " + rangeManager.getRanges().size());
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                && rangeManager != null) {

            final int selectionStart = editText.getSelectionStart();
            final int selectionEnd = editText.getSelectionEnd();

            // Returns the first range whose bounds enclose the caret or selection.
            final Range2 range = rangeManager.findRange(selectionStart, selectionEnd);
            if (range != null) {
                // Example: mention at 4..10 with the caret at 10 is not yet selected and the caret
                // is not at 4, so the else branch selects it; the next press finds the flag set
                // and deletes. A caret at 4 passes straight through.
                if (editText.isSelected() || selectionStart == range.getStart()) { // already selected
                    editText.setSelected(false);
                    return super.sendKeyEvent(event);
                } else { //select composing token
                    editText.setSelected(true);
                    rangeManager.setSelected(range);
                    //selectionStart and selectionEnd are swapped to select from right to left
                    try {
                        setSelection(range.getEnd(), range.getStart());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning true consumes the key, so nothing is deleted on this press.
                    return true;
                }
            } else {
                editText.setSelected(false);
                return super.sendKeyEvent(event);
            }
        } else {
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Some input methods send backspace as a one-character deletion. Turning it into down and
        // up key events routes it through the mention handling above, where only the down event is
        // checked.
        if (beforeLength == 1 && afterLength == 0) {
            // backspace
            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    }

}
