/*
 * Full-screen, undimmed comment input dialog for the player that reports its events through a
 * PlayerLayoutListener. Each text edit toggles the send button, and typing an @ or a full-width at
 * sign asks the listener to open a mention picker. prefillAtUser can seed the text and a map that
 * sendComment uses to rewrite mention text before passing it to onMessage. A layout listener on
 * the outer view compares old and new bottoms against a third of the screen height to detect the
 * soft keyboard opening and closing, and it reports a user close as onStateChanged(true, false).
 * The sending flag, set by a send and cleared by show, silences that report when the dialog closes
 * itself after sending.
 */
package com.bokecc.dance.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.player.callbacks.PlayerLayoutListener;
import com.bokecc.dance.views.MentionEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class DanceInputTextDialog extends Dialog {

    @BindView(R.id.iv_comment_at)
    ImageView mTvCommentAt;
    private Context context;

    @BindView(R.id.layoutsend)
    LinearLayout mLlSend;
    @BindView(R.id.edtReply)
    MentionEditText edtReply;
    @BindView(R.id.tvSend)
    TextView tvSend;
    @BindView(R.id.rl_outside_view)
    View parent;

    /**
     * Receives every outward event; sendComment calls it without a null check, so it must be set
     * before the user can send.
     */
    private PlayerLayoutListener inputListener;

    String TAG = DanceInputTextDialog.class.getSimpleName();

    /**
     * True from a successful send until the next show, so keyboard-close detection stays silent
     * while the dialog dismisses itself.
     */
    private boolean sending = false;
    /**
     * Stays 0 until the first detected opening, and a close is reported only once it is positive.
     */
    private long keyboardShowTime; // 键盘弹起显示时间

    private int lastHeightDiff = 0;

    private HashMap<String, String> mentionMap = new HashMap<>();

    /**
     * Cleared by onMentionStart and by setAtEnabled(false), and restored to true at the end of
     * every text change, so a clear suppresses the automatic mention panel for the next edit only.
     */
    private boolean allowAt = true;
    private boolean commentAtHidden = true;

    private int spare = 0;
    /**
     * Minimum jump, in pixels, of the outer view's bottom that counts as the keyboard opening or
     * closing.
     */
    private int keyboardThreshold = 0;

    public DanceInputTextDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.layout_dance_input_box);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;//高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
        lp.dimAmount = 0f;
        window.setAttributes(lp);
        ButterKnife.bind(this);
        initListeners();

        // A third of the screen height, e.g. 640 px on a 1920 px screen.
        keyboardThreshold = CommonUtils.getScreenHeight(this.context) / 3;
    }

    public AppCompatEditText getEditText() {
        return edtReply;
    }

    public void setAtEnabled(boolean enabled) {
        allowAt = enabled;
    }

    @Override
    public void show() {
        sending = false;
        super.show();
        // After a 150 ms delay, focuses the edit box and opens the keyboard unless
        // setShowKeyboard(false) was called.
        new Handler().postDelayed(() -> showKeyboard(), 150);
    }

    private void showKeyboard() {
        if (!keyboardOnShow) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            edtReply.requestFocus();
            imm.showSoftInput(edtReply, 0);
        }
    }

    private void initListeners() {
        // A mention is "@" followed by at least one non-space character up to the nearest space,
        // so in "@Tom hi" the match is "@Tom ".
        edtReply.setPattern("@([^ ]{1,}?) ");
        edtReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    tvSend.setEnabled(true);
                    tvSend.setTextColor(context.getResources().getColor(R.color.c_2277ff));
                } else {
                    tvSend.setEnabled(false);
                    tvSend.setTextColor(context.getResources().getColor(R.color.c_999999));
                }

                // Checks the character just before the cursor: typing "@" at the end of "hi @"
                // leaves index 4, and charAt(3) is '@'.
                int index = edtReply.getSelectionStart();
                String input = editable.toString();
                if (index >= 1) {
                    char lastChar = input.charAt(index - 1);
                    if ((String.valueOf(lastChar).equals("@") || String.valueOf(lastChar).equals("\uFF20")) && allowAt) {
                        showMentionPanel(true);
                    }
                } else {
                    // With the cursor at 0, the end of the text is checked instead.
                    if ((editable.toString().endsWith("@") || editable.toString().endsWith("\uFF20")) && allowAt) {
                        showMentionPanel(true);
                    }
                }
                allowAt = true;
            }
        });

        edtReply.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {
            @Override
            public void onMentionStart() {
                allowAt = false;
            }

            @Override
            public void onMentionEnd() {
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (edtReply.getTag() == null) {
                    edtReply.setTag("-1");
                }
                // The send button trims the text, so input of only spaces counts as empty and
                // shows the prompt toast.
                sendComment(edtReply.getText().toString().trim());
            }
        });
        edtReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Done and the Enter key code send the untrimmed text and consume the action;
                    // Send only closes the dialog and leaves the action unconsumed.
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER: {
                        sendComment(edtReply.getText().toString());
                        return true;
                    }
                    case EditorInfo.IME_ACTION_SEND: {
                        DanceInputTextDialog.this.dismiss();
                        return false;
                    }
                    default:
                        return false;
                }
            }
        });

        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 回调监听
                if (inputListener != null) {
                    inputListener.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }

                Rect r = new Rect();
                if (DanceInputTextDialog.this.getWindow() != null) {
                    //获取到整个屏幕显示区域（不包含通知栏和虚拟按键）
                    DanceInputTextDialog.this.getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(r);
                    //整个屏幕的高度
                    int mRootViewBottom = DanceInputTextDialog.this.getWindow().getDecorView().getRootView().getHeight();
                    //计算出键盘的高度
                    int curr_diff = mRootViewBottom - r.bottom;
                    AppLogger.debug("DanceInputTextDialog", " heightDifference : " + curr_diff + " mLastDiff : " + lastHeightDiff);
                    lastHeightDiff = curr_diff; // 始终赋值

                    // A bottom that shrinks past the threshold means the keyboard opened: with a
                    // threshold of 640, an oldBottom of 1920 and a bottom of 1000 differ by 920,
                    // so the open time is recorded. A zero bottom on either side is ignored.
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
                        AppLogger.debug("DanceInputTextDialog", " 监听到软键盘弹起...");
                        keyboardShowTime = System.currentTimeMillis();
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
                        // A matching growth counts as a user close only if an opening was recorded
                        // more than 300 ms earlier and no send is in progress.
                        if (keyboardShowTime > 0 && System.currentTimeMillis() - keyboardShowTime > 300) {
                            AppLogger.debug("DanceInputTextDialog", "监听到软件盘关闭...");
                            if (inputListener != null && !sending) {
                                inputListener.onStateChanged(true, false);
                            }
                        }
                    }
                    Log.d("key_height", "curr_diff =" + curr_diff + " last_diff =" + lastHeightDiff);
                }
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // 关闭评论框
                if (inputListener != null) {
                    inputListener.onStateChanged(true, false);
                }
                // Sets the window to keep the keyboard hidden, then hides the keyboard now through
                // CommonUtils.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                CommonUtils.hideKeyboard(context, parent);
            }
        });

        // commentAtHidden starts true and this check runs once in the constructor, so the @ icon
        // starts hidden.
        if (commentAtHidden) {
            mTvCommentAt.setVisibility(View.GONE);
        } else {
            mTvCommentAt.setVisibility(View.VISIBLE);
        }

        mTvCommentAt.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                showMentionPanel(false);
            }
        });
    }

    /**
     * 通知监听方打开@用户界面
     * @param autoAt 是否由输入@触发
     */
    public void showMentionPanel(boolean autoAt) {
        if (inputListener != null) {
            inputListener.onFullscreenChanged(autoAt);
        }
    }

    private void sendComment(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Each prefilled mention key found in the text is replaced by its mapped value: with
            // "@Tom" mapped to V, "@Tom hi" becomes "V hi". The map is a HashMap, so the order in
            // which keys are replaced is not fixed.
            for (Map.Entry<String, String> entry : mentionMap.entrySet()) {
                String key = entry.getKey();
                try {
                    if (content.contains(key)) {
                        content = content.replace(key, entry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppLogger.debug(TAG, content);
            inputListener.onMessage(content);
            edtReply.setText("");
            // Set before onStateChanged and dismiss so the layout listener does not report the
            // keyboard close that follows as a user close.
            sending = true;
            inputListener.onStateChanged(true, true); // 关闭键盘
            CommonUtils.hideKeyboard(context, parent);
            dismiss();
        } else {
            ToastUtil.getInstance().showToastSafe(context, "请输入评论内容");
        }
    }

    /**
     * 预填写@用户
     *
     */
    public void prefillAtUser(String content, HashMap<String, String> map) {
        // Keeps the caller's map object itself for sendComment to use.
        mentionMap = map;
        edtReply.setAtUser(true);
        // The trailing space completes the mention pattern, and the cursor moves to the end so
        // typing continues after it.
        edtReply.setText(content + " ");
        edtReply.setSelection(edtReply.getText().length());
    }

    public void setInputListener(PlayerLayoutListener listener) {
        this.inputListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        lastHeightDiff = 0;
    }

    /** false keeps the soft keyboard from opening when the dialog shows. */
    private boolean keyboardOnShow = true;

    /**
     * Takes effect at the next delayed keyboard request, so call it before show or within 150 ms
     * after it.
     */
    public void setShowKeyboard(boolean show) {
        keyboardOnShow = show;
    }
}
