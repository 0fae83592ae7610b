/*
 * Shows a text entry dialog and reports to an InputListener: a non-empty trimmed entry goes to
 * onSend and closes the dialog, while an empty one only shows a toast. Layout changes of the
 * outside area measure how much of the window the soft keyboard hides. While the keyboard is open
 * they send a height to onHeightChanged. When it closes, or the outside area is tapped, they
 * cancel through onHidden and then dismiss. The listener is called without null checks, so
 * setListener must run before the dialog is shown.
 */
package com.bokecc.record.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Field;

public class StickerInputDialog extends Dialog {


    LinearLayout sendLayout;
    TextView sendText;

    EditText inputEditText;

    private InputListener listener;

    private TextWatcher textWatcher;

    private Context context;

    private int lastKeyboardDiff = 0;

    public StickerInputDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.layout_sticker_input_box);
        initViews();
    }

    /**
     * Every layout set through here gets its views looked up again and its click, editor and
     * keyboard handlers rewired.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    View editTextArea;

    private void initViews() {
        sendLayout = (LinearLayout) findViewById(R.id.ll_send_message);
        sendText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_send);
        inputEditText = (EditText) findViewById(R.id.et_input_message);
        editTextArea = findViewById(R.id.ll_edit_text_area);
        setSendEnabled(false);
        // A watcher stored before the views existed is attached here.
        if (textWatcher != null)
            inputEditText.addTextChangedListener(textWatcher);
        try {
            // set the cursor drawable through the hidden TextView field
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(inputEditText, R.drawable.cursor_edit_text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Button sends are trimmed, as are editor action sends.
                submit(inputEditText.getText().toString().trim());
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE and IME_NULL submit and consume the action; SEND closes the dialog without
                // sending and returns false, so default handling still runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_NULL:
                        submit(inputEditText.getText().toString().trim());
                        return true;
                    case EditorInfo.IME_ACTION_SEND:
                        dismiss();
                        break;
                }
                return false;
            }
        });

        findViewById(R.id.rl_outside_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                if (getWindow() != null) {
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // Root height minus the visible frame's bottom is the height the keyboard
                    // hides, e.g. 2340 - 1500 = 840; zero or less means nothing covers the bottom.
                    int currKeyboardDiff = getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
                    if (currKeyboardDiff <= 0) {
                        // Only a drop from a positive previous value counts as closing, so a
                        // layout pass where the keyboard never opened does not dismiss the dialog.
                        if (lastKeyboardDiff > 0) {
                            listener.onHidden();
                            dismiss();
                        }
                    }
                    lastKeyboardDiff = currKeyboardDiff;
                    if (currKeyboardDiff > 0) {
                        // Adds the edit area's height plus two thirds of it, dividing first: a
                        // cover of 840 and an area of 100 gives 840 + 100 + 66 = 1006.
                        listener.onHeightChanged(currKeyboardDiff + editTextArea.getHeight() + editTextArea.getHeight() / 3 * 2);
                    }
                    Log.d("key_height", "curr_diff =" + currKeyboardDiff + " last_diff =" + lastKeyboardDiff);
                }
            }
        });

        findViewById(R.id.rl_outside_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                listener.onHidden();
                dismiss();
            }
        });
    }

    /**
     * Input arrives trimmed, so whitespace-only text counts as empty and gets the toast.
     */
    private void submit(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            listener.onSend(msg);
            dismiss();
        } else {
            ToastUtil.getInstance().showToast5("请输入内容");
        }
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * Kept so initViews can reattach it after a new layout; each call adds a watcher without
     * removing earlier ones.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        if (inputEditText != null)
            inputEditText.addTextChangedListener(textWatcher);
    }

    public interface InputListener {
        void onSend(String message);

        void onHeightChanged(int height);

        void onHidden();
    }

    /**
     * When disabled, the label drops to half opacity and the send layout stops taking taps; the
     * dialog starts out disabled.
     */
    public void setSendEnabled(boolean enabled) {
        if (enabled)
            sendText.setAlpha(1f);
        else
            sendText.setAlpha(0.5f);
        sendLayout.setEnabled(enabled);
    }

    @Override
    public void show() {
        super.show();
        inputEditText.requestFocus();
    }

    @Override
    public void dismiss() {
        // Resetting the stored cover height keeps a positive value from this session from being
        // read, on the next show, as a keyboard that just closed.
        super.dismiss();
        lastKeyboardDiff = 0;
        inputEditText.clearFocus();
    }
}
