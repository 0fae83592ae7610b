package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A search box: search icon, one-line edit field and a clear button. The clear button shows while
 * there is text; tapping it empties the field and then calls the clear listener.
 */
public class ClearableEditText extends LinearLayout {
    private final ImageView searchIcon;
    private final EditText editText;
    private final ImageView clearButton;
    private OnClickListener onClearListener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                if (onClearListener != null) {
                    onClearListener.onClick(v);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        if (text != null) {
            editText.setSelection(editText.length());
        }
    }

    public void sethint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setClearButtonVisibility(int visibility) {
        clearButton.setVisibility(visibility);
    }

    public void setOnClearListener(OnClickListener listener) {
        onClearListener = listener;
    }

    public void setSearchBg(int resId) {
        setBackgroundResource(resId);
    }

    /** Tints the search icon with the given colour. */
    public void setSearchIcon(int color) {
        searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void clearFocus() {
        editText.clearFocus();
        super.clearFocus();
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        editText.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
        editText.setFocusableInTouchMode(focusableInTouchMode);
    }
}
