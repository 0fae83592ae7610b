/*
 * A full-screen, undimmed dialog for typing a short reply that can contain @-mentions. The
 * constructor inflates the layout, binds the views and wires every listener. A one-shot timer then
 * focuses the field and raises the soft keyboard 150 ms later. Each edit is cut to MaxLength
 * characters, and an @ or fullwidth ＠ just typed asks the listener to open a mention picker.
 * Sending goes through submitText, which rewrites the text with the replacements map, passes it
 * on, clears the field and closes the dialog. Layout changes of the outer view are forwarded to
 * the listener and compared against a height threshold to detect the keyboard opening and closing.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.views.MentionEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DialogActiveInput extends Dialog {

    @BindView(R.id.layoutsend)
    LinearLayout mLlSend;
    @BindView(R.id.edtReply)
    MentionEditText edtReply;
    @BindView(R.id.tvSend)
    TextView tvSend;
    @BindView(R.id.rl_outside_view)
    View parent;
    private Context context;
    String tag = DialogActiveInput.class.getSimpleName();
    private ActiveInputListener listener;
    /**
     * Root view height minus the visible frame bottom, recorded on each layout change; it is only
     * logged, and dismiss resets it to 0.
     */
    private int lastDiff = 0;
    /**
     * Wall-clock time of the last detected keyboard rise. It stays 0 until a rise is seen, which
     * blocks close detection before then.
     */
    private long lastKeyboardShowTime;
    /**
     * Every key found in the submitted text is replaced by its value in submitText.
     */
    private HashMap<String, String> replacements = new HashMap<>();
    /**
     * Cleared by onMentionDeleted so that the afterTextChanged following a mention deletion does
     * not reopen the picker. It is set back to true at the end of every afterTextChanged.
     */
    private boolean mentionEnabled = true;
    private int scrollOffset = 0;


    /**
     * One third of the screen height, set in the constructor; for example, 1920 px gives 640. A
     * bottom shift larger than this counts as the keyboard showing or hiding.
     */
    private int keyboardThreshold = 0;
    private  int MaxLength=15;


    /**
     * The field is bound in the constructor, so this is non-null once construction finishes.
     */
    public AppCompatEditText getEditText() {
        return edtReply;
    }

    /**
     * Callbacks are null-checked everywhere except submitText, which needs a listener to be set.
     */
    public interface ActiveInputListener {
        //布局变化
        void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);

        //提交输入内容
        void onSubmit(String v);

        //关闭输入框
        void onClose(boolean close);

        // mention
        void onMention(boolean open);
    }

    /**
     * setContentView must come before ButterKnife.bind because the bound views are found in the
     * inflated layout. Binding must come before initListeners, which attaches to those views. A
     * width and height of -1 is MATCH_PARENT, and a dimAmount of 0 leaves the background undimmed.
     */
    public DialogActiveInput(Context context, int resStyle) {
        super(context, resStyle);
        this.context = context;
        setContentView(R.layout.dialog_active_input);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = -1;
        lp.width = -1;
        lp.dimAmount = 0.0F;
        window.setAttributes(lp);
        ButterKnife.bind(this);
        initListeners();
        keyboardThreshold = CommonUtils.getScreenHeight(context) / 3;
    }

    private void initListeners() {

        // The task cancels its own timer so it runs once. It then posts to edtReply because the
        // Timer's background thread must not touch views; focus and showSoftInput run on the UI
        // thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                edtReply.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            edtReply.requestFocus();
                            imm.showSoftInput(edtReply, 0);

                        }

                    }
                });

            }
        }, 150);

        // Matches an @, then one or more non-space characters taken lazily, then a space, as in
        // "@bob ".
        edtReply.setPattern("@([^ ]{1,}?) ");
        edtReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over-long text keeps its first 15 characters, and the caret is clamped to the
                // new length. For example, 16 characters with the caret at 16 become 15 characters
                // with the caret at 15. setText re-enters this watcher, but the nested call sees
                // 15 characters and does not trim again.
                Editable ed=edtReply.getText();
                if (ed.length()>MaxLength){
                    int selectPos = Selection.getSelectionEnd(ed);
                    String trimmed = ed.toString().substring(0,MaxLength);
                    edtReply.setText(trimmed);
                    ed = edtReply.getText();
                    int newLen = ed.length();
                    if (selectPos> newLen) {
                        selectPos = ed.length();

                    }
                    Selection.setSelection(ed, selectPos);
                    ToastUtil.getInstance().showToast5("最长不超过15个字");
                }
                // With the caret at 1 or beyond, the character just before it is checked. For "hi
                // @" with the caret at 4, index 3 is '@'. A caret at 0, or -1 with no selection,
                // falls back to checking the end of the text.
                int start = edtReply.getSelectionStart();



                String text =s.toString();

                if(start>=1){
                    char c = text.charAt(start - 1);
                    if(String.valueOf(c).equals("@")||String.valueOf(c).equals("\uFF20")) {
                        if (mentionEnabled) {
                            if(listener!=null) {
                                listener.onMention(true);
                            }
                        }
                    }
                }else{
                    if(s.toString().endsWith("@")||s.toString().endsWith("\uFF20")){
                        if (mentionEnabled) {
                            if(listener!=null) {
                                listener.onMention(true);
                            }
                        }
                    }
                }
                // The suppression lasts for one text change only.
                mentionEnabled = true;
            }
        });

        edtReply.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {
            @Override
            public void onMentionCharacterInput() {
            }

            @Override
            public void onMentionDeleted() {
                mentionEnabled = false;
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The tag defaults to "-1" only on the send-button path; the editor-action path
                // submits without setting it.
                if (edtReply.getTag() == null) {
                    edtReply.setTag("-1");
                }
                submitText(edtReply.getText().toString());
            }
        });


        edtReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, and an actionId equal to the KEYCODE_ENTER constant, submit the text and
                // consume the event. Send only dismisses, without submitting, and returns false.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        submitText(edtReply.getText().toString());
                        return true;
                    case EditorInfo.IME_ACTION_SEND:
                        dismiss();
                        break;
                }
                return false;
            }
        });

        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if (listener != null) {
                    listener.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
                // The visible frame's bottom is where the window's visible area ends. For example,
                // a root height of 1920 with a frame bottom of 1200 gives 720.
                Rect r = new Rect();
                if (getWindow() == null) return;
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDifference = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                AppLogger.debug(tag, " heightDifference : "+ heightDifference + " mLastDiff : " + lastDiff);
                lastDiff = heightDifference;
                // Zero bottoms are skipped. With a threshold of 640, a bottom moving from 1920 to
                // 1200 (a shift of 720) records a rise. A move back up 400 ms later reports a
                // close, because more than 300 ms have passed since the rise.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
                    AppLogger.debug(tag, " 监听到软键盘弹起...");
                    lastKeyboardShowTime = System.currentTimeMillis();
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold && lastKeyboardShowTime > 0 && (System.currentTimeMillis() - lastKeyboardShowTime > 300)) {
                    AppLogger.debug(tag, "监听到软件盘关闭...");
                    if(listener != null) {
                        listener.onClose(true);
                    }
                }
                Log.d("key_height", "curr_diff =" + heightDifference + " last_diff =" + lastDiff);
            }
        });

        // A tap on the outer area reports a close and hides the keyboard but does not dismiss the
        // dialog itself.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if(listener != null) {
                    listener.onClose(true);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                CommonUtils.hideKeyboard(context, parent);

            }
        });
    }

    /**
     * Empty text skips the replacements but is still submitted. Each key is replaced at all of its
     * occurrences, and a failure on one entry is logged without stopping the others. Clearing the
     * field fires afterTextChanged with empty text before onClose, the keyboard hide and dismiss.
     */
    private void submitText(String text) {
        if (!TextUtils.isEmpty(text)) {
            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                String name = entry.getKey();
                try {
                    if (text.contains(name)) {
                        text = text.replace(name, entry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AppLogger.debug(tag, text);
        listener.onSubmit(text);
        edtReply.setText("");
        listener.onClose(true);
        CommonUtils.hideKeyboard(context, parent);
        dismiss();

    }


    public void setListener(ActiveInputListener listener) {
        this.listener = listener;
    }

    /**
     * lastDiff is reset after the window closes so that a reopened dialog starts from 0.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        lastDiff = 0;
    }

    /**
     * Null or empty names are ignored, so this cannot clear the field. Text longer than 15
     * characters is trimmed by the watcher.
     */
    public void setText(String name){
        if(!TextUtils.isEmpty(name))
            edtReply.setText(name);
    }
}
