package com.bokecc.dance.views.mentionEdit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import com.bokecc.dance.views.mentionEdit.listener.MentionInputConnection;
import com.bokecc.dance.views.mentionEdit.listener.MentionTextWatcher;
import com.bokecc.dance.views.mentionEdit.manager.RangeManager;

/**
 * The edit field the mention listeners work on: it keeps the mention ranges in a RangeManager,
 * moves them as text changes (MentionTextWatcher), and deletes a mention as a whole on backspace
 * (MentionInputConnection). isSelected() tells whether a mention is selected for deletion.
 */
public class MentionEditTextSuper extends AppCompatEditText {
    private final RangeManager rangeManager = new RangeManager();

    public MentionEditTextSuper(Context context) {
        super(context);
        init();
    }

    public MentionEditTextSuper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEditTextSuper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new MentionTextWatcher(this));
    }

    public RangeManager getRangeManager() {
        return rangeManager;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        return target == null ? null : new MentionInputConnection(target, true, this);
    }
}
