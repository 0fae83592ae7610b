package com.bokecc.dance.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An edit field for comments with @mentions. A mention is a match of the pattern given to
 * setPattern. Backspace right after a mention deletes the whole mention; typing "@" is reported
 * to the listener. With setAtUser(true) the mentions are shown in the link colour.
 */
public class MentionEditText extends AppCompatEditText {

    /** What happens to mentions while the user types; override the events wanted. */
    public static class OnMentionInputListener {
        /** "@" was typed. */
        public void onMentionCharacterInput() {
        }

        /** A whole mention is about to be deleted. */
        public void onMentionStart() {
        }

        /** A whole mention was deleted. */
        public void onMentionDeleted() {
        }

        /** The deletion of a mention is over. */
        public void onMentionEnd() {
        }
    }

    private Pattern pattern;
    private boolean atUser;
    private OnMentionInputListener listener;

    public MentionEditText(Context context) {
        super(context);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && listener != null && s.charAt(start) == '@') {
                    listener.onMentionCharacterInput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                colorMentions(s);
            }
        });
    }

    public void setPattern(String regex) {
        pattern = Pattern.compile(regex);
    }

    public void setAtUser(boolean atUser) {
        this.atUser = atUser;
        colorMentions(getText());
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.listener = listener;
    }

    private void colorMentions(Editable text) {
        if (text == null) {
            return;
        }
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        if (!atUser || pattern == null) {
            return;
        }
        Matcher matcher = pattern.matcher(text);
        int color = getLinkTextColors().getDefaultColor();
        while (matcher.find()) {
            text.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Deletes the mention that ends at the cursor, if any; true when one was deleted. */
    private boolean deleteMentionAtCursor() {
        Editable text = getText();
        int cursor = getSelectionStart();
        if (pattern == null || text == null || cursor != getSelectionEnd() || cursor <= 0) {
            return false;
        }
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (matcher.end() == cursor) {
                if (listener != null) {
                    listener.onMentionStart();
                }
                text.delete(matcher.start(), matcher.end());
                if (listener != null) {
                    listener.onMentionDeleted();
                    listener.onMentionEnd();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) {
            return null;
        }
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && deleteMentionAtCursor()) {
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0 && deleteMentionAtCursor()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteMentionAtCursor()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
