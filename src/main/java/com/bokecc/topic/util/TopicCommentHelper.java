/*
 * Drives the comment section of a topic detail screen: it wires the list, the comment count
 * header, the reply field and an @-mention button, pages comments in from the server, and posts
 * new comments, replies and praises. init must run first, since the other methods use the views
 * and adapter it sets up. The comments list is handed to the adapter and mutated in place before
 * each notifyDataSetChanged, by paging, posting and praise alike. Text typed into the input dialog
 * is cached in pendingText and replyToId so it survives the dialog being dismissed for the @-user
 * picker and rebuilt by onAtUsersResult.
 */
package com.bokecc.topic.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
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
import com.bokecc.dance.adapter.CommentAdapter2;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.player.DanceInputTextDialog;
import com.bokecc.dance.player.callbacks.PlayerLayoutListener;
import com.bokecc.topic.activity.TopicDetailActivity;
import com.ixdatia.datasdk.model.CommentModel;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.TopicModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帖子 评论
 */

public class TopicCommentHelper {

    private static final String TAG = "b";

    /**
     * Backing list given to the adapter; a single entry with no uid acts as the empty-state
     * placeholder header.
     */
    public ArrayList<CommentModel> comments = new ArrayList<>();
    private Activity activity;
    private ListView listView;
    public TextView replyEdit;
    private TextView sendButton;
    private ImageView atButton;
    private LinearLayout sendLayout;
    private CommentAdapter2 adapter;
    private DanceInputTextDialog inputDialog;
    private View footerView;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;
    private LoadingDialog loadingDialog;

    private TextView commentNumView;
    private String pendingText;// 输入中的内容缓存,刷新/跳转@页面用
    /**
     * Comment id being replied to, saved from the edit text's tag when the dialog closes for the @
     * picker and restored when it is rebuilt.
     */
    private String replyToId;
    private PlayerLayoutListener inputDialogListener;
    /**
     * Next page to request, starting at 1; it rises only after a non-empty page, and page 1
     * replaces the list instead of appending.
     */
    private int page = 1;
    /**
     * Cursor taken from the last response's tag and sent with the next page request; empty for the
     * first page.
     */
    private String nextCursor = "";
    /**
     * Cleared once a page comes back empty, which stops further scroll-triggered loads.
     */
    private boolean hasMore = true;
    /**
     * Guards against overlapping load-more requests; set before the request and cleared in both
     * callbacks.
     */
    private boolean loadingMore = false;
    private int lastFirstPosition = 0;
    private int scrollOffset = 0;
    /**
     * Topic author's uid parsed from the model; stays 0 if the string is not a number.
     */
    private int topicUid;
    private TopicModel topic;
    /**
     * Parsed comment total, incremented locally after each successful post.
     */
    private int commentCount = 0;
    /**
     * Whether the input dialog offers @; turned off when the @ picker returns an empty list.
     */
    private boolean allowAt = true;
    /**
     * Maps a display name to "name(TD<id>)" for each picked user; passed to the input dialog for
     * prefilling and cleared after a post succeeds.
     */
    private HashMap atUserMap = new HashMap();
    /**
     * praising covers the praise network request and praiseInProgress covers the animation, so a
     * second tap during either is ignored.
     */
    private boolean praising = false;
    private boolean praiseInProgress;

    public TopicCommentHelper(Activity act, TopicModel model) {
        activity = act;
        topic = model;

        // A non-numeric uid only prints the stack trace and leaves topicUid at 0.
        try {
            topicUid = Integer.valueOf(topic.getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Updates the header text and the host's count. The host must be a TopicDetailActivity because
     * of the cast; a non-numeric count still reaches the header and the host, but commentCount
     * keeps its old value.
     */
    public void updateCommentNum(String count) {
        commentNumView.setText(buildCountText(count));

        try {
            commentCount = Integer.valueOf(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ((TopicDetailActivity) activity).refrashCommentNum(count);

    }

    /**
     * Must be called once after the activity's content view is set, since both steps look views up
     * by id in it.
     */
    public void init() {
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        //输入框显示listener
        inputDialogListener = new PlayerLayoutListener() {
            @Override
            public void onStateChanged(boolean keyboardHidden, boolean isPortrait) {
                // When the keyboard hides, the dialog is closed after 200 ms, but the typed text
                // is first saved to pendingText so the next dialog restores it.
                if (keyboardHidden) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppLogger.debug("DanceInputTextDialog", " 消失 22 ");
                            CommonUtils.hideKeyboard(activity);
                            pendingText = inputDialog.getEditText().getText().toString();
                            inputDialog.dismiss();
                        }
                    }, 200);
                }
            }

            @Override
            public void onFullscreenChanged(boolean showAt) {
                // Entering the @ flow saves the reply target and text, closes the dialog, then
                // opens the fan picker, or the login screen for a guest; onAtUsersResult rebuilds
                // the dialog afterwards.
                allowAt = showAt;
                //缓存@用户
                if (inputDialog.getEditText().getTag() != null)
                    replyToId = inputDialog.getEditText().getTag().toString();
                pendingText = inputDialog.getEditText().getText().toString();
                inputDialog.dismiss();
                if (AccountUtils.isLoggedIn())
                    IntentUtils.openAtFans(activity, AccountUtils.getUserId());
                else
                    IntentUtils.showLogin(activity);
            }

            @Override
            public void onMessage(String text) {
                // Send from the dialog passes through the login, network and length checks before
                // anything is posted.
                trySendComment(text);
            }

            @Override
            public void onLayoutChanged(View v, int left, int top, int right,
                                        int bottom, int oldLeft, int oldTop, int oldRight,
                                        int oldBottom) {
            }
        };
        sendButton = (TextView) activity.findViewById(R.id.tvSend);
        commentNumView = (TextView) activity.findViewById(R.id.tvCommentNum);
        // Shows a zero count first, then the topic's total; updateCommentNum also pushes that
        // total to the host activity.
        commentNumView.setText(buildCountText("0"));
        updateCommentNum(topic.getComment_total());

        replyEdit = (TextView) activity.findViewById(R.id.edtReply);
        atButton = (ImageView) activity.findViewById(R.id.iv_comment_at);
        sendLayout = (LinearLayout) activity.findViewById(R.id.layoutsend);

        // The @ button requires login and a bound phone number; without a number it shows a toast
        // and opens phone binding instead.
        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountUtils.isLoggedIn()) {

                    if (TextUtils.isEmpty(
                            AppPrefs.getMobileNo(activity))) {
                        ToastUtil.getInstance().showToastSafe(activity, "请绑定手机号后才能评论哦");
                        IntentUtils.openBindPhoneNew(activity, false, -1);
                    } else {
                        IntentUtils.openAtFans(activity, AccountUtils.getUserId());
                    }
                } else {
                    IntentUtils.showLogin(activity);
                }
            }
        });

        listView = (ListView) activity.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 记住当前显示区域的第一个child在整个listView的position
                if (lastFirstPosition != listView.getFirstVisiblePosition()) {
                    lastFirstPosition = listView.getFirstVisiblePosition();
                }

                try {
                    // State 1 is AbsListView's touch-scroll state; focus is dropped then, while
                    // the keyboard is hidden on every state change.
                    if (scrollState == 1) {
                        View localView = activity.getCurrentFocus();
                        if (localView != null) {
                            localView.clearFocus();
                        }
                    }
                    CommonUtils.hideKeyboard(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Starts the next page when the last visible row is within 3 of the end, e.g. with
                // 20 rows counting the footer, at position 17 or later. The page > 1 check means
                // page 1 is never fetched from here, so loadComments must be called directly for
                // it.
                if ((listView.getLastVisiblePosition() >= listView
                        .getCount() - 3)
                        && NetWorkHelper.isNetworkConnected(activity)) {
                    if (hasMore && page > 1 && !loadingMore) {
                        loadingMore = true;
                        showLoadMore();
                        loadComments();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 计算总体偏移量
                scrollOffset = getScrollOffset(view);
            }

        });

        // 设置loadmore的footerview
        initLoadMoreFooter();
        listView.addFooterView(footerView);

        // The adapter receives the shared comments list, the topic author's uid and the topic id.
        adapter = new CommentAdapter2(comments, activity, topicUid, topic.getJid(), activity, null);
        adapter.setCommentCount(topic.getComment_total());
        adapter.setOnCommentListener(new CommentAdapter2.OnCommentActionListener() {

            @Override
            public void onReply(CommentModel comment) {
                // Reply builds a fresh dialog and stores the target comment's cid in the edit
                // text's tag, which postComment reads to choose a reply over a new comment.
                showInputDialog("", atUserMap);
                inputDialog.getEditText().setHint("回复 ：" + comment.getName());
                inputDialog.getEditText().setTag(comment.getCid());
            }

            @Override
            public void onPraise(CommentModel comment, int pos, LottieAnimationView praiseView) {
                onPraiseClick(comment, pos, praiseView);
            }

            @Override
            public void onCountChanged(int count) {
                // Count changes reported by the adapter go through updateCommentNum so the header,
                // commentCount and host stay in step.
                updateCommentNum(count + "");
            }

        });
        listView.setAdapter(adapter);
    }

    private Spanned buildCountText(String count) {
        // Count formatted by TextFormatUtils in orange followed by a grey label, rendered as HTML
        // spans.
        return Html.fromHtml("<font color='#ff9800'>" + TextFormatUtils.formatCountLegacy(count) + "</font><font color='#3f3f3f'> 条评论</font>");
    }

    /**
     * Estimates the pixel offset from the list's top by assuming every row is as tall as the first
     * visible child: e.g. first visible position 4, child height 100 and child top -30 give
     * 4*100+30 = 430. Returns 0 for a null or empty list.
     */
    public int getScrollOffset(AbsListView view) {
        if (view == null)
            return 0;
        View child = view.getChildAt(0);
        if (child == null)
            return 0;
        int lastViewHeight = child.getHeight();
        int lastSeenChild = view.getFirstVisiblePosition();
        return lastSeenChild * lastViewHeight - child.getTop();
    }

    private void bindClickListeners() {
        // Each view gets its own listener instance; CommentClickListener branches on the view id.
        replyEdit.setOnClickListener(new CommentClickListener());
        sendButton.setOnClickListener(new CommentClickListener());
        sendLayout.setOnClickListener(new CommentClickListener());
        commentNumView.setOnClickListener(new CommentClickListener());
    }

    /**
     * Checks in order: login (else opens login), network (else an info dialog), then text
     * validity; only after all three does it post to the topic.
     */
    private void trySendComment(String text) {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity);
            return;
        }
        if (!NetWorkHelper.isNetworkConnected(activity)) {
            DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
            return;
        }
        if (validateComment(text)) {
            postComment(topic.getJid(), text);
        }
    }

    /**
     * Always builds a new dialog, so the text it shows comes from pendingText, hint and replyToId.
     * With a hint (the @ names), the hint is appended to pendingText after a space and prefilled
     * with the @ map; without one, pendingText is restored, through the map only if it has
     * entries. If the dialog has no window it returns before showing.
     */
    private void showInputDialog(String hint, HashMap<String, String> atUserMap) {
        inputDialog = new DanceInputTextDialog(activity, R.style.TransparentDialog);
        inputDialog.setAtEnabled(allowAt);
        inputDialog.setInputListener(inputDialogListener);
        if (inputDialog.getWindow() == null)
            return;
        inputDialog.setCancelable(true);
        inputDialog.show();

        if (!TextUtils.isEmpty(hint)) {
            String initHint;
            if (!TextUtils.isEmpty(pendingText))
                initHint = pendingText + " " + hint;
            else
                initHint = "" + hint;
            if (!TextUtils.isEmpty(replyToId))
                inputDialog.getEditText().setTag(replyToId);
            inputDialog.prefillAtUser(initHint, atUserMap);
        } else if (!TextUtils.isEmpty(pendingText)) {
            if (!TextUtils.isEmpty(replyToId))
                inputDialog.getEditText().setTag(replyToId);
            if (atUserMap != null && atUserMap.size() > 0)
                inputDialog.prefillAtUser(pendingText, atUserMap);
            else
                inputDialog.getEditText().setText(pendingText);
        }
    }

    /**
     * The layout comes from the app's R and the ids from com.ixdatia.fitness.R. The footer stays
     * hidden until a load-more starts.
     */
    private void initLoadMoreFooter() {
        footerView = activity.getLayoutInflater().inflate(
                R.layout.com_loadmore, null);
        loadMoreText = (TextView) footerView
                .findViewById(com.ixdatia.fitness.R.id.tvLoadingMore);
        loadMoreProgress = (ProgressBar) footerView
                .findViewById(com.ixdatia.fitness.R.id.progressBar1);
        footerView.setVisibility(View.GONE);
    }

    private void hideLoadMore() {
        footerView.setVisibility(View.GONE);
    }

    /**
     * Makes the footer and its spinner visible with the loading text; hideLoadMore hides the whole
     * footer.
     */
    private void showLoadMore() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.loading_text);
    }

    /**
     * The reply field and send layout open the input dialog after the login and phone checks; the
     * count view scrolls the list back to the top.
     */
    class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.edtReply || viewId == R.id.layoutsend) {
                if (AccountUtils.isLoggedIn()) {
                    if (TextUtils.isEmpty(AppPrefs
                            .getMobileNo(activity))) {
                        ToastUtil.getInstance().showToastSafe(activity, "请绑定手机号后才能评论哦");
                        IntentUtils.openBindPhoneNew(activity, false, -1);
                    } else {
                        showInputDialog("", atUserMap);
                    }
                } else {
                    IntentUtils.showLogin(activity);
                }
            } else if (viewId == R.id.tvCommentNum) {
                listView.setSelection(0);
            }
        }
    }

    /**
     * Rejects empty text and text longer than getMaxLength, each with a toast; e.g. 801 characters
     * fails and 800 passes.
     */
    private boolean validateComment(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.getInstance().showToastSafe(activity, "请输入回复内容");
            return false;
        }
        int length = getMaxLength();
        if (text.length() > length) {
            ToastUtil.getInstance().showToastSafe(activity, "字数不能超过" + length + "哦");
            return false;
        }
        return true;
    }

    /**
     * Ignores a null comment, the user's own comment, a comment with no cid, and one already
     * recorded as praised under topic id + cid in prefs. Otherwise it plays the animation, and
     * only when that finishes does it bump the local count, record the praise, refresh the row and
     * send the request.
     */
    private void onPraiseClick(final CommentModel comment, final int pos, LottieAnimationView praiseView) {
        if (comment == null)
            return;
        String uid = AccountUtils.getUserId();
        if (!TextUtils.isEmpty(uid)
                && uid.equals(comment.getUid())) {
            ToastUtil.getInstance()
                    .showToastSafe(activity, "不能给自己点赞哦~");
            return;
        }

        if (TextUtils.isEmpty(comment.getCid())
                || AppPrefs.isZanTopic(
                activity, topic.getJid()
                        + comment.getCid())) {
            ToastUtil.getInstance().showToastSafe(activity, "你已经赞过");
            return;
        }

        if (!praising) {
            try {
                if (praiseInProgress) {
                    return;
                } else {
                    praiseInProgress = true;
                }
                AnimationUtils2.INSTANCE.playPraiseAnimation(praiseView, new AnimationUtils2.AnimationCallback() {
                    @Override
                    public void onFinish() {
                        praiseInProgress = false;
                        Log.i(TAG, "onAnimationEnd: ");
                        // pos indexes the shared comments list, so it must still point at the same
                        // comment when the animation ends.
                        CommentModel entity = comments.get(pos);
                        try {
                            // A non-numeric praise count is left unchanged; the praise is still
                            // recorded and sent.
                            entity.setPraise((Integer.valueOf(entity
                                    .getPraise()) + 1) + "");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The key is topic id followed by cid, the same key checked above, so a
                        // later tap shows the already-praised toast.
                        AppPrefs.appendZanTopicId(
                                activity, topic.getJid()
                                        + comment.getCid());
                        adapter.setUid(topicUid);
                        adapter.refreshItemPraise(listView, pos);
                        sendPraise(comment.getCid());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void onAtUsersResult(Intent data) {
        if (data == null) {
            showInputDialog("", atUserMap);
            return;
        }
        ArrayList atusers = (ArrayList) data.getSerializableExtra("atuser");
        StringBuilder sAtUsers = new StringBuilder();
        if (atusers.size() > 0) {
            if (!TextUtils.isEmpty(pendingText)
                    && allowAt
                    && (pendingText.endsWith("@") || pendingText.endsWith("\uFF20"))) {
                pendingText = pendingText.substring(0,
                        pendingText.length() - 1);
            }
            for (int i = 0; i < atusers.size(); i++) {
                Members atuser = (Members) atusers.get(i);
                if (atuser.isAt) {
                    // Keyed by name, so a repeated name overwrites the earlier entry.
                    atUserMap.put(atuser.getName(), atuser.getName() + "(TD"
                            + atuser.getId() + ")");
                    sAtUsers.append("@");
                    sAtUsers.append(atuser.getName());
                    sAtUsers.append(" ");
                }
            }
            showInputDialog(sAtUsers.toString(), atUserMap);
        } else {
            allowAt = false;

            showInputDialog("", atUserMap);
        }
    }

    /**
     * Requests the current page with the stored cursor; the page counter and cursor advance only
     * on a non-empty result.
     */
    public void loadComments() {
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, ApiRequestHelper.getBasicService2().topicComment(topic.getJid(), page, nextCursor), new SimpleResponseCallback<ArrayList<CommentModel>>() {

            @Override
            public void onSuccess(ArrayList<CommentModel> data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                loadingMore = false;
                onCommentsLoaded(data, responseInfo);
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // Failure resets the guard and hides the footer but leaves page unchanged, so the
                // next scroll near the end retries the same page.
                loadingMore = false;
                hideLoadMore();
                ToastUtil.getInstance().showToastSafe(activity, msg);
            }

            public void onCommentsLoaded(ArrayList<CommentModel> commentList,
                                         ResponseInfo responseInfo) throws Exception {
                // Page 1 replaces the list and flags its first item to show the header; later
                // pages append. An empty result ends paging, and on page 1 inserts one blank
                // header-only comment as a placeholder.
                if (commentList != null
                        && commentList.size() > 0) {
                    if (page == 1) {
                        comments.clear();
                        commentList.get(0).isShowHeader = true;
                        comments.addAll(commentList);
                    } else {
                        comments.addAll(commentList);
                    }
                    adapter.setUid(topicUid);
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() > 1)
                        hideLoadMore();
                    page++;
                    nextCursor = responseInfo.getTag();
                } else {
                    if (page == 1) {
                        comments.clear();
                        CommentModel recheadComment = new CommentModel();
                        recheadComment.isShowHeader = true;
                        comments.add(recheadComment);
                        adapter.notifyDataSetChanged();
                    }
                    hasMore = false;
                    hideLoadMore();
                }
            }
        });
    }

    /**
     * Chooses between a new comment and a reply from the edit text's tag: no tag or "-1" posts a
     * new comment on the topic id, any other tag is taken as a cid and posts a reply. A loading
     * dialog covers the request, and each of the three callbacks closes it.
     */
    private void postComment(String id, String text) {
        boolean isComment;
        String cid;
        Observable observable;
        if (inputDialog.getEditText().getTag() == null) {
            cid = "";
            isComment = true;
        } else {
            cid = inputDialog.getEditText().getTag().toString();
            if (!cid.equals("-1")) {
                isComment = false;
            } else {
                isComment = true;
            }

        }
        if (isComment)
            observable = ApiRequestHelper.getBasicService2().topicCommentAdd(id, text);
        else
            observable = ApiRequestHelper.getBasicService2().topicCommentReply(cid, text);


        loadingDialog = new LoadingDialog(activity, 1);
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Final copy so the anonymous callback can read the choice.
        final boolean iscomment = isComment;
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, observable, new SimpleResponseCallback<CommentModel>() {


            @Override
            public void onSuccess(CommentModel data, ResponseInfo responseInfo) throws Exception {
                onCommentPosted(data, responseInfo);
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                CommonUtils.hideKeyboard(activity);
                ToastUtil.getInstance().showToastSafe(activity, msg);
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onLoginInvalid(String msg, int code) throws Exception {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            public void onCommentPosted(CommentModel
                                                comment, ResponseInfo responseInfo) throws Exception {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // 移除占位评论
                if (comments.size() == 1
                        && TextUtils.isEmpty(comments.get(0).getUid())) {
                    // The placeholder is the uid-less comment added when page 1 came back empty.
                    comments.remove(0);
                }

                if (iscomment) {
                    ToastUtil.getInstance().showToastSafe(activity, "评论成功");
                } else {
                    ToastUtil.getInstance().showToastSafe(activity, "回复成功");
                }
                sendButton.setEnabled(true);
                if (atUserMap != null && atUserMap.size() > 0)
                    atUserMap.clear();
                // The returned comment is given zero praise and the current user's level and name
                // before display.
                comment.setPraise("0");
                comment.setLevel(AccountUtils.getLevel());
                comment.setName(AccountUtils.getUserName());
                comment.isShowHeader = true;
                // Only the newest comment shows the header, so the flag is cleared on all others
                // before inserting at the top.
                if (comments != null && comments.size() > 0) {
                    for (int i = 0; i < comments.size(); i++) {
                        comments.get(i).isShowHeader = false;
                    }
                }
                comments.add(0, comment);
                adapter.setUid(topicUid);
                adapter.notifyDataSetChanged();

                AppPrefs.clearCommentPrefs();

                CommonUtils.hideKeyboard(activity);
                // Bumps the count from commentCount, e.g. 12 becomes 13, for replies and new
                // comments alike.
                updateCommentNum((commentCount + 1) + "");
                if (adapter != null) {
                    adapter.updateCommentCount(1);
                }
                // Resets the reply field, the dialog's text, hint and tag, and the cached reply
                // state so the next input starts as a new comment.
                replyEdit.setText("");
                replyEdit.setHint("说点什么吧");
                inputDialog.getEditText().setText("");
                inputDialog.getEditText().setHint("说点什么吧");
                inputDialog.getEditText().setTag(null);
                replyToId = "";
                pendingText = "";
                sendButton.setVisibility(View.GONE);
                commentNumView.setVisibility(View.VISIBLE);
                inputDialog.dismiss();
            }
        });
    }

    /**
     * Sends the praise with no loader owner; praising blocks a second request until either
     * callback clears it, and the local count is not rolled back on failure.
     */
    private void sendPraise(String id) {
        if (praising)
            return;
        praising = true;
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().topicPraise(id), new SimpleResponseCallback<Object>() {


            @Override
            public void onSuccess(Object data, ResponseInfo responseInfo) throws Exception {
                praising = false;
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                praising = false;
            }


        });

    }

    /**
     * Maximum comment length in characters, used by validateComment.
     */
    private int getMaxLength() {
        return 800;
    }
}
