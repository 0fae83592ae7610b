/*
 * Bottom text-entry dialog for live comments. The send button, or the Done or Enter editor action,
 * hands the trimmed text to a SendListener, clears the field and closes the dialog; empty text
 * only shows a toast. A layout listener on the outer view measures how much of the window the soft
 * keyboard covers and reports that height. It calls onCancel when the keyboard goes away or the
 * outer area is tapped. setListener must be called before the dialog is shown, because these
 * callbacks use the listener without a null check.
 */
package com.bokecc.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;

import java.lang.reflect.Field;

public class InputBoxDialog extends Dialog {

    private Context context;
    /**
     * Last measured keyboard height in pixels; a change from positive to zero or below is taken as
     * the keyboard closing.
     */
    private int keyboardHeight = 0;
    private SendListener listener;
    LinearLayout sendLayout;
    EditText inputEdit;
    View editArea;

    public InputBoxDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.layout_live_input_box);
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    /**
     * Looks up the views in the current content layout and wires them, so it must run after
     * setContentView; a later run replaces the listeners set by an earlier one.
     */
    private void initViews() {
        sendLayout = findViewById(R.id.ll_send_message);
        inputEdit = findViewById(R.id.et_input_message);
        editArea = findViewById(R.id.ll_edit_text_area);
        setEditCursorColor();
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(inputEdit.getText().toString().trim());
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER: //回车键
                        sendMessage(inputEdit.getText().toString().trim());
                        return true;
                    case EditorInfo.IME_ACTION_SEND:
                        dismiss();
                        return false;
                    default:
                        return false;
                }
            }
        });
        findViewById(R.id.rl_outside_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //界面最大高度-可使用高度=键盘高度
                Rect rect = new Rect();
                if (getWindow() == null) {
                    return;
                }
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Keyboard height is the root view height minus the bottom of the visible frame: a
                // 2000 px root with the visible frame ending at 1200 gives 800.
                final int usefulHeight = getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
                int currentKeyboardHeight = usefulHeight;
                if (currentKeyboardHeight <= 0 && keyboardHeight > 0) {
                    listener.onCancel();
                }
                keyboardHeight = currentKeyboardHeight;
                if (currentKeyboardHeight > 0) {
                    // The reported height adds the edit area plus two thirds of it, with the
                    // integer division done first: for an 800 px keyboard and a 120 px edit area,
                    // 120/3*2 = 80, so 800 + 120 + 80 = 1000.
                    listener.onKeyboardHeight(currentKeyboardHeight + editArea.getHeight() + editArea.getHeight()/3*2);
                }
                Log.d("key_height", "curr_diff =" + currentKeyboardHeight + " last_diff =" + keyboardHeight);
            }
        });
        //点击空白处 自动隐藏
        findViewById(R.id.rl_outside_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });

    }

    /**
     * 使用反射更改光标
     */
    private void setEditCursorColor() {
        try {
            // Sets the cursor drawable through TextView's private field; if the field is missing
            // or not accessible, the exception is printed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(inputEdit, R.drawable.cursor_edit_text);
        } catch ( Exception ignored ) {
            ignored.printStackTrace();
        }
    }

    /**
     * 发送评论
     *
     * @param msg
     */
    private void sendMessage(String msg) {
        // Callers pass trimmed text, so input made only of spaces also ends in the toast.
        if (!TextUtils.isEmpty(msg)) {
            listener.onSend(msg);
            inputEdit.setText("");
            dismiss();
        } else {
            ToastUtil.getInstance().showToast5("请输入内容");
        }
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // 获得焦点
        inputEdit.requestFocus();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting to zero makes the next opening start from the no-keyboard state, so a first
        // layout without a keyboard does not fire onCancel.
        keyboardHeight = 0;
        inputEdit.clearFocus();
    }

    /**
     * Callbacks from the dialog: onSend gets non-empty trimmed text, onKeyboardHeight gets the
     * keyboard plus edit-area height in pixels, and onCancel fires when the keyboard closes or the
     * outer area is tapped.
     */
    public interface SendListener {
        void onSend(String msg);
        void onKeyboardHeight(int height);
        void onCancel();
    }

}
