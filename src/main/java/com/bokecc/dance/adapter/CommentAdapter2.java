/*
 * Backs a ListView of comment rows: getView binds each CommentModel into a recycled ViewHolder2,
 * or, when the list is empty, into a single empty-state row titled with a zero count. Taps on a
 * row reach onCommentClick through CommentTouchListener or the text click listeners.
 * onCommentClick compares the logged-in user id with myUid and the comment's uid to choose an
 * option set for showOptions, which dispatches to reply, delete, report or blacklist. A successful
 * delete lowers commentCount through updateCommentCount, moves the isShowHeader flag to the first
 * item and redraws. The host supplies OnCommentActionListener for reply, praise and count changes,
 * and calls refreshItemPraise to redraw one visible row's praise state without a full rebind.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.SingleChooseDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.RelativeTimeFormatter;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.TextClickSpan;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.SmallLevelHelper;
import com.bokecc.topic.activity.TopicDetailActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.CommentModel;

import java.util.ArrayList;

import retrofit2.Call;

public class CommentAdapter2 extends BaseAdapter {
    private final String logTag = "CommentAdapter";
    /**
     * Returned by getViewTypeCount. getItemViewType defers to BaseAdapter, which returns 0 for
     * every position, so the switch in getView always takes case 0.
     */
    private final int viewTypeTotal = 3;

    /**
     * The constructor replaces this list with the caller's own list object, so removals and
     * placeholder inserts made in deleteComment are visible to whoever passed the list in.
     */
    private ArrayList<CommentModel> comments = new ArrayList();
    private LayoutInflater inflater;
    private Activity activity;
    private Activity parentActivity;
    /**
     * Uid of the user the screen belongs to; 0 means none. It is compared as a decimal string with
     * comment uids and the logged-in id, so 0 never matches any of them.
     */
    private int myUid = 0;
    /**
     * Held as a string and parsed on demand: Long.valueOf in getView and Integer.valueOf in
     * updateCommentCount. A non-numeric value lands in the catch blocks there instead of failing
     * the bind.
     */
    private String commentCount = "0";
    private OnCommentActionListener listener;
    private String userId;
    private String keyPrefix;
    private boolean showEmpty = true;
    /**
     * Reassigned with a freshly inflated layout on every getView call while the list is empty.
     */
    private View emptyView;
    private String extra = "";

    /**
     * activity supplies the inflater and is used for toasts, dp conversion and opening profiles.
     * parentActivity is used for login prompts, dialogs, reporting and the TopicDetailActivity
     * check before praising. keyPrefix is prepended to a comment's cid to form its praise key in
     * AppPrefs; for example, prefix "t" and cid "42" give the key "t42".
     */
    public CommentAdapter2(ArrayList<CommentModel> comments, Activity activity, int uid, String keyPrefix, Activity parentActivity, String extra) {
        super();
        this.comments = comments;
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.myUid = uid;
        this.parentActivity = parentActivity;
        this.keyPrefix = keyPrefix;
        this.extra = extra;
    }

    /**
     * Triggers a full rebind because the header title and the choice between noCommentLayout and
     * rootLayout in getView both read commentCount.
     */
    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
        notifyDataSetChanged();
    }

    /**
     * The count is concatenated straight into the markup and coloured #ff9800, followed by a fixed
     * suffix in #3f3f3f.
     */
    public Spanned buildCountTitle(String count) {
        return Html.fromHtml("<font color='#ff9800'>" + count + "</font><font color='#3f3f3f'> 条评论</font>");
    }

    public void setUid(int uid) {
        myUid = uid;
    }

    public int getViewTypeCount() {
        return viewTypeTotal;
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * An empty list still reports one row, so getView can render the empty-state layout. For
     * example, 0 comments give 1 row and 5 comments give 5 rows.
     */
    public int getCount() {
        if (comments.size() == 0)
            return 1;
        return (comments != null && comments.size() > 0) ? comments.size() : 0;
    }

    public Object getItem(int position) {
        // Out-of-range positions yield null, which includes position 0 while the list is empty.
        return (comments != null && comments.size() > position) ? comments.get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binding order matters on recycled views: every visibility, colour, margin and listener is
     * set explicitly on both sides of each condition, so no state from a previous row carries
     * over.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        // Empty branch: inflates a new view every call without recycling. The title always shows
        // "0", whatever commentCount holds.
        if (comments.size() == 0) {
            emptyView = inflater.inflate(R.layout.empty_comment_view, parent, false);
            TextView commentNum = (TextView)emptyView.findViewById(R.id.tvcommentnum);
            if (showEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            commentNum.setText(buildCountTitle("0"));
            return emptyView;
        } else {

            ViewHolder2 holder = null;
            // Discarding convertView for position 0 forces the first row to be inflated with a new
            // holder every time it is bound.
            if (position == 0)
                convertView = null;
            // Only views tagged with a ViewHolder2 are reused. The empty-state view never gets a
            // tag, so it is never cast to ViewHolder2.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder2) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_comment2, parent, false);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            }

            final CommentModel commentModel = (CommentModel) getItem(position);
            // TextFormatUtils.setCommentText works on the Comment form, so the model is converted
            // once per bind and shared by both text fields.
            final Comment commentTemp = Comment.convertComment(commentModel);
            switch (type) {
                case 1:
                case 0: {
                    if (commentModel != null) {
                        holder.commentLine.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                        // Only the row flagged isShowHeader shows the count title and hides its
                        // divider. deleteComment keeps that flag on index 0.
                        if (commentModel.isShowHeader) {
                            holder.commentLine.setVisibility(View.GONE);
                            lp.setMargins(0, CommonUtils.dpToPx(activity, 7), 0, 0);
                            holder.commentNum.setVisibility(View.VISIBLE);
                            holder.commentNum.setText(buildCountTitle(commentCount));
                            holder.divider.setVisibility(View.GONE);
                        } else {
                            // Non-header rows show a divider indented 60dp from the left, with 7dp
                            // top margin.
                            lp.setMargins(CommonUtils.dpToPx(activity, 60), CommonUtils.dpToPx(activity, 7), 0, 0);
                            holder.commentNum.setVisibility(View.GONE);
                            holder.commentLine.setVisibility(View.GONE);
                            holder.divider.setVisibility(View.VISIBLE);
                        }
                        // The choice reads commentCount and the content of the first item, not
                        // this row. Traced: "0" shows the no-comment layout; "3" with non-empty
                        // first content shows the row; "3" with the empty placeholder inserted by
                        // deleteComment shows the no-comment layout; "abc" throws and the row is
                        // shown.
                        try {
                            if (Long.valueOf(commentCount) <= 0) {
                                holder.noCommentLayout.setVisibility(View.VISIBLE);
                                holder.rootLayout.setVisibility(View.GONE);
                            } else if (comments.size() > 0 && !TextUtils.isEmpty(comments.get(0).getContent())) {
                                holder.noCommentLayout.setVisibility(View.GONE);
                                holder.rootLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.noCommentLayout.setVisibility(View.VISIBLE);
                                holder.rootLayout.setVisibility(View.GONE);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            holder.noCommentLayout.setVisibility(View.GONE);
                            holder.rootLayout.setVisibility(View.VISIBLE);
                        }
                        // The margins set above only take effect once the params are assigned back
                        // to the divider.
                        holder.divider.setLayoutParams(lp);
                        if (!TextUtils.isEmpty(commentModel.getName())) {
                            holder.nameText.setText(commentModel.getName());
                        } else
                            holder.nameText.setText("");

                        try {
                            // A level that is blank, or that fails Integer.valueOf, falls back to
                            // level 0.
                            if (!TextUtils.isEmpty(commentModel.getLevel())) {
                                holder.levelView.setLevel(Integer.valueOf(commentModel.getLevel()));
                            } else {
                                holder.levelView.setLevel(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.levelView.setLevel(0);
                        }
                        // Names of comments written by the screen's user (uid equal to myUid) are
                        // drawn in #ff9800; all others in #333333.
                        if (myUid != 0) {
                            if (("" + myUid).equals(commentModel.getUid())) {
                                holder.nameText.setTextColor(Color.parseColor("#ff9800"));
                            } else
                                holder.nameText.setTextColor(Color.parseColor("#333333"));
                        } else
                            holder.nameText.setTextColor(Color.parseColor("#333333"));

                        // Clicking the body text opens the same options as tapping the row. The
                        // fourth argument to setCommentText is true when the comment carries a
                        // reply and false otherwise.
                        if (!TextUtils.isEmpty(commentModel.getContent())) {
                            holder.descText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    onCommentClick(commentModel, position);
                                }
                            });
                            if (TextUtils.isEmpty(commentModel.getRecontent())) {
                                // 无回复评论
                                TextFormatUtils.setCommentText(activity, commentTemp, holder.descText,false, false, new TextClickSpan.OnSpanClickListener() {
                                    @Override
                                    public void onSpanClick(View v, String uid) {
                                        // userId is parsed into intouid. A null or non-numeric
                                        // userId throws NumberFormatException, which is caught and
                                        // leaves intouid at its default. isOtherUser then decides
                                        // between opening that user's profile with source 22 and
                                        // finishing the activity.
                                        TDVideoModel pre = new TDVideoModel();
                                        try {
                                            pre.intouid = Integer.valueOf(userId);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        if (TextFormatUtils.isOtherUser(pre, uid)) {
                                            IntentUtils.openUserProfileFrom(activity, uid, 22);
                                        } else {
                                            activity.finish();
                                        }
                                    }
                                });
                            } else {
                                // 有回复评论
                                TextFormatUtils.setCommentText(activity, commentTemp, holder.descText, true, false, new TextClickSpan.OnSpanClickListener() {
                                    @Override
                                    public void onSpanClick(View v, String uid) {
                                        // Same span handling as the no-reply branch: open the
                                        // other user's profile, or finish the activity when the
                                        // span points at the profile owner.
                                        TDVideoModel pre = new TDVideoModel();
                                        try {
                                            pre.intouid = Integer.valueOf(userId);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        if (TextFormatUtils.isOtherUser(pre, uid)) {
                                            IntentUtils.openUserProfileFrom(activity, uid, 22);
                                        } else {
                                            activity.finish();
                                        }
                                    }
                                });
                            }
                        } else {
                            holder.descText.setText("");
                        }
                        // 有回复.
                        if (!TextUtils.isEmpty(commentModel.getRecontent())) {
                            // The reply text gets its own click listener and is rendered from the
                            // same Comment, with the fifth setCommentText argument set to true.
                            holder.reDescText.setVisibility(View.VISIBLE);
                            holder.reDescText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    onCommentClick(commentModel, position);
                                }
                            });
                            TextFormatUtils.setCommentText(activity, commentTemp, holder.reDescText, false, true, new TextClickSpan.OnSpanClickListener() {
                                @Override
                                public void onSpanClick(View v, String uid) {
                                    TDVideoModel pre = new TDVideoModel();
                                    try {
                                        pre.intouid = Integer.valueOf(userId);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    if (TextFormatUtils.isOtherUser(pre, uid)) {
                                        IntentUtils.openUserProfileFrom(activity, uid, 22);
                                    } else {
                                        activity.finish();
                                    }
                                }
                            });
                        } else {
                            holder.reDescText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(commentModel.getTime())) {
                            // The time string is passed to RelativeTimeFormatter for display; a
                            // blank time clears the field.
                            holder.timeText.setText(RelativeTimeFormatter.formatRelative(commentModel.getTime()));
                        } else
                            holder.timeText.setText("");

                        // The raw praise string is shown first and replaced by "1万+" only when it
                        // parses above 10000. "10001" becomes "1万+", "10000" stays, and a
                        // non-numeric value is shown as is.
                        holder.praiseText.setText(commentModel.getPraise());
                        try {
                            if (Integer.valueOf(commentModel.getPraise()) > 10000) {
                                holder.praiseText.setText("1万+");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // 设置主题赞
                        if (!TextUtils.isEmpty(commentModel.getCid()) && AppPrefs.isZanTopic(activity, keyPrefix + commentModel.getCid())) {
                            holder.praiseAnim.setProgress(1);
                            holder.praiseAnim.setScale(0.7f);
                            holder.praiseText.setTextColor(Color.parseColor("#ff5722"));
                        } else {
                            holder.praiseAnim.setProgress(0);
                            holder.praiseAnim.setScale(0.7f);
                            holder.praiseText.setTextColor(Color.parseColor("#999999"));
                        }
                        // Resets to the default head before the async load, so a recycled row
                        // never keeps the previous avatar. Comments of type "2", or with no
                        // avatar, keep the default.
                        holder.avatarView.setImageResource(R.drawable.default_round_head);
                        if (!TextUtils.isEmpty(commentModel.getAvatar()) && !"2".equals(commentModel.getType())) {
                            GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(commentModel.getAvatar()), holder.avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
                        }
                        // New listeners are created on each bind so they capture this row's model
                        // and position. Each view gets its own instance, so down and up times are
                        // tracked per view.
                        holder.commentLayout.setOnTouchListener(new CommentTouchListener(commentModel, position));
                        holder.praiseLayout.setOnTouchListener(new CommentTouchListener(commentModel, position));
                        holder.nameText.setOnTouchListener(new CommentTouchListener(commentModel, position));
                        holder.avatarView.setOnTouchListener(new CommentTouchListener(commentModel, position));
                        // Both hot-comment views follow getHot() == 1.
                        if (commentModel.getHot() == 1) {
                            holder.essenceIcon.setVisibility(View.VISIBLE);
                            holder.essenceLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.essenceIcon.setVisibility(View.GONE);
                            holder.essenceLayout.setVisibility(View.GONE);
                        }
                        // Only the last comment shows bottomLine. bottomLine2 is hidden in both
                        // branches.
                        if (position == comments.size() - 1) {
                            holder.bottomLine.setVisibility(View.VISIBLE);
                            holder.bottomLine2.setVisibility(View.GONE);
                        } else {
                            holder.bottomLine.setVisibility(View.GONE);
                            holder.bottomLine2.setVisibility(View.GONE);
                        }
                        // 广告评论
                        holder.adText.setVisibility(View.GONE);
                        holder.adIcon.setVisibility(View.GONE);
                        holder.smallLevelLayout.setVisibility(View.VISIBLE);
                        holder.praiseText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);

                        // 用户勋章
                        if(commentModel.lite_medal == 1) {
                            holder.userMedalIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.userMedalIcon.setVisibility(View.GONE);
                        }
                        // 好物勋章
                        if(commentModel.goods_medal == 1) {
                            holder.goodMedalIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.goodMedalIcon.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            return convertView;
        }
    }

    /**
     * Does nothing while commentCount is empty or "0". Traced with login id "7": myUid 7 and
     * comment uid "7" give ownerOptions; myUid 7 and comment uid "9" give selfOptions, because
     * inside the first branch the login id already equals myUid. With myUid 3, uid "7" gives
     * ownerOptions and uid "9" gives otherOptions.
     */
    private void onCommentClick(CommentModel comment, int position) {
        if (!TextUtils.isEmpty(commentCount) && !"0".equals(commentCount)) {
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin((Context) parentActivity);
            } else {
                CommonUtils.hideKeyboard(parentActivity);
                String login_user_id = AccountUtils.getUserId();
                if (!TextUtils.isEmpty(login_user_id) && myUid != 0 && login_user_id.equals("" + myUid)) {
                    if (!TextUtils.isEmpty(login_user_id) && !TextUtils.isEmpty(comment.getUid()) && login_user_id.equals(comment.getUid())) {
                        showOptions(comment, position, ownerOptions, ownerAction);
                    } else if (!TextUtils.isEmpty(login_user_id) && login_user_id.equals(myUid + "")) {
                        showOptions(comment, position, selfOptions, selfAction);
                    } else {
                        showOptions(comment, position, otherOptions, otherAction);
                    }
                } else if (!TextUtils.isEmpty(login_user_id) && !TextUtils.isEmpty(comment.getUid()) && login_user_id.equals(comment.getUid())) {
                    showOptions(comment, position, ownerOptions, ownerAction);
                } else {
                    showOptions(comment, position, otherOptions, otherAction);
                }
            }
        }
    }

    /**
     * 删除评论点击事件
     */
    private void deleteComment(final int position, String cid) {
        // position is the index captured when the options were opened. On success the count drops
        // by one, the item at that index is removed and the header flag is reassigned. An emptied
        // list gets a placeholder flagged isShowHeader, so getView still binds one row; its empty
        // content selects the no-comment layout.
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().topicCommentDel(cid), new SimpleResponseCallback<Object>() {

            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                ToastUtil.getInstance().showToastSafe(activity, "删除成功");
                updateCommentCount(-1);
                comments.remove(position);
                if (comments.size() == 0) {
                    CommentModel commentModel = new CommentModel();
                    commentModel.isShowHeader = true;
                    comments.add(commentModel);
                } else {
                    // Clearing every flag before setting index 0 leaves exactly one header row,
                    // even when the removed item was the header.
                    for (int i = 0; i < comments.size(); ++i) {
                        comments.get(i).isShowHeader = false;
                    }
                    comments.get(0).isShowHeader = true;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int errorCode) throws Exception {
                // Failure shows the server's message on parentActivity; the list and count stay
                // untouched.
                ToastUtil.getInstance().showToastSafe(parentActivity, message);
            }
        });
    }

    /**
     * The order of each array is fixed: showOptions dispatches by the chosen index together with
     * the action constant. selfOptions is reply, delete, blacklist; otherOptions is reply, report;
     * ownerOptions is delete only.
     */
    final String [] selfOptions = {"回复评论", "删除评论", "拉入黑名单"};
    final String [] otherOptions = {"回复评论","举报评论"};
    final String [] ownerOptions = {"删除评论"};
    /**
     * Tags telling showOptions which array it was given, since index 0 means delete for
     * ownerAction but reply for the other two.
     */
    final int ownerAction = 0;
    final int selfAction = 1;
    final int otherAction = 2;

    /**
     * icons stay all zero and checks all null. colors gives indexes 0 and 1 grey 0xff666666 and
     * index 2 red 0xffff293f; shorter arrays stop earlier.
     */
    public void showOptions(final CommentModel comment, final int position, final String[] options, final int action) {
        int[] icons = new int[options.length];
        Boolean[] checks = new Boolean[options.length];
        final int[] colors = new int[options.length];
        try {
            for (int i = 0; i < colors.length; ++i) {
                if (i == 0) {
                    colors[0] = 0xff666666;
                } else if (i == 1) {
                    colors[1] = 0xff666666;
                } else if (i == 2) {
                    colors[2] = 0xffff293f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SingleChooseDialog dialog = new SingleChooseDialog(parentActivity, icons, options, checks, colors);
        dialog.setSingleChooseListener(new DialogFactory.SingleChooseListener() {
            @Override
            public void onChoose(final Dialog dialog, int index) {
                switch (index) {
                    case 0:
                        // Reply calls listener.onReply without a null check, so
                        // setOnCommentListener must have been called before a reply is chosen. For
                        // positions below 3 the call is posted 300ms later on a Handler bound to
                        // the calling thread.
                        if (action == ownerAction) {
                            confirmDelete(comment, position);
                        } else if (position < 3) {
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onReply(comment);
                                }
                            }, 300);
                        } else {
                            listener.onReply(comment);
                        }
                        break;
                    case 1:
                        // Index 1 is report for otherAction and delete for selfAction;
                        // ownerOptions has no index 1.
                        if (action == otherAction) {
                            reportComment(comment, position);
                        } else if (action == selfAction) {
                            confirmDelete(comment, position);
                        }
                        break;
                    case 2:
                        // Only selfOptions has a third entry. Blacklisting the comment's author
                        // runs only after the confirm dialog's positive button.
                        if (action == selfAction) {
                            DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    addToBlackList(comment.getUid());
                                }
                            }, null, null, "确定拉入黑名单吗？TA将无法评论你的作品", "确定", "取消");
                        }
                        break;
                }
            }
        });
        dialog.show();
    }

    public void confirmDelete(final CommentModel comment, final int position) {
        // The positive button deletes by the comment's cid at the captured position; the negative
        // button only records the click for tracking.
        DialogFactory.createGeneralDialog(parentActivity, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                deleteComment(position, comment.getCid());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }, null, "确定要删除吗？", "确定", "取消");
    }

    public void reportComment(CommentModel comment, int position) {
        // Opens the report screen for this comment's cid with report type 5.
        IntentUtils.openReport(parentActivity, comment.getCid(), 5);
    }

    private void addToBlackList(String userId) {
        // Queued asynchronously. Both code branches of a delivered response toast the server's
        // msg. A transport failure shows a fixed message, and an invalid login opens the login
        // screen after the base handling.
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().addBlackList(userId).enqueue(new CommonCallBack<Object>() {

            @Override
            public void deliverSuccess(Call<BaseModel<Object>> call, BaseModel<Object> model) {
                if (model.getCode() == 0) {
                    ToastUtil.getInstance().showToast4(model.getMsg(), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.getInstance().showToast4(model.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void deliverFailure(Call<BaseModel<Object>> call, Throwable t) {
                ToastUtil.getInstance().showToast4("加入黑名单失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void handleLoginInvalid() {
                super.handleLoginInvalid();
                IntentUtils.showLogin((Context) activity);
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                ToastUtil.getInstance().showToastSafe(activity, message);
            }

        });
    }

    public void updateCommentCount(int num) {
        try {
            // Negative results are rejected: "5" with -1 becomes "4", but "0" with -1 stays "0".
            // setCommentCount and onCountChanged still run in that case. A non-numeric count
            // throws before either call, so nothing is redrawn or reported.
            int n = Integer.valueOf(commentCount) + num;
            if (n >= 0)
                commentCount = n + "";
            setCommentCount(commentCount);
            if (listener != null)
                listener.onCountChanged(Integer.valueOf(commentCount));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setOnCommentListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Child index = position minus (first visible position minus header count). With 1 header,
     * first visible 3 and position 5: 5 - (3 - 1) = 3. Rows outside 0..childCount-1 are off screen
     * and skipped.
     */
    public void refreshItemPraise(ListView listView, int position) {
        if (listView != null) {
            final int visiblePosition = position - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
            int count = listView.getChildCount();
            if (visiblePosition >= 0 && visiblePosition < count) {
                ViewHolder2 holder = (ViewHolder2) listView.getChildAt(visiblePosition).getTag();
                // Reads the praise count from the model, so the host must update the CommentModel
                // before calling. The child at that index must carry a ViewHolder2 tag.
                CommentModel mModel = comments.get(position);
                holder.praiseText.setText("" + mModel.getPraise());
                try {
                    if (Integer.valueOf(mModel.getPraise()) > 10000) {
                        holder.praiseText.setText("1万+");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // 设置主题赞
                if (!TextUtils.isEmpty(mModel.getCid()) && AppPrefs.isZanTopic(activity, keyPrefix + mModel.getCid())) {
                    holder.praiseAnim.setProgress(1);
                    holder.praiseAnim.setScale(0.7f);
                    holder.praiseText.setTextColor(Color.parseColor("#ff5722"));
                } else {
                    holder.praiseAnim.setProgress(0);
                    holder.praiseAnim.setScale(0.7f);
                    holder.praiseText.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
    }

    /**
     * An inner class rather than a static one because the constructor needs the adapter's activity
     * to build the SmallLevelHelper. All views are looked up once per inflated row.
     */
    public class ViewHolder2 {
        public View bottomLine;
        public View bottomLine2;
        public ImageView avatarMask;
        public RelativeLayout commentLayout;
        public TextView nameText;
        public TextView levelText;
        public TextView timeText;
        public TextView descText;
        public TextView reDescText;
        public TextView praiseText;
        public LinearLayout praiseLayout;
        public ImageView avatarView;
        public ImageView essenceIcon;
        public SmallLevelHelper levelView;
        public View smallLevelLayout;
        public View divider;
        public View commentLine;
        public TextView commentNum;
        public RelativeLayout essenceLayout;
        public LottieAnimationView praiseAnim;
        public TextView adText;
        public ImageView adIcon;
        public LinearLayout noCommentLayout;
        public RelativeLayout rootLayout;
        public ImageView userMedalIcon;
        public ImageView goodMedalIcon;

        public ViewHolder2(View root) {
            commentNum = (TextView) root.findViewById(R.id.tvcommentnum);
            nameText = (TextView) root.findViewById(R.id.tvCommentName);
            levelText = (TextView) root.findViewById(R.id.tvlevel);
            descText = (TextView) root.findViewById(R.id.tvDesc);
            reDescText = (TextView) root.findViewById(R.id.tvReDesc);
            timeText = (TextView) root.findViewById(R.id.tvTime);
            praiseText = (TextView) root.findViewById(R.id.tvzan);
            praiseLayout = (LinearLayout) root.findViewById(R.id.ll_zan);
            praiseAnim = (LottieAnimationView) root.findViewById(R.id.lotv_zan);
            bottomLine = root.findViewById(R.id.line_bottom);
            bottomLine2=root.findViewById(R.id.line_bottom2);
            avatarView = (ImageView) root.findViewById(R.id.avatar);
            avatarMask = (ImageView)root.findViewById(R.id.avatar_mask);
            commentLayout = (RelativeLayout) root.findViewById(R.id.rela_CommentView);
            essenceIcon = (ImageView) root.findViewById(R.id.iv_jinghua);
            essenceLayout = (RelativeLayout) root.findViewById(R.id.rl_jinghua);
            smallLevelLayout = root.findViewById(R.id.layout_small_level);
            // The level display is driven through this helper wrapping smallLevelLayout, not
            // through levelText.
            levelView = new SmallLevelHelper(activity, smallLevelLayout);
            adText = (TextView) root.findViewById(R.id.tv_comment_ads);
            adIcon = (ImageView) root.findViewById(R.id.iv_comment_ads);
            divider = root.findViewById(R.id.line);
            commentLine = root.findViewById(R.id.v_comment_line);
            noCommentLayout = (LinearLayout) root.findViewById(R.id.ll_nocomment);
            rootLayout = (RelativeLayout) root.findViewById(R.id.rl_CommentView);
            userMedalIcon = (ImageView) root.findViewById(R.id.iv_user_medal);
            goodMedalIcon = (ImageView) root.findViewById(R.id.iv_good_medal);
        }
    }

    /**
     * Treats an ACTION_UP within 800ms of the matching ACTION_DOWN as a tap and routes it by the
     * id of the touched view. downTime and upTime are per-instance state.
     */
    class CommentTouchListener implements View.OnTouchListener {
        private CommentModel comment;
        private int position;
        private long upTime = 0;
        private long downTime = 0;

        public CommentTouchListener(CommentModel comment, int position) {
            this.comment = comment;
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    upTime = System.currentTimeMillis();
                    if (upTime - downTime < 800) {
                        // Praise needs a logged-in user, a non-empty cid and a parentActivity that
                        // is a TopicDetailActivity. The animation view is found inside the touched
                        // layout and handed to the listener, which does the actual praising.
                        if (v.getId() == R.id.ll_zan) {
                            if (!AccountUtils.isLoggedIn()) {
                                IntentUtils.showLogin((Context) activity);
                            } else {
                                if (!TextUtils.isEmpty(comment.getCid()) && parentActivity instanceof TopicDetailActivity) {
                                    LottieAnimationView praiseAnim = (LottieAnimationView) v.findViewById(R.id.lotv_zan);
                                    praiseAnim.clearAnimation();
                                    if (listener != null) {
                                        listener.onPraise(comment, position, praiseAnim);
                                    }
                                }
                            }
                        } else {
                            // Name and avatar open the author's profile with source 22, except for
                            // type "2" comments. A tap on the comment body opens the options.
                            if (v.getId() == R.id.tvCommentName || v.getId() == R.id.avatar) {
                                if (!"2".equals(comment.getType())) {
                                    IntentUtils.openUserProfileFrom(activity, comment.getUid(), 22);
                                }
                            } else if (v.getId() == R.id.rela_CommentView) {
                                onCommentClick(comment, position);
                            }
                        }
                    }
                    break;
            }
            // Returning true for every action, MOVE and CANCEL included, makes the touched view
            // consume the whole gesture, so these views get their taps only through this listener.
            return true;
        }

    }

    /**
     * Host callbacks. onCountChanged follows updateCommentCount, onReply comes from the options
     * dialog and onPraise from a praise tap. The adapter itself never changes praise counts.
     */
    public interface OnCommentActionListener {
        void onCountChanged(int count);

        void onReply(CommentModel comment);

        void onPraise(CommentModel comment, int position, LottieAnimationView praiseAnim);

    }
}
