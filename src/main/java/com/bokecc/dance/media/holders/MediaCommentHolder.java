/*
 * Runs the comment bar under a video. A tap on the bar opens a DanceInputTextDialog, and text sent
 * from that dialog is checked and posted as either a new comment on the current video or a reply
 * to an existing comment. The dialog's edit-text tag decides which kind of post it is: showReplyTo
 * sets the tag to a comment id and onCommentSent clears it. The unsent draft, the reply id and the
 * chosen @-users are kept in fields, so the dialog can be rebuilt with them after the @-picker
 * hands back through onAtUsersResult. Three in-progress flags block a second send, reply or like
 * request while one is running, and successful posts and likes are reported through the listeners
 * the caller sets.
 */
package com.bokecc.dance.media.holders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.log.ActionLogger;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AnimationUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.media.interfaces.CommentCallbacks;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.DanceInputTextDialog;
import com.bokecc.dance.player.callbacks.PlayerLayoutListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.CommentModel;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.ReCommentModel;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaCommentHolder implements CommentCallbacks {
    @BindView(R.id.iv_media_at)
    ImageView ivMediaAt;
    @BindView(R.id.tv_media_comment)
    TextView tvMediaComment;
    @BindView(R.id.tv_media_send)
    TextView tvMediaSend;
    private final String logTag = getClass().getSimpleName();

    private VideoPageView host;
    private Activity activity;
    private PlayerLayoutListener dialogListener;
    private DanceInputTextDialog inputDialog;
    private LoadingDialog loadingDialog;
    /**
     * Stays empty until setVideo is called, so a comment sent before then goes out with an empty
     * video id.
     */
    private String vid = "";
    /**
     * Set before a like request starts and cleared in both of its callbacks; praiseComment and
     * sendLike both check it.
     */
    private boolean praiseInProgress = false;
    private boolean replyInProgress = false;
    private boolean sendInProgress = false;

    /**
     * Passed to each new dialog through setAtEnabled. It takes the flag from onFullscreenChanged
     * and is turned off when the @-picker returns no members.
     */
    private boolean atAllowed = true;
    /**
     * Draft text saved when the dialog closes or hands off to the @-picker. showInputDialog
     * restores it into the next dialog.
     */
    private String inputText;
    /**
     * Reply target saved across the @-picker round trip and put back on the rebuilt dialog's tag.
     */
    private String replyCid;
    /**
     * Maps each picked user's name to "name(TD<id>)". It goes to every new dialog and is emptied
     * only after a successful post.
     */
    private HashMap atUsers = new HashMap<>();
    /**
     * Sent as a string with new comments only, not with replies.
     */
    private int commentType;
    private TDVideoModel video;
    private ExposureData logInfo;
    private CommentCallbacks.OnCommentAddListener commentListener;
    private CommentCallbacks.OnPositionListener praiseListener;


    /**
     * The views must be bound before setupListeners runs, because it attaches click handlers to
     * them. The host must return an activity here.
     */
    public MediaCommentHolder(VideoPageView host, View rootView) {
        this.host = host;
        this.activity = this.host.getActivity();
        ButterKnife.bind(this, rootView);

        setupListeners();
    }

    private void setupListeners() {
        // Built once and reused: showInputDialog gives this same listener to every dialog instance
        // it creates.
        dialogListener = new PlayerLayoutListener() {
            @Override
            public void onMessage(String text) {
                submit(text);
            }

            @Override
            public void onStateChanged(boolean colse, final boolean isClearMessage) {
                if (colse) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.hideKeyboard(activity);
                            // The text is read before dismiss so the draft survives the dialog
                            // being discarded.
                            inputText = inputDialog.getEditText().getText().toString();
                            AppLogger.debug("DanceInputTextDialog", " 消失 22 ：" + inputText + "- isClearMessage ：" + isClearMessage);
                            inputDialog.dismiss();
                            // Three outcomes: a clear request wipes the draft and greys the send
                            // label; a non-empty draft is mirrored into the bar and the send label
                            // turns blue; an empty draft leaves the bar blank and grey.
                            if (isClearMessage) {
                                inputText = "";
                                tvMediaComment.setText("");
                                inputDialog.getEditText().setText("");
                                tvMediaSend.setTextColor(activity.getResources().getColor(R.color.c_999999));
                            } else if (!TextUtils.isEmpty(inputText)) {
                                tvMediaComment.setText(inputText);
                                tvMediaSend.setTextColor(activity.getResources().getColor(R.color.c_2277ff));
                            } else {
                                tvMediaComment.setText("");
                                tvMediaSend.setTextColor(activity.getResources().getColor(R.color.c_999999));
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }

            @Override
            public void onFullscreenChanged(boolean isLandscape) {
                // Stores the flag in atAllowed, saves the reply tag and draft, and closes the
                // dialog. Then it opens the @-fans picker, or the login screen for a guest;
                // onAtUsersResult rebuilds the dialog from the saved values.
                atAllowed = isLandscape;
                if (null != inputDialog.getEditText().getTag()) {
                    replyCid = inputDialog.getEditText().getTag().toString();
                }
                inputText = inputDialog.getEditText().getText().toString();
                AppLogger.debug("DanceInputTextDialog", " 消失 333 ：" + inputText);
                inputDialog.dismiss();
                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openAtFans(activity, AccountUtils.getUserId());
                } else {
                    IntentUtils.showLogin(activity);
                }
            }
        };

        // Each view gets its own ClickHandler, but all three share the same switch on view id.
        tvMediaComment.setOnClickListener(new ClickHandler());
        tvMediaSend.setOnClickListener(new ClickHandler());
        ivMediaAt.setOnClickListener(new ClickHandler());
    }

    public void setPlaceholder(String placeholder) {

    }

    public void setVideo(TDVideoModel video) {
        this.video = video;
        this.vid = video.getVid();
    }

    public void setLogInfo(ExposureData logInfo) {
        this.logInfo = logInfo;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setClickListener(View.OnClickListener clickListener) {

    }

    /**
     * Checks run in order (login, then network, then content), and each failure stops the post
     * before any request or loading dialog.
     */
    private void submit(String text) {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity);
            return;
        }
        if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
            DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The single button only records the click for analytics; closing is left to
                    // the dialog itself.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
            return;
        }
        if (checkContent(text)) {
            sendOrReply(text);
        }
    }

    private boolean checkContent(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showToastSafe(activity, "请输入回复内容");
            return false;
        }
        // Counts UTF-16 chars, so 800 chars pass and 801 are rejected.
        int wordCount = content.length();
        if (wordCount > 800) {
            ToastUtil.getInstance().showToastSafe(activity, "字数不能超过800哦");
            return false;
        }
        return true;
    }

    /**
     * Checks the network a second time, then shows a loading dialog that is created once and
     * reused. A null tag or a "-1" tag posts a new comment; any other tag, e.g. "123", becomes
     * replyComment(content, "123").
     */
    private void sendOrReply(String content) {
        if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
            ToastUtil.getInstance().showToast5("请检查网络");
            return;
        }
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity, 1);
        }
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        if (null == inputDialog.getEditText().getTag()) {
            sendComment(content);
        } else {
            String reply_cid = inputDialog.getEditText().getTag().toString();
            if (reply_cid.equals("-1")) {
                sendComment(content);
            } else {
                replyComment(content, reply_cid);
            }
        }
    }

    /**
     * Sends one analytics event per attempt: type "0" for a new comment, "1" for a reply. Video
     * and page fields are added only when setVideo and setLogInfo have supplied them.
     */
    private void trackComment(String type, String content) {
        ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder();
        builder.vid(vid).reply(type).comment(content);
        if (video != null) {
            builder
                    .recinfo(video.getRecinfo())
                    .rtoken(video.getRtoken())
                    .vidType(Integer.toString(video.getVid_type()))
                    .uid(video.getUid())
                    .keySearch(video.keySearch)
                    .itemType(Integer.toString(video.getItem_type()));
        }
        if (logInfo != null) {
            builder
                    .page(logInfo.cPage)
                    .module(logInfo.cModule)
                    .sourcePage(logInfo.source)
                    .sourceModule(logInfo.fModule)
                    .refreshNo(logInfo.refreshNo);
        }
        ActionLogger.LogSender.send(builder);
    }

    /**
     * 回复视频评论
     */
    private void replyComment(String content, String reply_cid) {
        // A second reply while one is pending is dropped without a message.
        if (replyInProgress) {
            return;
        }
        replyInProgress = true;

        trackComment("1", content);

        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().replyComment(content, reply_cid), new SimpleResponseCallback<ReCommentModel>() {
            @Override
            public void onSuccess(ReCommentModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                // Both callbacks first hide the loading dialog and clear the flag, so the next
                // reply can go out whatever the outcome.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                replyInProgress = false;
                ToastUtil.getInstance().showToastSafe(activity, responseInfo.getMessage());
                // Replies pass false, so the listener is not asked to scroll to the new item;
                // sendComment passes true.
                onCommentSent(Comment.convertComment(model), false);
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                replyInProgress = false;
                // Server code -3 replaces the server message with a fixed length-limit text before
                // it is shown.
                if (code == -3) {
                    msg = "字数超过限制";
                }
                showSendError(msg);
            }
        });
    }

    private void sendComment(String content) {
        // Same guard as replyComment, but with its own flag, so a new comment and a reply can be
        // pending at once.
        if (sendInProgress) {
            return;
        }
        sendInProgress = true;

        trackComment("0", content);

        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().sendComment(content, vid, Integer.toString(commentType)), new SimpleResponseCallback<CommentModel>() {
            @Override
            public void onSuccess(CommentModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                sendInProgress = false;
                ToastUtil.getInstance().showToastSafe(activity, responseInfo.getMessage());
                onCommentSent(Comment.convertComment(model), true);
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                sendInProgress = false;
                if (code == -3) {
                    msg = "字数超过限制";
                }
                showSendError(msg);
            }
        });
    }

    /**
     * If the converted comment is null, nothing is reset and the draft stays. Otherwise it stamps
     * the current user's level and name, hands the comment to the listener, then resets the bar,
     * the dialog text and hint, the tag (so the next post is a new comment), replyCid and the
     * draft.
     */
    private void onCommentSent(Comment comment, boolean scrollToComment) {
        if (comment == null) {
            return;
        }
        if (null != atUsers && atUsers.size() > 0) {
            atUsers.clear();
        }
        comment.level = AccountUtils.getLevel();
        comment.name = AccountUtils.getUserName();
        if (this.commentListener != null) {
            this.commentListener.onCommentAdded(comment, scrollToComment);
        }
        AppPrefs.clearCommentPrefs();
        CommonUtils.hideKeyboard(activity);
        tvMediaComment.setText("");
        tvMediaComment.setHint("我也来说几句");
        inputDialog.getEditText().setText("");
        inputDialog.getEditText().setHint("我也来说几句");
        inputDialog.getEditText().setTag(null);
        replyCid = "";
        inputText = "";
        inputDialog.dismiss();
    }

    /**
     * Puts the failure text into R.string.comment_failed after hiding the keyboard.
     */
    private void showSendError(String msg) {
        CommonUtils.hideKeyboard(activity);
        ToastUtil.getInstance().showToast5(activity.getString(R.string.comment_failed, msg));
    }

    /**
     * Needs a comment and a video set through setVideo, and refuses the user's own comment. A like
     * is remembered under the video id joined with the comment id, e.g. vid "v1" and cid "c9" give
     * "v1c9". An empty cid or a stored key shows the already-liked toast.
     */
    public void praiseComment(final Comment comment, final int position, LottieAnimationView animation) {
        if (comment == null) {
            return;
        }
        if (this.video == null) {
            return;
        }
        String myUid = AccountUtils.getUserId();
        if (!TextUtils.isEmpty(myUid) && myUid.equals(comment.uid)) {
            ToastUtil.getInstance().showToastSafe(this.activity, "不能给自己点赞哦~");
            return;
        }
        if (!TextUtils.isEmpty(comment.cid) && !AppPrefs.isZanVideo(this.activity, this.video.getVid()+comment.cid)) {
            // While a like request is running, a new tap is ignored silently.
            if (!praiseInProgress) {
                try {
                    // The count bump, stored key, position callback and request all happen only
                    // when the animation finishes. An exception while starting it is printed and
                    // swallowed.
                    AnimationUtils2.INSTANCE.playLikeAnimation(animation, new AnimationUtils2.AnimationCallback() {//点赞动画
                        @Override
                        public void onFinish() {
                            Log.i(logTag, "onAnimationEnd: ");
                            comment.praise = comment.praise + 1;
                            AppPrefs.appendZanVideoId(activity, video.getVid()+comment.cid);
                            if (praiseListener != null) {
                                praiseListener.onPosition(position);
                            }
                            sendLike(comment.cid);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.getInstance().showToastSafe(this.activity, "你已经赞过");
        }
    }

    /**
     * The local count and stored key were already updated before this call, and both outcomes only
     * clear the flag.
     */
    private void sendLike(String cid) {
        if (praiseInProgress) {
            return;
        }
        praiseInProgress = true;

        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().likeVideo(cid), new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                praiseInProgress = false;
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                praiseInProgress = false;
            }
        });
    }

    public void setCommentListener(CommentCallbacks.OnCommentAddListener listener) {
        this.commentListener = listener;
    }

    public void setPraiseListener(CommentCallbacks.OnPositionListener listener) {
        this.praiseListener = listener;
    }

    /**
     * The dialog is built first, because showInputDialog replaces inputDialog. Only then are the
     * hint and tag set, and the tag makes the next post a reply to comment.cid.
     */
    public void showReplyTo(Comment comment) {
        showInputDialog("", atUsers, false);
        //回复评论
        inputDialog.getEditText().setHint("回复 ：" + comment.name);
        inputDialog.getEditText().setTag(comment.cid);
    }

    private void showInputDialog(String text, HashMap<String, String> at_uid_names, boolean isJust) {
        inputDialog = new DanceInputTextDialog(activity, R.style.TransparentDialog);
        inputDialog.setAtEnabled(atAllowed);
        inputDialog.setInputListener(dialogListener);
        Window window = inputDialog.getWindow();
        if (null != window) {
            inputDialog.setCancelable(true);
            inputDialog.show();
            if (!TextUtils.isEmpty(text)) {
                if (!TextUtils.isEmpty(inputText)) {
                    text = inputText + " " + text;
                } else {
                    text = "" + text;
                }
                if (!TextUtils.isEmpty(replyCid)) {
                    inputDialog.getEditText().setTag(replyCid);
                }
                inputDialog.prefillAtUser(text, at_uid_names);
            } else if (!TextUtils.isEmpty(inputText)) {
                if (null != at_uid_names && at_uid_names.size() > 0) {
                    inputDialog.prefillAtUser(inputText, at_uid_names);
                } else {
                    inputDialog.getEditText().setText(inputText);
                }
            }
            // The @ icon passes true, so that dialog opens without the soft keyboard.
            if (isJust) {
                inputDialog.setShowKeyboard(false);
            }
        }
    }

    /**
     * A null intent reopens the dialog with the saved draft. Otherwise the "atuser" extra is read
     * as a list of Members.
     */
    public void onAtUsersResult(Intent data) {
        if (null == data) {
            showInputDialog("", atUsers, false);
            return;
        }
        ArrayList<Members> members = (ArrayList<Members>) data.getSerializableExtra("atuser");
        StringBuilder stringBuilder = new StringBuilder();
        if (members.size() > 0) {
            // Drops one trailing ASCII or full-width @ from the draft before the picked names are
            // added.
            if (!TextUtils.isEmpty(inputText) && atAllowed) {
                if (inputText.endsWith("@") || inputText.endsWith("\uFF20")) {
                    inputText = inputText.substring(0, inputText.length() - 1);
                    AppLogger.debug("DanceInputTextDialog", " 消失 444 ：" + inputText);
                }
            }
            for (int i = 0; i < members.size(); i++) {
                Members mems = members.get(i);
                // Only members flagged isAt are added. Name "amy" with id 42 stores "amy(TD42)"
                // and appends "@amy ". A repeated name overwrites its earlier entry.
                if (mems.isAt) {
                    atUsers.put(mems.getName(), mems.getName() + "(TD" + mems.getId() + ")");
                    stringBuilder.append("@").append(mems.getName()).append(" ");
                }
            }
            showInputDialog(stringBuilder.toString(), atUsers, false);
        }else{
            // An empty pick turns @ off for later dialogs and reopens the dialog with the draft.
            atAllowed = false;
            showInputDialog("", atUsers, false);
        }
    }

    /**
     * Returns true when the caller must stop. A guest is sent to login; a user with no stored
     * mobile number gets a toast and the bind-phone screen.
     */
    private boolean checkLoginAndPhone() {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity);
            return true;
        }

        if (TextUtils.isEmpty(AppPrefs.getMobileNo(activity))) {
            ToastUtil.getInstance().showToastSafe(activity, "请绑定手机号后才能评论哦");
            IntentUtils.openBindPhoneNew(activity, false, -1);
            return true;
        }

        return false;
    }

    class ClickHandler implements View.OnClickListener {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            switch (v.getId()) {
                case R.id.tv_media_comment :
                // The comment text and the send label behave the same: both open the dialog with
                // the keyboard.
                case R.id.tv_media_send :
                    if (checkLoginAndPhone()) {
                        return;
                    }
                    showInputDialog("", atUsers, false);
                    break;
                case R.id.iv_media_at:
                    if (checkLoginAndPhone()) {
                        return;
                    }
                    showInputDialog("", atUsers, true);
                    break;
            }
        }
    }
}
