/*
 * Runs the comment area under a video: it finds the count, input and send views in the Activity,
 * pages comments from the server, and posts new comments or replies through a full-screen
 * DanceInputTextDialog. Paging state is vid, lastCid, page and hasMore; setVideo resets it, each
 * non-empty page advances it, and results go to the CommentsLoadedListener. The dialog reports
 * back through inputDialogCallback: onMessage sends text, while the state and fullscreen callbacks
 * save draftText and replyToCid before dismissing, so showInputDialog can rebuild a new dialog
 * with that draft and any picked @-users. The praising, replying and sending flags drop repeat
 * requests until the server answers.
 */
package com.bokecc.dance.player.holders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.log.ActionLogger;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AnimationUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.DanceInputTextDialog;
import com.bokecc.dance.player.callbacks.CommentView;
import com.bokecc.dance.player.callbacks.PlayerLayoutListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.CommentModel;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.ReCommentModel;
import com.ixdatia.liblog.video.ExposureData;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentPresenter implements CommentView {
    /**
     * Log tag, the runtime simple name of this class.
     */
    private final String tag = getClass().getSimpleName();

    private Activity activity;
    private TextView commentCountView;
    private LinearLayout sendLayout;
    private TextView replyEdit;
    private TextView sendView;
    private View atView;
    /**
     * Starts empty, so the first setVideo with a non-empty vid resets the paging cursor.
     */
    private String vid = "";
    /**
     * Cid of the last comment on the previous page, sent as a cursor with the next request; it is
     * cleared only when the vid changes.
     */
    private String lastCid = "";
    private int commentCount = 0;
    /**
     * Next page to request; it starts at 1 and grows by one after each non-empty result.
     */
    private int page = 1;
    /**
     * Becomes false after an empty page or an empty or zero count, and loadNextPage then stops
     * requesting.
     */
    private boolean hasMore = true;
    private CommentView.CommentsLoadedListener loadedListener;
    private DanceInputTextDialog inputDialog;
    private LoadingDialog loadingDialog;
    /**
     * Each flag lets only one like, reply or send request run at a time; each is cleared in both
     * the success and failure callbacks.
     */
    private boolean praising = false, replying = false, sending = false;
    private int commentType;
    private View.OnClickListener commentNumClickListener;
    private CommentView.CommentAddedListener commentAddedListener;
    private CommentView.CommentCountListener commentCountListener;
    private View.OnClickListener replyClickListener;
    /**
     * Maps each picked @-user's name to its mention string; it is passed to the dialog's prefill
     * and cleared after a successful post.
     */
    private HashMap atUsers = new HashMap<>();
    /**
     * Passed to each new dialog through setAtEnabled; set by the dialog's fullscreen callback and
     * turned off when the picker returns an empty list.
     */
    private boolean atEnabled = true;
    private TDVideoModel video;
    /**
     * Text saved from a dismissed dialog, used to prefill the next dialog.
     */
    private String draftText;
    /**
     * Cid of the comment being replied to, saved when the dialog closes for the @-picker and
     * restored as the new dialog's EditText tag.
     */
    private String replyToCid;
    private ExposureData logInfo;
    private PlayerLayoutListener inputDialogCallback;

    /**
     * The Activity layout must already hold the send, count, reply and send-layout views, because
     * initViews casts them and initListeners calls methods on them; only the @ view may be absent.
     */
    public CommentPresenter(Activity activity) {
        this.activity = activity;
        initViews();
        initListeners();
    }

    private void initViews() {
        sendView = (TextView) activity.findViewById(R.id.tvSend);
        commentCountView = (TextView) activity.findViewById(R.id.tvCommentNum);
        // Shows a zero count until setCommentCount supplies the real one.
        commentCountView.setText(buildCountText("0"));
        replyEdit = (TextView) activity.findViewById(R.id.edtReply);
        sendLayout = (LinearLayout) activity.findViewById(R.id.layoutsend);
        atView = activity.findViewById(R.id.iv_comment_at);
    }

    private void initListeners() {
        // The same callback instance is reused by every dialog that showInputDialog creates.
        inputDialogCallback = new PlayerLayoutListener() {
            @Override
            public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }

            @Override
            public void onMessage(String msg) {
                checkAndSend(msg);
            }

            @Override
            public void onStateChanged(boolean shown, boolean hasContent) {
                // When the dialog reports it is shown, a Handler closes it 200 ms later and keeps
                // its text in draftText; any exception, such as a missing dialog, goes to the
                // crash reporter.
                if (shown) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppLogger.debug("DanceInputTextDialog", "");
                                CommonUtils.hideKeyboard(activity);
                                draftText = inputDialog.getEditText().getText().toString();
                                inputDialog.dismiss();
                            } catch (Exception e) {
                                CrashReport.postCatchedException(e);
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                // Stores the flag for the next dialog, saves the reply target and draft, closes
                // the dialog, then opens the @-fans picker or the login screen.
                atEnabled = fullscreen;
                // The tag holds the cid set by replyTo; saving it lets the reopened dialog still
                // send a reply rather than a new comment.
                if (null != inputDialog.getEditText().getTag()) {
                    replyToCid = inputDialog.getEditText().getTag().toString();
                }
                draftText = inputDialog.getEditText().getText().toString();
                inputDialog.dismiss();

                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openAtFans(activity, AccountUtils.getUserId());
                } else {
                    IntentUtils.showLogin(activity);
                }
            }
        };

        // Every clickable input-bar view shares the switch on view id in CommentClickListener.
        replyEdit.setOnClickListener(new CommentClickListener());
        sendView.setOnClickListener(new CommentClickListener());
        sendLayout.setOnClickListener(new CommentClickListener());
        commentCountView.setOnClickListener(new CommentClickListener());
        if (null != atView) {
            atView.setOnClickListener(new CommentClickListener());
        }
    }

    @Override
    public void setVideo(TDVideoModel video) {
        this.video = video;
        // Only a different vid resets the cursor and hasMore; calling again with the same video
        // keeps lastCid but still requests page 1.
        if (!TextUtils.equals(vid, video.getVid())) {
            lastCid = "";
            hasMore = true;
        }
        vid = video.getVid();
        page = 1;
        loadComments(page);
    }

    @Override
    public void setLogInfo(ExposureData logInfo) {
        this.logInfo = logInfo;
    }

    @Override
    public void setCommentType(int type) {
        this.commentType = type;
    }

    @Override
    public void loadNextPage() {
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            // page > 1 means a first page has already loaded, so page 1 is only fetched by
            // setVideo.
            if (hasMore && page > 1)
                loadComments(page);
        }
    }

    private void loadComments(final int targetPage) {
        // Nothing is requested before setVideo has stored a video.
        if (video == null) return;
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5("");
            return;
        }
        // Sends the page number as a string, the vid, the lastCid cursor and the video's teach
        // value. Failure is ignored, so page and hasMore stay as they were and a later
        // loadNextPage asks for the same page again.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2()
                        .getComments(Integer.toString(targetPage), vid, lastCid, video.getTeach()),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        ArrayList<CommentModel> commentModels = (ArrayList<CommentModel>) data;
                        handleComments(commentModels, info);
                    }

                    @Override
                    public void onFailure(String error, int code) throws Exception {

                    }
                });
    }

    private void handleComments(ArrayList<CommentModel> models, ResponseCallback.ResponseInfo info) {
        ArrayList<Comment> comments = new ArrayList<>();
        if (models != null && !models.isEmpty()) {
            for (CommentModel model : models) {
                comments.add(Comment.convertComment(model));
            }

            // Only the first comment of page 1 gets the header flag. For example, a 20-item first
            // page flags item 0, and later pages flag none. page is read here before it is
            // incremented.
            if (page == 1) {
                comments.get(0).isShowHeader = true;
            }

            // The last comment's cid becomes the cursor and page advances, so after page 1
            // succeeds page is 2 and loadNextPage can run.
            lastCid = comments.get(comments.size() - 1).cid;
            page++;
        } else {
            // A null or empty response ends paging; the listener still receives the empty list
            // with hasMore false.
            hasMore = false;
        }

        if (loadedListener != null)
            loadedListener.onCommentsLoaded(comments, hasMore);
    }

    private Spanned buildCountText(String extraMsg) {
        // The formatCountLegacy result goes in an orange font tag followed by the fixed suffix in
        // dark grey, and Html.fromHtml turns the tags into colour spans.
        return Html.fromHtml("<font color='#ff9800'>" + TextFormatUtils.formatCountLegacy(extraMsg) + "</font><font color='#3f3f3f'> 条评论</font>");
    }

    private void checkAndSend(String comment) {
        // Checks run in order: login first, then network, which shows a dialog rather than a
        // toast, then the text itself; only after all three is a request built.
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity);
            return;
        } else if (!NetWorkHelper.isNetworkAvailable(activity)) {
            DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }, null, "", "请确认你的网络是否连接？", "", "");
            return;
        }

        if (validateInput(comment))
            submitComment(comment);
    }

    private boolean validateInput(String comment) {
        boolean isValid = true;
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.getInstance().showToastSafe(activity, "");
            isValid = false;
        } else if (comment.length() > 800) {
            ToastUtil.getInstance().showToastSafe(activity, "字数不能超过800哦");
            isValid = false;
        }
        return isValid;
    }

    private void submitComment(String comment) {
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.getInstance().showToast5("");
            return;
        }

        // Created once on first send and reused for later sends.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, 1);
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // The EditText tag chooses the request: null or "-1" posts a new comment on vid, and any
        // other value is sent as the cid being replied to.
        if (inputDialog.getEditText().getTag() == null) {
            sendComment4(comment);
        } else {
            String cid = inputDialog.getEditText().getTag().toString();
            if (cid.equals("-1")) {
                sendComment4(comment);
            } else {
                replyComment3(comment, cid);
            }
        }
    }

    /**
     * Builds one analytics event from the vid and comment text. Video recommendation fields are
     * added only when a video is set, and exposure fields only when logInfo is set.
     */
    private void reportComment(String reply, String comment) {
        ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder().vid(vid).reply(reply).comment(comment);
        if (null != video) {
            builder.recinfo(video.getRecinfo()).rtoken(video.getRtoken()).vidType(Integer.toString(video.getVid_type())).
                    uid(video.getUid()).keySearch(video.keySearch).itemType(Integer.toString(video.getItem_type()));
        }
        if (null != logInfo) {
            builder.source(logInfo.source).clientModule(logInfo.clientModule).refreshNo(logInfo.refreshNo).position(logInfo.position).cPage(logInfo.cPage);
        }
        ActionLogger.LogSender.logComment(builder);
    }

    private void replyComment3(final String comment, String cid) {
        // Drops the call while an earlier reply is still pending.
        if (replying) return;
        replying = true;
        // Logged before the request, so the event is sent whether or not the reply succeeds.
        reportComment("", comment);
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().replyComment(comment, cid),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        ReCommentModel model = (ReCommentModel) data;
                        handleReply(model, info);
                    }

                    public void handleReply(ReCommentModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        replying = false;

                        Comment reComment = Comment.convertComment(model);
                        ToastUtil.getInstance().showToastSafe(activity, info.getMessage());
                        // false marks the result as a reply for the CommentAddedListener.
                        resetInput(reComment, false);
                    }

                    @Override
                    public void onFailure(String error, int code) throws Exception {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        replying = false;
                        showFailure(error);
                    }
                });
    }

    private void sendComment4(String comment) {
        if (sending) return;
        sending = true;
        reportComment("", comment);
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().sendComment(comment, vid, Integer.toString(commentType)),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        CommentModel model = (CommentModel) data;
                        handleSend(model, info);
                    }

                    public void handleSend(CommentModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        sending = false;

                        Comment reComment = Comment.convertComment(model);
                        ToastUtil.getInstance().showToastSafe(activity, info.getMessage());
                        // true marks the result as a new top-level comment.
                        resetInput(reComment, true);
                    }

                    @Override
                    public void onFailure(String error, int code) throws Exception {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        sending = false;
                        showFailure(error);
                    }
                });
    }

    private void resetInput(Comment comment, boolean asMine) {
        // A null conversion result skips every step below, leaving the input, draft and dialog as
        // they were.
        if (comment == null) return;

        if (atUsers != null && atUsers.size() > 0) atUsers.clear();

        // Stamps the server result with the current user's level and name before the host sees it.
        comment.level = AccountUtils.getLevel();
        comment.name = AccountUtils.getUserName();

        if (null != commentAddedListener) {
            commentAddedListener.onCommentAdded(comment, asMine);
        }
        // Clears the stored comment prefs, both input fields, the reply tag, replyToCid and
        // draftText, and swaps the send button back to the count view, so the next dialog starts
        // empty.
        AppPrefs.clearCommentPrefs();
        CommonUtils.hideKeyboard(activity);
        replyEdit.setText("");
        replyEdit.setHint("");
        inputDialog.getEditText().setText("");
        inputDialog.getEditText().setHint("");
        inputDialog.getEditText().setTag(null);
        replyToCid = "";
        draftText = "";
        sendView.setVisibility(View.GONE);
        commentCountView.setVisibility(View.VISIBLE);
        inputDialog.dismiss();
    }

    private void showFailure(String error) {
        CommonUtils.hideKeyboard(activity);
        // The server's error text is placed into the comment_failed string resource.
        ToastUtil.getInstance().showToast5(activity.getString(R.string.comment_failed, error));
    }

    @Override
    public void setCommentCount(String extraMsg) {
        commentCountView.setText(buildCountText(extraMsg));
        try {
            // Text that Integer.valueOf cannot parse, e.g. "abc", leaves commentCount unchanged,
            // while the label above still shows the new text.
            commentCount = TextUtils.isEmpty(extraMsg) ? 0 : Integer.valueOf(extraMsg);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Only an empty string or exactly "0" stops paging; "00" would not.
        if (TextUtils.isEmpty(extraMsg) || TextUtils.equals("0", extraMsg))
            hasMore = false;
    }

    @Override
    public void praiseComment(final Comment comment, final int position, final LottieAnimationView animationView) {
        if (null == comment) return;
        if (null == video) return;
        String uid = AccountUtils.getUserId();
        // Users cannot like their own comment; the check is skipped when no user id is stored.
        if (!TextUtils.isEmpty(uid) && uid.equals(comment.uid)) {
            ToastUtil.getInstance().showToastSafe(activity, "不能给自己点赞哦~");
            return;
        }
        // A like is recorded locally under vid + cid, so each comment can be liked once per device
        // for that video; an already-liked comment or one without a cid gets a toast instead.
        if (!TextUtils.isEmpty(comment.cid) &&
                !AppPrefs.isZanVideo(activity, video.getVid() + comment.cid)) {
            // While a like request is pending, a tap does nothing and the animation does not
            // start.
            if (!praising) {
                try {
                    // The count, local record, listener call and server request all wait until the
                    // animation ends; if starting it throws, the exception is printed and nothing
                    // is recorded.
                    AnimationUtils2.INSTANCE.playAnimation(animationView, new AnimationUtils2.AnimationCallback() {
                        @Override
                        public void onFinish() {
                            Log.i(tag, "onAnimationEnd: ");
                            comment.praise++;
                            AppPrefs.appendZanVideoId(activity, video.getVid() + comment.cid);
                            if (null != commentCountListener) {
                                // position lets the host refresh only the liked row.
                                commentCountListener.onCountChanged(position);
                            }
                            likeVideo2(comment.cid);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.getInstance().showToastSafe(activity, "");
        }
    }

    private void likeVideo2(final String commentId) {
        // The response body is never read; both callbacks only clear the flag.
        if (praising) return;
        praising = true;
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().likeVideo(commentId),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        praising = false;
                    }

                    @Override
                    public void onFailure(String error, int code) throws Exception {
                        praising = false;
                    }
                });
    }

    @Override
    public void setLoadedListener(CommentsLoadedListener listener) {
        this.loadedListener = listener;
    }

    @Override
    public void setCommentNumClickListener(View.OnClickListener clickListener) {
        this.commentNumClickListener = clickListener;
    }

    @Override
    public void setCommentAddedListener(CommentAddedListener listener) {
        this.commentAddedListener = listener;
    }

    @Override
    public void setCommentCountListener(CommentCountListener listener) {
        this.commentCountListener = listener;
    }

    @Override
    public void release() {

    }

    /**
     * One listener class serves every input-bar view and dispatches on the view id.
     */
    class CommentClickListener implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            switch (v.getId()) {
                case R.id.edtReply:
                case R.id.layoutsend:
                    // The host's reply listener runs before the login and phone checks.
                    if (null != replyClickListener) {
                        replyClickListener.onClick(v);
                    }

                    if (!AccountUtils.isLoggedIn()) {
                        IntentUtils.showLogin(activity);
                    } else if (TextUtils.isEmpty(AppPrefs.getMobileNo(activity))) {
                        ToastUtil.getInstance().showToastSafe(activity, "请绑定手机号后才能评论哦");
                        IntentUtils.openBindPhoneNew(activity, false, -1);
                    } else {
                        showInputDialog("", atUsers);
                    }
                    break;
                case R.id.iv_comment_at:
                    if (AccountUtils.isLoggedIn()) {
                        IntentUtils.openAtFans(activity, AccountUtils.getUserId());
                    } else {
                        IntentUtils.showLogin(activity);
                    }
                    break;
                case R.id.tvCommentNum:
                    if (null != commentNumClickListener) {
                        commentNumClickListener.onClick(v);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void replyTo(Comment comment) {
        showInputDialog("", atUsers);
        inputDialog.getEditText().setHint("" + comment.name);
        inputDialog.getEditText().setTag(comment.cid);
    }

    private void showInputDialog(String atUsername, HashMap<String, String> atUsers) {
        inputDialog = new DanceInputTextDialog(activity, R.style.Dialog_Fullscreen);
        inputDialog.setAtEnabled(atEnabled);
        inputDialog.setInputListener(inputDialogCallback);
        if (inputDialog.getWindow() != null) {
            inputDialog.setCancelable(true);
            inputDialog.show();
            if (!TextUtils.isEmpty(atUsername)) {
                String comment = "";
                if (!TextUtils.isEmpty(draftText)) {
                    comment = draftText + " " + atUsername;
                } else {
                    comment += atUsername;
                }
                if (!TextUtils.isEmpty(replyToCid)) {
                    inputDialog.getEditText().setTag(replyToCid);
                }
                inputDialog.prefillAtUser(comment, atUsers);
            } else if (!TextUtils.isEmpty(draftText)) {
                if (null != atUsers && atUsers.size() > 0) {
                    inputDialog.prefillAtUser(draftText, atUsers);
                } else {
                    inputDialog.getEditText().setText(draftText);
                }
            }
        }
    }

    @Override
    public void setAtUsers(Intent data) {
        if (data == null) {
            showInputDialog("", atUsers);
            return;
        }
        // The picked users come as a serializable list under "atuser"; its size is read directly,
        // so the extra must be present.
        ArrayList<Members> arrayList = (ArrayList<Members>) data.getSerializableExtra("atuser");
        StringBuilder temp1 = new StringBuilder();
        if (arrayList.size() > 0) {
            // A trailing ASCII or full-width @ is removed from the draft when @ is enabled, since
            // each mention brings its own: "hi @" becomes "hi ", then the dialog gets "hi  @Ann ".
            if (!TextUtils.isEmpty(draftText) && atEnabled &&
                    (draftText.endsWith("@") || draftText.endsWith("\uFF20"))) {
                draftText = draftText.substring(0, draftText.length() - 1);
            }
            for (int i = 0; i < arrayList.size(); i++) {
                Members members = arrayList.get(i);
                // Only members flagged isAt are added, and the map is keyed by name, so two picked
                // users with the same name keep only the later entry.
                if (members.isAt) {
                    atUsers.put(members.getName(), members.getName() + "" + members.getId() + ")");
                    temp1.append("@");
                    temp1.append(members.getName());
                    temp1.append(" ");
                }
            }
            showInputDialog(temp1.toString(), atUsers);
        } else {
            // An empty pick turns @ off for the next dialog and reopens it with the current draft.
            atEnabled = false;
            showInputDialog("", atUsers);
        }
    }

    @Override
    public void setReplyClickListener(View.OnClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }
}
