/*
 * Shows a full-screen comment or reply input over a transparent backdrop, keeps an unsent draft in
 * AppPrefs, and submits the trimmed text through a CommentTask run by TaskExecutor. onCreate reads
 * the intent extras before initViews wires the views. A send click disables the button, validates
 * with checkReplyText, and starts a task only while the commentTask field is null. When the task
 * finishes with no stored exception, the activity returns RESULT_OK with a Comment or a
 * MessageNormal built from the sent text, clears the draft and closes; otherwise it shows an error
 * and re-enables sending.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.EditTextSuper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.MessageNormal;

public class PopupActivity extends BaseActivity {
    /**
     * Overwritten in onCreate; it chooses whether a successful send returns a Comment (true) or a
     * MessageNormal reply (false).
     */
    private boolean commentFlag = true;

    private String videoId;
    private String userId;
    private String contentText;
    private String commentId;
    private String key;
    private EditTextSuper replyEditText;
    private TextView sendView;
    private String replyText;
    private CommentTask commentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupwidow);
        // -1 is MATCH_PARENT, so the window fills the screen and the transparent view can catch
        // taps around the input.
        getWindow().setLayout(-1, -1);

        // Clearing FLAG_ALT_FOCUSABLE_IM and forcing the soft input to stay visible makes the
        // keyboard open together with the popup.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        videoId = getIntent().getStringExtra("vid");
        userId = getIntent().getStringExtra("uid");
        contentText = getIntent().getStringExtra("content");
        commentId = getIntent().getStringExtra("cid");
        key = getIntent().getStringExtra("key");
        // An absent extra yields false here, so the reply path is used rather than the field's
        // initial true.
        commentFlag = getIntent().getBooleanExtra("commentflag", false);

        initViews();
        // This must follow initViews(), because that call is what assigns replyEditText.
        replyEditText.requestFocus();
    }



    @SuppressLint("NewApi")
    private void initViews() {
        // Tapping the transparent area around the input closes the popup without sending.
        findViewById(R.id.trasparentView).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });

        sendView = (TextView) findViewById(R.id.tvSend);
        replyEditText = (EditTextSuper) findViewById(R.id.edtReply);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The button is disabled before validation so repeated taps cannot start a second
                // send; it is re-enabled here on invalid input, or later by the task callbacks.
                sendView.setEnabled(false);
                if (checkReplyText()) {
                    sendComment();
                } else {
                    sendView.setEnabled(true);
                }
            }
        });

        // A back press while the edit text holds focus is consumed here and closes the popup.
        replyEditText.setOnBackButtonListener(new EditTextSuper.OnBackButtonListener() {

            @Override
            public boolean onBack() {
                finish();
                return true;
            }
        });

        // Restores a saved draft, so text typed before an earlier dismissal reappears.
        String action = AppPrefs.getCommentContent(this.getApplicationContext());
        if (!TextUtils.isEmpty(action)) {
            replyEditText.setText(action);
        }

        replyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is saved, so deleting all text leaves the previous draft
                // stored; the draft is cleared only after a successful send.
                if (s.length() > 0) {
                    AppPrefs.setCommentContent(PopupActivity.this.getApplicationContext(), s.toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private boolean checkReplyText() {

        // The trimmed text is kept in replyText for sendComment; for example, "  hi  " is sent as
        // "hi".
        replyText = replyEditText.getText().toString().trim();

        if (TextUtils.isEmpty(replyText)) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "请输入回复内容");
            return false;
        } else if (replyText.length() > 600) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "字数不能超过600哦");
            return false;
        }

        return true;
    }

    private void sendComment() {

        // A non-null commentTask means a send is already running; both callbacks reset it to null
        // so a later send can start. The user id comes from AccountUtils, not from the uid extra.
        if (commentTask == null) {
            commentTask = new CommentTask(replyText, videoId, AccountUtils.getUserId());
            TaskExecutor.executeTask(commentTask, new String[]{""});
        }
    }

    /**
     * The send runs off the main thread, while the result and cancel callbacks run on the main
     * thread and update the activity's views and fields.
     */
    public class CommentTask extends AsyncTask<String, String, Boolean> {
        private String content;
        private String userIdArg;
        private String videoIdArg;
        private Exception task_ex = null;

        public CommentTask(String content, String vid, String userId) {
            this.content = content;
            this.videoIdArg = vid;
            this.userIdArg = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... bgArgs) {

            return runTask(bgArgs);

        }

        @Override
        protected void onPostExecute(Boolean result) {

            handleResult(result);
        }

        @Override
        protected void onCancelled(Boolean result) {
            handleCancel(result);

        }

        /**
         * Returns false and ignores bgArgs.
         */
        protected Boolean runTask(String... bgArgs) {

            return false;
        }


        /**
         * 处理任务执行结果
         */
        protected void handleResult(Boolean result) {
            super.onPostExecute(result);

            // Success or failure is decided by task_ex, not by the Boolean result.
            if (task_ex == null) {
                ToastUtil.getInstance().showToastSafe(PopupActivity.this, "评论成功");

                if (commentFlag) {

                    Comment comment = new Comment();
                    comment.avatar = AccountUtils.getAvatar();
                    comment.name = AccountUtils.getUserName();
                    comment.content = content;
                    // The Comment is built locally from the current account and time rather than
                    // being returned by the task.
                    comment.time = TimeUtils.getCurrentDateTime();
                    comment.uid = AccountUtils.getUserId();
                    Intent intent = new Intent();
                    intent.putExtra("comment", comment);
                    PopupActivity.this.setResult(Activity.RESULT_OK, intent);
                } else {

                    MessageNormal msg = new MessageNormal();
                    msg.content = content;
                    msg.time = TimeUtils.getCurrentDateTime();
                    Intent intent = new Intent();
                    intent.putExtra("reply", msg);
                    PopupActivity.this.setResult(Activity.RESULT_OK, intent);
                }
                // The draft is cleared before finish so that the next popup starts empty.
                AppPrefs.clearCommentPrefs();
                sendView.setEnabled(true);
                commentTask = null;
                finish();
            } else {
                Exception ex = task_ex;
                // On failure the activity stays open and keeps the typed text, so the user can
                // send again.
                String errorMessage = CommonUtils.getErrorMessage(PopupActivity.this, ex, R.string.comment_failed);
                ToastUtil.getInstance().showToastSafe(PopupActivity.this, errorMessage);
                sendView.setEnabled(true);
                commentTask = null;
            }
        }

        /**
         * 处理任务取消后续事件
         */
        protected void handleCancel(Boolean result) {
            // Cancellation only restores the send button and allows a new task; no result is set
            // and the popup stays open.
            sendView.setEnabled(true);
            commentTask = null;
        }
    }
}
