package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that first offers the back key to its listener, before the keyboard closes; the
 * listener returns true when it handled it.
 */
public class EditTextSuper extends AppCompatEditText {
    public interface OnBackButtonListener {
        boolean onBack();
    }

    private OnBackButtonListener onBackButtonListener;

    public EditTextSuper(Context context) {
        super(context);
    }

    public EditTextSuper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextSuper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackButtonListener(OnBackButtonListener listener) {
        onBackButtonListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackButtonListener != null && onBackButtonListener.onBack()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
