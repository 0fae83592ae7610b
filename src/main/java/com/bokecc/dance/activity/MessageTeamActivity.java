/*
 * Shows one of four message feeds, chosen by the "msgtype" extra (0 comments and @ mentions, 1
 * comment praise, 2 likes, 3 flowers), and lets the user reply inline to items in feed 0. Pages
 * are fetched through MessageVM. The fields page, loading and hasMore are shared by startRefresh,
 * loadPage, the load-more footer and the result subscriber: a request sets loading, and each
 * result clears it and moves page forward. To reply, the user taps an item, which opens the reply
 * bar and tags the send button with that item's position. Pressing send expands @ names into
 * tagged form in prepareReplyContent, and sendReply then picks an endpoint by the item's type.
 * Every successful reply ends in onReplySent, and @ picks come back through onActivityResult.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.arch.adapter.StateData;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.CommonUtils2;
import com.bokecc.basic.utils.InputMethodUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.viewModel.MessageAdapter;
import com.bokecc.dance.activity.viewModel.MessageVM;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.MentionEditText;
import com.bokecc.fitness.view.FitnessLoadMoreDelegate;
import com.ixdatia.android.arch.adapter.ReactiveAdapter;
import com.ixdatia.datasdk.model.CommentModel;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.MessageNormal;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MessageTeamActivity extends BaseActivity {
    /**
     * Matched against MessageNormal.type. onItemClick accepts all four for replies, but sendReply
     * has no branch of its own for "comment", so comment replies take its final CommentTask
     * branch.
     */
    public static final String ITEM_TYPE_COMMENT = "comment";
    public static final String ITEM_TYPE_TOPIC = "topic";
    public static final String ITEM_TYPE_ANSWER = "answer";
    public static final String ITEM_TYPE_ANSWER_COMMENT = "answer_comment";
    public MentionEditText edtReply;
    private MessageAdapter messageAdapter;
    private TextView tvBack;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvFinish;
    private ImageView ivFinish;
    private RecyclerView recyclerView;
    /**
     * Read once from the intent. Values other than 0 to 3 leave the title unset, the empty text
     * unset and the feed name empty.
     */
    private int msgType = 0;
    /**
     * Non-null while a CommentTask reply is running; sendReply ignores further sends of that kind
     * until the task clears it on finish or cancel.
     */
    private CommentTask commentTask;
    private TextView sendButton;
    private View emptyView;
    /**
     * The same list object the view model holds and the adapter draws from, so positions taken
     * from the adapter index into it directly.
     */
    private List<MessageNormal> messages;//messages数据
    private ImageView ivEmpty;
    private String type = "comment";
    private TextView tvEmpty;
    private LinearLayout sendLayout;
    private HashMap<String, String> atUserMap = new HashMap<>();
    private ImageView atButton;
    private LinearLayout parentLayout;
    /**
     * Text typed before the @ picker was opened, put back in front of the picked names when they
     * return.
     */
    private String lastInput;
    private String replyContent;
    /**
     * Time of the last detected keyboard show. A close detected less than 300 ms after it does not
     * hide the reply bar.
     */
    private long keyboardShownTime;
    private int lastHeightDiff = 0;                 //上次窗口可视区域的高度差
    /**
     * Set in onCreate to a third of the screen height; for example, a 1920 px screen gives 640 px.
     */
    private int keyboardThreshold = 0;  //小键盘最小的弹出高度
    private MessageVM viewModel;
    private ReactiveAdapter<MessageNormal> reactiveAdapter;
    /**
     * True from the moment loadPage sends a request until the subscriber sees either result
     * branch. While true, both refresh and load-more do nothing.
     */
    private boolean loading = false;
    /**
     * The next page to request. Reset to 1 by startRefresh, and raised by one after each non-empty
     * result.
     */
    private int page = 1;
    /**
     * Gates load-more. Only the result handler's final else branch sets it to false.
     */
    private boolean hasMore = true;
    /**
     * Copy of the reply input's tag taken when the @ picker opens, put back on the send button
     * when picks return.
     */
    private String replyTag;

    /**
     * Builds the views and then starts the first page load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_team);
        msgType = getIntent().getIntExtra("msgtype", 0);
        // Order matters here. initContent creates the view model, the list and the empty view before
        // startRefresh issues the first request. The input views exist only when msgType is 0.
        initTitleBar();
        initReplyBar();
        initContent();
        startRefresh();
        // Computed before any layout pass, so the keyboard listener already has a real threshold
        // when it first compares bottoms.
        keyboardThreshold = CommonUtils.getScreenHeight(getApplicationContext()) / 3;
    }

    /**
     * Sets the title text for feed types 0 to 3; other types keep the layout's default title. The
     * back text routes through onBackPressed, so notification launches are handled the same way as
     * the system back key.
     */
    private void initTitleBar() {
        tvBack = findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = findViewById(com.ixdatia.fitness.R.id.ivback);
        tvTitle = findViewById(butterknife.R.id.title);
        tvFinish = findViewById(com.ixdatia.fitness.R.id.tvfinish);
        ivFinish = findViewById(com.ixdatia.fitness.R.id.ivfinish);
        tvBack.setVisibility(View.VISIBLE);
        if (msgType == 0) {
            tvTitle.setText("评论/@");
        } else if (msgType == 1) {
            tvTitle.setText("评论被赞");
        } else if (msgType == 2) {
            tvTitle.setText("喜欢");
        } else if (msgType == 3) {
            tvTitle.setText("鲜花提醒");
        }
        tvTitle.setVisibility(View.VISIBLE);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The reply bar starts hidden and is shown only from onItemClick. The input, the send button
     * and keyboard tracking are wired only for feed 0, while the @ button listener is set for
     * every type.
     */
    private void initReplyBar() {
        atButton = findViewById(R.id.iv_comment_at);
        sendLayout = findViewById(R.id.layoutsend);
        parentLayout = findViewById(R.id.ll_parent);
        sendLayout.setVisibility(View.GONE);
        if (msgType == 0) {
            sendButton = findViewById(R.id.tvSend);
            edtReply = findViewById(R.id.edtReply);
            // Matches "@" followed by a run of non-space characters closed by a space, the same
            // shape onActivityResult inserts for each picked user.
            edtReply.setPattern("@([^ ]{1,}?) ");
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null tag means no item is currently open for reply, so there is nothing to
                    // send to.
                    if (view.getTag() == null) {
                        return;
                    }
                    // Returns true after showing a toast when the text is empty or too long, and
                    // the send stops there.
                    if (prepareReplyContent()) {
                        return;
                    }
                    // The adapter position stored by onItemClick when the reply bar was opened.
                    int position = (int) view.getTag();
                    MessageNormal message_normal = messages.get(position);
                    sendReply(message_normal, position);
                }
            });

            edtReply.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Sending is possible only while the input holds at least one character.
                    if (s.length() > 0) {
                        sendButton.setEnabled(true);
                        sendButton.setBackgroundResource(R.drawable.send);
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setBackgroundResource(R.drawable.send_disable);
                    }
                }
            });

            edtReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils2.disableForDelay(v, 800);
                    // Logged-out users are sent to login; for logged-in users the tap does nothing
                    // beyond the default focus.
                    if (!AccountUtils.isLoggedIn()) {
                        IntentUtils.showLogin(MessageTeamActivity.this);
                        return;
                    }
                }
            });

            // Detects the soft keyboard from changes in the parent layout's bottom edge, and hides
            // the reply bar when the keyboard closes.
            parentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    /**
                     * 判断窗口可见区域大小
                     */
                    Rect r = new Rect();
                    if (getWindow() != null) {
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // heightDifference and lastHeightDiff feed only the log lines; the
                        // decision below uses the layout bottoms alone.
                        int heightDifference = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                        AppLogger.debug("DanceInputTextDialog", " heightDifference : " + heightDifference + " mLastDiff : " + lastHeightDiff);
                        lastHeightDiff = heightDifference;
                        // Zero bottoms are skipped because the first layout reports oldBottom 0.
                        // With a 640 threshold, a bottom that drops from 1800 to 1000 (800 > 640)
                        // counts as the keyboard opening. A later rise of more than 640, at least
                        // 300 ms after that, counts as a close and hides the bar.
                        if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold))) {
                            AppLogger.debug("DanceInputTextDialog", " 监听到软键盘弹起...");
                            keyboardShownTime = System.currentTimeMillis();
                        } else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold) && keyboardShownTime > 0 && ((System.currentTimeMillis() - keyboardShownTime) > 300))) {
                            AppLogger.debug("DanceInputTextDialog","监听到软件盘关闭...");
                            sendLayout.setVisibility(View.GONE);
                        }
                        Log.d("key_height", "curr_diff =" + heightDifference + " last_diff =" + lastHeightDiff);
                    }
                }
            });
        }

        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils2.disableForDelay(v, 800);
                // The typed text is saved so onActivityResult can rebuild it with the picked names
                // appended.
                lastInput = edtReply.getText().toString();
                if (edtReply.getTag() != null) {
                    replyTag = edtReply.getTag().toString();
                }
                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openAtFans(currentActivity, AccountUtils.getUserId());
                } else {
                    IntentUtils.showLogin(currentActivity);
                }
            }
        });
    }

    /**
     * Wires the view model, the adapter, the load-more footer and two result streams: one for feed
     * pages and one for video details.
     */
    private void initMessageList() {
        // The provider is scoped to this activity, so the view model and its message list outlive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(MessageVM.class);
        messages = viewModel.getMessages();
        messageAdapter = new MessageAdapter(currentActivity, viewModel.getMessages(), msgType, viewModel);
        messageAdapter.setListener(new MessageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, MessageNormal messageNormal, int pos) {
                MessageTeamActivity.this.onItemClick(view, messageNormal, pos);
            }
        });
        recyclerView = findViewById(R.id.recyview);
        reactiveAdapter = new ReactiveAdapter<>(messageAdapter, currentActivity);
        // The function passed to the footer delegate runs loadMore, which reports a missing
        // network connection or otherwise asks for the next page.
        reactiveAdapter.addFooter(0, new FitnessLoadMoreDelegate(viewModel.getResultStream(),
                recyclerView, new Function0() {
            @Override
            public Object invoke() {
                return loadMore();
            }

            public Unit loadMore() {
                if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                } else if (hasMore && !loading) {
                    loadPage(messageTypeKey());
                }
                return null;
            }
        }));
        recyclerView.setAdapter(reactiveAdapter);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(currentActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The isMultiAction branch carries a page of messages; the isDeferredAction branch carries
        // a message to toast. Both clear loading so the next request can go out.
        viewModel.getMessageListResult().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleMessages((StateData) o);
            }

            public void handleMessages(StateData<Pair<String, String>,
                    ArrayList<MessageNormal>> data) throws Exception {
                if (data.isMultiAction()) {
                    loading = false;
                    ArrayList<MessageNormal> list = data.getData();
                    // An empty first page shows the empty view instead of the list. An empty later
                    // page returns without changing page or hasMore.
                    if (list == null || list.size() == 0) {
                        if (page == 1) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else if (list != null && list.size() > 0) {
                        // Page 1 replaces the whole list and scrolls to the top, which makes a
                        // refresh show fresh data; later pages are appended.
                        if (page == 1) {
                            recyclerView.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.GONE);
                            viewModel.getMessages().removeAll();
                            viewModel.getMessages().addAll(list);
                            recyclerView.scrollToPosition(0);
                        } else {
                            viewModel.getMessages().addAll(list);
                        }
                        // For example, after page 1 arrives, page becomes 2, and that is what the
                        // next loadMore requests.
                        page++;
                    } else {
                        if (page != 1) {
                            hasMore = false;
                            return;
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (data.isDeferredAction()) {
                    // The failure message is shown, and loading is cleared so a retry is possible.
                    loading = false;
                    ToastUtil.getInstance().showToastSafe(MessageTeamActivity.this, data.getMsg());
                }
            }
        });

        viewModel.getVideoInfoResult().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleVideoInfo((StateData) o);
            }

            // Opens the player for a video whose details came back through the view model.
            public void handleVideoInfo(StateData<Pair<String, String>, VideoModel> data) throws Exception {
                if (data.isMultiAction()) {
                    VideoModel videoModel = data.getData();
                    if (videoModel != null) {
                        // For item_type 3 the height is scaled to fill the screen width. A 720 x
                        // 1280 video on a 1080 px wide screen gives a ratio of 1.5 and a height of
                        // 1920.
                        if (videoModel.getItem_type() == 3) {
                            float ratio = 1f * CommonUtils.getScreenWidth(GlobalApplication
                                    .getAppContext()) / videoModel.getWidth();
                            float videoHeight = ratio * videoModel.getHeight();
                            IntentUtils.openTinyVideo(MessageTeamActivity.this,
                                    TDVideoModel.convertFromNet(videoModel), "", "", "", "", videoHeight);
                        } else {
                            IntentUtils.playVideo(MessageTeamActivity.this,
                                    TDVideoModel.convertFromNet(videoModel));
                        }
                    }
                } else if (data.isDeferredAction()) {
                    ToastUtil.getInstance().showToastSafe(MessageTeamActivity.this, data.getMsg());
                }
            }
        });
    }

    /**
     * Handles a tap on a list row. What a tap does depends on the feed type and the item.
     */
    private void onItemClick(final View view, MessageNormal item, final int position) {
        // An item with status "5" only shows the "video deleted" toast, whatever the feed type.
        if ("5".equals(item.status)) {
            ToastUtil.getInstance().showToastSafe(currentActivity, "视频已删除");
            return;
        }
        // In feed 0, a tap toggles the reply bar. Opening it sets a "回复 name" hint, tags the send
        // button with the position and shows the keyboard; closing it clears the hint, the tag and
        // replyTag.
        if (msgType == 0) {
            if ((ITEM_TYPE_COMMENT).equals(item.type) || (ITEM_TYPE_TOPIC).equals(item.type)
                    || (ITEM_TYPE_ANSWER).equals(item.type) || (ITEM_TYPE_ANSWER_COMMENT).equals(item.type)) {
                if (sendLayout.getVisibility() == View.VISIBLE) {
                    sendLayout.setVisibility(View.GONE);
                    edtReply.setHint("");
                    sendButton.setTag(null);
                    replyTag = "";
                    InputMethodUtils.Companion.hideSoftInput(this);  //隐藏键盘
                } else {
                    sendLayout.setVisibility(View.VISIBLE);
                    edtReply.setHint("回复 " + item.name);
                    sendButton.setTag(position);
                    edtReply.requestFocus();
                    InputMethodUtils.Companion.showSoftInput(this);
                }
            }
        } else if (msgType == 3) {
            // In the flower feed, a tap opens the sender's profile unless ref_id is "0". Taps in
            // feeds 1 and 2 do nothing here.
            if (!"0".equals(item.ref_id)) {
                openUserSpace(view, item.uid, -1);
            }
        }

    }

    /**
     * Refetches only when the list is still empty, for example when the first load failed, so a
     * filled list keeps its scroll position.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (messages != null && messages.size() == 0) {
            startRefresh();
        }
    }

    private boolean prepareReplyContent() {
        replyContent = edtReply.getText().toString().trim();
        Iterator<Map.Entry<String, String>> it = atUserMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            if (replyContent.contains(key)) {
                replyContent = replyContent.replace(key, entry.getValue());
            }
        }

        AppLogger.debug(tag, replyContent);
        if (TextUtils.isEmpty(replyContent)) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "请输入回复内容");
            return true;
        }
        // The length is checked after expansion, so the added "(TD…)" tags count toward the 600
        // limit.
        if (replyContent.length() > 600) {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "字数不能超过600哦");
            return true;
        }
        return false;
    }

    /**
     * The empty view is inflated after the list exists, because initEmptyView adds it to the
     * RecyclerView's parent.
     */
    private void initContent() {
        initMessageList();
        emptyView = getLayoutInflater().inflate(R.layout.empty_watchhistory_view, null, false);
        initEmptyView();
    }

    /**
     * Starts over from page 1, so the result handler replaces the list instead of appending to it.
     * Returns at once while a request is running.
     */
    public void startRefresh() {
        if (loading) {
            return;
        }
        page = 1;
        // page has already been reset here, so a load-more after an offline refresh asks for page
        // 1 again.
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }, 500);
            return;
        }
        loadPage(messageTypeKey());
    }

    /**
     * Sets the empty text for the feed type and attaches the empty view beside the list.
     */
    private void initEmptyView() {
        tvEmpty = emptyView.findViewById(com.ixdatia.fitness.R.id.tvrotate);
        ivEmpty = emptyView.findViewById(com.ixdatia.fitness.R.id.ivphoto);
        if (msgType == 0) {
            tvEmpty.setText("暂时还没有评论/回复哦");
        } else if (msgType == 1) {
            tvEmpty.setText("还没有评论被赞哦");
        } else if (msgType == 2) {
            tvEmpty.setText("还没有收到喜欢哦");
        } else if (msgType == 3) {
            tvEmpty.setText("还没有收到鲜花哦");
        }
        // The icon and text stay hidden until a first page comes back empty.
        ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        ((ViewGroup) recyclerView.getParent()).addView(emptyView);
    }

    /**
     * The guard lets only one request be in flight. "ac" is the feed name from messageTypeKey. "mod"
     * is "topic" for types 0 to 2 and "message" for type 3.
     */
    private void loadPage(String tag) {
        if (loading) {
            return;
        }
        loading = true;
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("ac", tag);
        params.put("page", page);
        if (msgType != 3) {
            params.put("mod", "topic");
        } else {
            params.put("mod", "message");
        }
        viewModel.loadMessages(params);
    }

    /**
     * Feed name sent as "ac" for each type; an unknown type gives an empty string.
     */
    private String messageTypeKey() {
        if (msgType == 0) {
            return "comment";
        } else if (msgType == 1) {
            return "praise";
        } else if (msgType == 2) {
            return "goods";
        } else if (msgType == 3) {
            return "txdfeed_flower";
        }
        return "";
    }

    /**
     * Receives the users picked in the @ picker and inserts them into the reply input.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 230, RESULT_OK and a data intent are read as @ picks.
        if (requestCode == 230 && resultCode == RESULT_OK && data != null) {
            ArrayList<Members> users = (ArrayList<Members>) data.getSerializableExtra("atuser");
            StringBuilder sb = new StringBuilder();
            if (users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    Members user = users.get(i);
                    // Only members flagged isAt are recorded and inserted. Each one is added to
                    // atUserMap and written into the text as "@name ".
                    if (user.isAt) {
                        atUserMap.put("@" + user.getName(), "@" + user.getName() + "(TD" + user.getId() + ")");
                        sb.append("@").append(user.getName()).append(" ");
                    }
                }
                edtReply.setAtUser(true);
                if (!TextUtils.isEmpty(lastInput)) {
                    // With lastInput "hi" and one pick "abc", the input becomes "hi @abc  ", and
                    // the cursor is moved to the end.
                    edtReply.setText(lastInput + " " + sb.toString() + " ");
                } else {
                    edtReply.setText(sb.toString() + " ");
                }
                // Puts the saved reply target back on the send button so the reply still goes to
                // the same item.
                if (!TextUtils.isEmpty(replyTag)) {
                    sendButton.setTag(replyTag);
                }
                edtReply.setSelection(edtReply.getText().length());
                edtReply.requestFocus();
                edtReply.setFocusableInTouchMode(true);
                edtReply.setFocusable(true);
                CommonUtils.toggleKeyboard(currentActivity);
                // Cleared so that a later pick does not add the old text again. An empty pick list
                // skips this whole block and leaves the input unchanged.
                lastInput = "";
            }
        }
    }


    /**
     * Picks the server call by the item's type and sends replyContent. Every success goes to
     * onReplySent with the row position; a failure hides the keyboard and shows the server's
     * message.
     */
    private void sendReply(MessageNormal message_normal, int position) {
        // Topic items reply through their cid.
        if ((ITEM_TYPE_TOPIC).equals(message_normal.type)) {
            ApiRequestHelper.getInstance().requestWithCallback(currentActivity,
                    ApiRequestHelper.getBasicService2().topicCommentReply(message_normal.cid, replyContent),
                    new SimpleResponseCallback() {
                        @Override
                        public void onFailure(String s, int i) throws Exception {
                            CommonUtils.hideKeyboard(currentActivity);
                            ToastUtil.getInstance().showToastSafe(currentActivity, s);
                        }

                        @Override
                        public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            handleReply((CommentModel) o, responseInfo);
                        }

                        public void handleReply(CommentModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            onReplySent(position);
                        }
                    });
        } else if ((ITEM_TYPE_ANSWER).equals(message_normal.type)) {
            // Answer items add a comment under the answer's aid.
            HashMapReplaceNull<String, String> params = new HashMapReplaceNull<>();
            params.put("aid", message_normal.aid);
            params.put("content", replyContent);
            ApiRequestHelper.getInstance().requestWithCallback(currentActivity,
                    ApiRequestHelper.getBasicService2().video_exercise_add_comment(params),
                    new SimpleResponseCallback() {
                        @Override
                        public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            handleReply((CommentModel) o, responseInfo);
                        }

                        public void handleReply(CommentModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            onReplySent(position);
                        }

                        @Override
                        public void onFailure(String s, int i) throws Exception {
                            CommonUtils.hideKeyboard(currentActivity);
                            ToastUtil.getInstance().showToastSafe(currentActivity, s);
                        }
                    });
        } else if ((ITEM_TYPE_ANSWER_COMMENT).equals(message_normal.type)) {
            // Answer-comment items reply to the comment's cid.
            HashMapReplaceNull<String, String> params = new HashMapReplaceNull<>();
            params.put("cid", message_normal.cid);
            params.put("content", replyContent);
            ApiRequestHelper.getInstance().requestWithCallback(currentActivity,
                    ApiRequestHelper.getBasicService2().video_exercise_reply_comment(params),
                    new SimpleResponseCallback() {
                        @Override
                        public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            handleReply((CommentModel) o, responseInfo);
                        }

                        public void handleReply(CommentModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            onReplySent(position);
                        }

                        @Override
                        public void onFailure(String s, int i) throws Exception {
                            CommonUtils.hideKeyboard(currentActivity);
                            ToastUtil.getInstance().showToastSafe(currentActivity, s);
                        }
                    });
        } else {
            // Any other type, "comment" included, posts through CommentTask. Only one such task
            // runs at a time, and sends made meanwhile are dropped without notice.
            if (commentTask != null) {
                return;
            }
            commentTask = new CommentTask(replyContent, message_normal.cid, position);
            TaskExecutor.executeTask(commentTask, new String[]{""});
        }
    }

    /**
     * Shared success path for every reply route. It marks the row as replied and resets the reply
     * bar.
     */
    private void onReplySent(int position) {
        ToastUtil.getInstance().showToastSafe(this, "评论成功");
        AppPrefs.clearCommentCache();
        // A position of -1 skips the row update. The item is removed and re-added at the same
        // index, so the list keeps its order.
        if (position != -1) {
            MessageNormal message = messages.get(position);
            message.replyed = 1;
            messages.remove(position);
            messages.add(position, message);
        }
        // The input, its hint, its tag and replyTag are cleared, and the bar is hidden, so the
        // next tap starts a fresh reply.
        edtReply.setText("");
        edtReply.setHint("");
        edtReply.setTag(null);
        replyTag = "";
        CommonUtils.hideKeyboard(this);
        sendLayout.setVisibility(View.GONE);
    }

    /**
     * Posts a reply with RpcHelper.replyComment on a background thread and reports back on the
     * main thread.
     */
    public class CommentTask extends AsyncTask<String, Void, Comment> {
        private String content;
        private String cid;
        /**
         * Row to mark as replied on success; -1 means none.
         */
        private int replyPosition = -1;
        /**
         * Set on the background thread when the request throws. AsyncTask makes it visible to
         * onPostExecute, which uses it to choose between success and failure.
         */
        private Exception error = null;

        public CommentTask(String content, String cid, int position) {
            this.content = content;
            this.cid = cid;
            replyPosition = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread. It re-enables send and clears commentTask before reporting
         * success or failure.
         */
        @Override
        protected void onPostExecute(Comment result) {
            onCommentPosted(result);
        }

        protected void onCommentPosted(Comment result) {
            super.onPostExecute(result);
            sendButton.setEnabled(true);
            commentTask = null;

            // A null error means the call returned normally. Otherwise the toast shows the error's
            // message, with R.string.comment_failed as the fallback text.
            if (error == null) {
                onReplySent(replyPosition);
            } else {
                String errorMessage = CommonUtils.getErrorMessage(MessageTeamActivity.this, error, R.string.comment_failed);
                ToastUtil.getInstance().showToastSafe(MessageTeamActivity.this, errorMessage);
            }
        }

        /**
         * A cancelled task also releases commentTask, so later replies are not blocked.
         */
        @Override
        protected void onCancelled(Comment result) {
            onCommentCancelled(result);
        }

        protected void onCommentCancelled(Comment result) {
            sendButton.setEnabled(true);
            commentTask = null;
        }

        /**
         * Runs off the main thread. Exceptions are stored in error and null is returned, so
         * onPostExecute always runs.
         */
        @Override
        protected Comment doInBackground(String... params) {
            return requestComment(params);
        }

        protected Comment requestComment(String... params) {
            try {
                return RpcHelper.getInstance(MessageTeamActivity.this).replyComment(content, cid);
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
                return null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, the main screen is opened first; the
        // screen finishes in either case.
        if (getIntent().getBooleanExtra("notification", false)) {
            IntentUtils.openMainWithScheme(MessageTeamActivity.this,false);
        }
        finish();
    }

    /**
     * Opens the profile of user_id; the startActivity argument is not read.
     */
    private void openUserSpace(View view, String user_id, int startActivity) {
        CommonUtils2.disableForDelay(view, 800);
        IntentUtils.openUserProfileFrom(MessageTeamActivity.this, user_id, 22);
    }
}
