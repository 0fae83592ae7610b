/*
 * Renders one topic post inside a RelativeLayout and handles every tap on it. bindData copies a
 * TopicModel into the inflated views: the author, time, title, a description that folds to four
 * lines, the like count, the level badge and an image grid sized by picture count. The click
 * handlers then act on that same model. They like or unlike it, follow the author, delete it,
 * share it or open other screens, and most of them write the outcome back into the model and into
 * the host Activity's result. The context is cast to Activity and BaseActivity, and bindData must
 * run before any tap, because every handler reads the bound model.
 */
package com.bokecc.topic.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.RelativeTimeFormatter;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.activity.ImageShowActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.ActionCallback;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.SmallLevelHelper;
import com.bokecc.topic.adapter.TopicImageAdapter;
import com.bokecc.topic.util.GridSizeUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.TopicModel;
import com.ixdatia.fitness.R;

public class TopicItemView extends RelativeLayout {
    private Context context;
    private GridLayoutManager layoutManager;
    private TopicImageAdapter imageAdapter;
    /**
     * The model from the last bindData call. Each click handler reads it, and the like, follow and
     * fold handlers change its fields in place, so the host's list keeps those changes when the
     * row is bound again.
     */
    private TopicModel topicModel;
    /**
     * Receives the model after a delete succeeds on the server; bindData replaces it each time,
     * and it may be null.
     */
    private OnDeleteListener deleteListener;
    /**
     * A new helper is built on every follow tap once login passes; the field only keeps the latest
     * one.
     */
    private FollowHelper followTask;
    private OnOptionListener optionListener;
    /**
     * Draws the author's level into layout_small_level. It is built in init once ButterKnife has
     * bound that view.
     */
    private SmallLevelHelper levelView;
    @BindView(R.id.layout_small_level)
    View layout_small_level;

    /**
     * 类型：1 隐藏删除按钮和底部灰色分割条，显示虚线
     * 类型：2 显示底部灰色分割条，仅自己的话题显示删除按钮
     * 类型：3 显示删除按钮和底部灰色分割条，隐藏关注按钮
     * 类型：4 隐藏删除按钮，显示底部灰色分割条
     */
    private String type = "1";
    @BindView(com.bokecc.dance.R.id.rl_topic_root)
    RelativeLayout mRlTopicRoot;
    @BindView(com.bokecc.dance.R.id.iv_topic_avatar)
    CircleImageView mIvTopicAvatar;
    @BindView(com.bokecc.dance.R.id.iv_topic_del)
    ImageView mIvTopicDel;
    @BindView(com.bokecc.dance.R.id.line_bg)
    View mLineBg;
    @BindView(com.bokecc.dance.R.id.line_dotted)
    View mLineDotted;
    @BindView(com.bokecc.dance.R.id.rv_topic_image)
    RecyclerView mRvTopicImage;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(com.bokecc.dance.R.id.tv_topic_time)
    TextView mTvTopicTime;
    @BindView(com.bokecc.dance.R.id.tv_topic_name)
    TextView mTopicName;
    @BindView(com.bokecc.dance.R.id.tv_topic_detail)
    TextView mTvTopicDetail;
    @BindView(com.bokecc.dance.R.id.tv_topic_all)
    TextView mTvTopicAll;
    @BindView(com.bokecc.dance.R.id.tv_topic_comment)
    TextView mTopicComment;
    @BindView(com.bokecc.dance.R.id.tv_topic_love)
    TextView mTopicLove;
    @BindView(com.bokecc.dance.R.id.tv_topic_share)
    TextView mTopicShare;
    @BindView(com.bokecc.dance.R.id.tv_topic_follow)
    TextView mTvTopicFollow;

    /**
     * Code-only constructor; attrs is null here, so the styled type keeps its default "1".
     */
    public TopicItemView(Context context) {
        super(context);
        init(context, null);
    }

    public TopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setType(String type) {
        this.type = type;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(com.bokecc.dance.R.layout.item_topic, this);
        // Binding must follow the inflate, since the @BindView fields are looked up in the newly
        // added child views. levelView and the RecyclerView setup below both need those fields to
        // be set.
        ButterKnife.bind(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.bokecc.dance.R.styleable.TopicItemView);
        // The styled attribute at index 0, when set, replaces the default "1". setType called later
        // wins, but it only takes effect on the next bindData.
        String styledType = typedArray.getString(0);
        if (styledType != null) {
            type = styledType;
        }
        typedArray.recycle();
        // Needs layout_small_level, so it has to come after ButterKnife.bind.
        levelView = new SmallLevelHelper(this.context,layout_small_level);

        initRecyclerView();
        // Passes this view's own id through the click switch. An id that matches no case lands in
        // default and does nothing.
        onViewClicked(this);
    }

    private void initRecyclerView() {
        imageAdapter = new TopicImageAdapter(context);
        // Starts with three columns; bindData resets the span count for each model, based on how
        // many pictures it has.
        layoutManager = new GridLayoutManager(context, 3);
        mRvTopicImage.setLayoutManager(layoutManager);
        mRvTopicImage.setAdapter(imageAdapter);
    }

    /**
     * Fills every child view from the model, then sets visibility by the current type. It can run
     * many times on the same view, so each branch sets text, icons and visibility explicitly and
     * does not rely on what a previous bind left behind.
     */
    public void bindData(final TopicModel model, OnDeleteListener listener) {
        topicModel = model;
        deleteListener = listener;
        // The listener reads the topicModel field rather than the parameter. A tap on thumbnail n
        // opens the full picture list at index n.
        imageAdapter.setListener(new TopicImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View v, int position) {
                ImageShowActivity.showImages(context, topicModel.getPicture(), position);
            }
        });
        // The grid shows thumbnails, but the span count and width further down are based on the
        // size of the picture list.
        imageAdapter.replaceItems(model.getThumbnail());
        GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(model.getAvatar()), mIvTopicAvatar,
                com.bokecc.dance.R.drawable.default_round_head, com.bokecc.dance.R.drawable.default_round_head);
        mTvUserName.setText(model.getName());
        // The creation time is shown as a relative phrase built by RelativeTimeFormatter.
        mTvTopicTime.setText(RelativeTimeFormatter.formatRelative(model.getCreattime()));
        if (!TextUtils.isEmpty(model.getTitle())) {
            mTopicName.setText("#" + model.getTitle() + "#");
        } else {
            mTopicName.setText("");
        }

        // The comment total is shown as given. The like total below goes through formatCountLegacy
        // instead.
        mTopicComment.setText(model.getComment_total());
        mTopicLove.setText(TextFormatUtils.formatCountLegacy(model.getGood_total()));
        // Only the exact string "1" shows the filled heart. Null, empty, "0" or any other value
        // shows the empty one.
        if (!TextUtils.isEmpty(topicModel.getIs_good()) && TextUtils.equals("1", topicModel.getIs_good())) {
            // 已点赞
            Drawable loveDrawable = ContextCompat.getDrawable(context.getApplicationContext(), com.bokecc.dance.R.drawable.icon_daping_love2_42);
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to the icon's minimum size first.
            loveDrawable.setBounds(0, 0, loveDrawable.getMinimumWidth(), loveDrawable.getMinimumHeight());
            mTopicLove.setCompoundDrawables(loveDrawable, null, null, null);
        } else {
            // 未点赞
            Drawable unloveDrawable = ContextCompat.getDrawable(context.getApplicationContext(), com.bokecc.dance.R.drawable.icon_daping_love_42);
            unloveDrawable.setBounds(0, 0, unloveDrawable.getMinimumWidth(), unloveDrawable.getMinimumHeight());
            mTopicLove.setCompoundDrawables(unloveDrawable, null, null, null);
        }

        if (!TextUtils.isEmpty(model.getDescription())) {
            mTvTopicDetail.setText(model.getDescription());
            mTvTopicDetail.setVisibility(VISIBLE);
        } else {
            mTvTopicDetail.setVisibility(GONE);
        }
        try {
            // A level such as "5" is parsed to 5. An empty level gives 0, and a non-numeric one
            // such as "abc" throws during parsing, which the catch also turns into 0.
            if(!TextUtils.isEmpty(topicModel.getLevel())){
                levelView.setLevel(Integer.valueOf(topicModel.getLevel()));
            } else {
                levelView.setLevel(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            levelView.setLevel(0);
        }

        // The share button is shown only when the model carries a share URL.
        if(null !=mTopicShare){
            if(!TextUtils.isEmpty(topicModel.getShare_url())){
                mTopicShare.setVisibility(VISIBLE);
            }else{
                mTopicShare.setVisibility(GONE);
            }
        }
        // textState 为 -1 时先测量行数，超过 4 行则折叠并显示展开按钮
        Integer textState = model.getTextState();
        // State -1 means the description has not been measured yet. 1 means it fits in four lines
        // and needs no toggle, 2 means it is folded to four lines, and 3 means it is unfolded.
        if (textState == -1) {
            // The line count is only known after layout, so the check waits for the next pre-draw
            // pass of the description view.
            mTvTopicDetail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the measurement runs once per bind and
                    // not on every frame.
                    mTvTopicDetail.getViewTreeObserver().removeOnPreDrawListener(this);
                    int textLines = mTvTopicDetail.getLineCount();
                    // For example, a six-line description is cut to four lines and the toggle
                    // reads "展开", saving state 2. A three-line one hides the toggle and saves
                    // state 1, so the next bind of this model skips the measurement.
                    if (textLines > 4) {
                        mTvTopicAll.setVisibility(VISIBLE);
                        mTvTopicDetail.setMaxLines(4);
                        updateToggleText(3);
                        model.setTextState(2);
                    } else {
                        mTvTopicAll.setVisibility(GONE);
                        model.setTextState(1);
                    }
                    // Returning true lets the current frame draw; the new maxLines causes a fresh
                    // layout on its own.
                    return true;
                }
            });
            // A recycled view may still carry maxLines 4 from the previous model, and that would
            // cap getLineCount. Lifting the limit lets the full text be counted.
            mTvTopicDetail.setMaxLines(Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(model.getDescription())) {
                mTvTopicDetail.setText(model.getDescription());
                mTvTopicDetail.setVisibility(VISIBLE);
            } else {
                mTvTopicDetail.setVisibility(GONE);
            }
        } else {
            // A state the model already knows is applied at once, with no measuring. A value
            // outside 1 to 3 leaves the toggle and maxLines as they were.
            switch (textState) {
                case 1:
                    mTvTopicAll.setVisibility(GONE);
                    break;
                case 2:
                    mTvTopicDetail.setMaxLines(4);
                    mTvTopicAll.setVisibility(VISIBLE);
                    // updateToggleText takes the state a tap would lead to. Folded state 2 passes
                    // 3, so the label offers to unfold.
                    updateToggleText(3);
                    break;
                case 3:
                    mTvTopicDetail.setMaxLines(Integer.MAX_VALUE);
                    mTvTopicAll.setVisibility(VISIBLE);
                    updateToggleText(2);
                    break;
            }
            mTvTopicDetail.setText(model.getDescription());
        }

        // Flips between folded (2) and unfolded (3) and saves the new state in the model, so a
        // rebind shows the same fold. State 1 has no branch here.
        mTvTopicAll.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reports the tap to the Sensors analytics SDK before any handling.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                Integer textState = topicModel.getTextState();
                if (textState == 2) {
                    mTvTopicDetail.setMaxLines(Integer.MAX_VALUE);
                    updateToggleText(2);
                    topicModel.setTextState(3);
                } else if (textState == 3) {
                    mTvTopicDetail.setMaxLines(4);
                    updateToggleText(3);
                    topicModel.setTextState(2);
                }
            }
        });
        // Applies the per-type layout described in the type field's comment. A type other than "1"
        // to "4" reaches default and changes no visibility.
        switch (type) {
            case "1":
                mIvTopicDel.setVisibility(GONE);
                // Type "1" hides the topic title whatever its text.
                mTopicName.setVisibility(GONE);
                mLineDotted.setVisibility(VISIBLE);
                mLineBg.setVisibility(GONE);
                // The follow button shows only when the viewer has not followed the author and is
                // not the author. Both checks compare against the logged-in user's id.
                if (!"1".equals(topicModel.getIsfollow()) && !AccountUtils.getUserId().equals(topicModel.getUid())) {
                    mTvTopicFollow.setVisibility(VISIBLE);
                } else {
                    mTvTopicFollow.setVisibility(GONE);
                }
                break;
            case "2":
                mLineDotted.setVisibility(GONE);
                mLineBg.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(model.getTitle())) {
                    mTopicName.setVisibility(VISIBLE);
                } else {
                    mTopicName.setVisibility(GONE);
                }
                // If the author is followed or is the viewer, the follow button is hidden, and the
                // delete icon appears only when the viewer wrote the topic. Otherwise follow shows
                // and delete stays hidden.
                if ("1".equals(topicModel.getIsfollow()) || AccountUtils.getUserId().equals(topicModel.getUid())) {
                    mTvTopicFollow.setVisibility(GONE);
                    if (AccountUtils.getUserId().equals(topicModel.getUid())) {
                        mIvTopicDel.setVisibility(VISIBLE);
                    } else {
                        mIvTopicDel.setVisibility(GONE);
                    }
                } else {
                    mTvTopicFollow.setVisibility(VISIBLE);
                    mIvTopicDel.setVisibility(GONE);
                }
                break;
            case "3":
                mLineDotted.setVisibility(GONE);
                mLineBg.setVisibility(VISIBLE);
                // Type "3" always shows delete and never shows follow, whoever the author is.
                mIvTopicDel.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(model.getTitle())) {
                    mTopicName.setVisibility(VISIBLE);
                } else {
                    mTopicName.setVisibility(GONE);
                }
                mTvTopicFollow.setVisibility(GONE);
                break;
            case "4":
                mIvTopicDel.setVisibility(GONE);
                mLineDotted.setVisibility(GONE);
                mLineBg.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(model.getTitle())) {
                    mTopicName.setVisibility(VISIBLE);
                } else {
                    mTopicName.setVisibility(GONE);
                }
                if (!"1".equals(topicModel.getIsfollow()) && !AccountUtils.getUserId().equals(topicModel.getUid())) {
                    mTvTopicFollow.setVisibility(VISIBLE);
                } else {
                    mTvTopicFollow.setVisibility(GONE);
                }
                break;

            default:
                break;
        }

        // 更新图片布局
        int sise = model.getPicture() == null ? 0 : model.getPicture().size();
        if (sise == 0) {
            mRvTopicImage.setVisibility(GONE);
        } else {
            mRvTopicImage.setVisibility(VISIBLE);
            ViewGroup.LayoutParams params = mRvTopicImage.getLayoutParams();
            // One picture uses one column at full screen width. Four use two columns, two
            // three-column cells wide plus 26dp, which gives a 2×2 block. Any other count uses
            // three columns at match_parent.
            if (sise == 1) {
                layoutManager.setSpanCount(1);
                params.width = CommonUtils.getScreenWidth(GlobalApplication.getAppContext());
            } else if (sise == 4) {
                layoutManager.setSpanCount(2);
                params.width = GridSizeUtil.getThreeColumnWidth() * 2 + CommonUtils.dpToPx(GlobalApplication.getAppContext(), 26.0F);
            } else {
                layoutManager.setSpanCount(3);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * ButterKnife sends taps on these ten ids here, including the item root.
     */
    @OnClick({com.bokecc.dance.R.id.iv_topic_avatar, com.bokecc.dance.R.id.tv_topic_comment, com.bokecc.dance.R.id.tv_topic_love, com.bokecc.dance.R.id.tv_topic_share, com.bokecc.dance.R.id.tv_topic_name, com.bokecc.dance.R.id.rl_topic_root, com.bokecc.dance.R.id.tv_topic_time, com.bokecc.dance.R.id.iv_topic_del, com.bokecc.dance.R.id.tv_topic_follow, R.id.tv_user_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.bokecc.dance.R.id.tv_topic_share:
                shareTopic();
                break;
            case com.bokecc.dance.R.id.tv_topic_name:
                // The topic page opens only when the model has a tid.
                if (!TextUtils.isEmpty(topicModel.getTid())) {
                    IntentUtils.openTopicInfo((Activity) context, topicModel.getTid());
                }
                break;
            case com.bokecc.dance.R.id.tv_topic_follow:
                setFollow("follow_user");
                break;
            case com.bokecc.dance.R.id.iv_topic_avatar:
            case R.id.tv_user_name:
            case com.bokecc.dance.R.id.tv_topic_time:
                // The type picks the page code handed to the profile screen; an unknown type keeps
                // 34.
                int pageCode = 34;
                switch (type) {
                    case "1":
                        pageCode = 34;
                        break;
                    case "2":
                        pageCode = 35;
                        break;
                    case "3":
                        pageCode = 36;
                        break;
                    case "4":
                        pageCode = 37;
                        break;
                }
                IntentUtils.openUserProfileFrom((Activity) context, topicModel.getUid(), pageCode);
                break;
            case com.bokecc.dance.R.id.tv_topic_love:
                // A logged-out user is sent to login, and an empty Jid only shows a toast. Neither
                // case sends a request.
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(context);
                    break;
                }
                if (TextUtils.isEmpty(topicModel.getJid())) {
                    ToastUtil.getInstance().showLongToast("话题Jid不能为null!");
                    break;
                }
                // Only the exact string "0" sends a like. Any other value, including "1", null or
                // empty, sends a cancel.
                if ("0".equals(topicModel.getIs_good())) {
                    likeTopic();
                } else {
                    unlikeTopic();
                }
                break;
            case com.bokecc.dance.R.id.rl_topic_root:
                // 类型 3 时不打开详情
                if ("3".equals(type)) {
                    break;
                }
                // Opens the topic detail with the bound model for every type except "3".
                IntentUtils.openTopicDetail((Activity) context, topicModel);
                break;
            case com.bokecc.dance.R.id.iv_topic_del:
                // The single-option choose dialog moves to deletion through its onCancel callback;
                // onConfirm does nothing here.
                DialogFactory.showCountedChooseDialog((Activity) context, 1, new ActionCallback() {
                    @Override
                    public void onCancel() {
                        if (TextUtils.isEmpty(topicModel.getJid())) {
                            ToastUtil.getInstance().showLongToast("话题Jid不能为null!");
                            return;
                        }
                        // A second dialog asks for confirmation. Only its click listener sends the
                        // delete request for the topic's Jid.
                        DialogFactory.createGeneralDialog(context, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                // The request helper needs a BaseActivity, so this view must sit
                                // in one.
                                ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getBasicService2().delMyTopic(topicModel.getJid()), new SimpleResponseCallback<Object>() {
                                    @Override
                                    public void onFailure(String message, int code) throws Exception {
                                        ToastUtil.getInstance().showLongToast("删除失败,请重试！");
                                    }

                                    @Override
                                    public void onSuccess(Object result, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                                        // After the server confirms, the owner is told to drop the
                                        // model, and the host Activity's result is set to 241 with
                                        // the model attached.
                                        if (null != deleteListener) {
                                            deleteListener.onDelete(topicModel);
                                        }
                                        setResult(241);
                                    }
                                });
                            }
                        }, null, "", "确定要删除吗？", "删除", "取消");
                    }

                    @Override
                    public void onConfirm() {

                    }


                }, "删除");
                break;
            default:
                break;
        }
    }

    /**
     * Follows or unfollows the topic's author. It stops quietly when there is no model, no author
     * uid or no action, and it also requires network and login.
     */
    private void setFollow(String action) {
        if (topicModel == null) {
            return;
        }
        if (TextUtils.isEmpty(topicModel.getUid())) {
            return;
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // 判断网络
        boolean netWork = NetWorkHelper.isNetworkAvailable(context.getApplicationContext());

        if (netWork) {
            LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
                @Override
                public void onLogin() {
                    // The success callback announces the change with a broadcast and hides the
                    // follow button. For type "3" only, it also sets result 245 and marks the
                    // model as followed, then notifies optionListener with the broadcast action as
                    // its key. Failure does nothing.
                    followTask = new FollowHelper(new FollowHelper.FollowCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtil.getInstance().showToastSafe(context.getApplicationContext(), "关注成功");
                            Intent intent = new Intent("com.bokecc.dance.profile.follow");
                            context.sendBroadcast(intent);
                            mTvTopicFollow.setVisibility(GONE);
                            if ("3".equals(type)) {
                                setResult(245);
                                topicModel.setIsfollow("1");

                            }
                            if (null != optionListener) {
                                optionListener.onOptionSelected("com.bokecc.dance.profile.follow", topicModel);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, context, topicModel.getUid(), "");
                    // Only "follow_user" follows; any other non-empty action unfollows. The single
                    // caller passes "follow_user".
                    if (action.equals("follow_user")) {
                        followTask.follow();
                    } else {
                        followTask.unfollow();
                    }
                }
            });

        } else {
            // The offline toast waits 500 ms on a Handler tied to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(context.getApplicationContext(), "网络连接失败!请检查网络是否打开");

                }
            }, 500);
        }
    }

    /**
     * Sends a like for the topic's Jid. The response is cast to GoodVideoModel, and its good_total
     * replaces both the model's count and the shown count, so the server's figure wins over any
     * local guess.
     */
    private void likeTopic() {
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getBasicService2().topicGood(topicModel.getJid()),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object response, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        onGoodSuccess((GoodVideoModel) response, responseInfo);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        ToastUtil.getInstance().showToast5(msg);
                    }

                    void onGoodSuccess(GoodVideoModel goodLikeVideoModel, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // The host Activity's result becomes 242 with the updated model attached.
                        setResult(242);
                        // 点赞成功，更新图标和点赞数
                        Drawable loveDrawable = ContextCompat.getDrawable(context.getApplicationContext(), com.bokecc.dance.R.drawable.icon_daping_love2_42);
                        loveDrawable.setBounds(0, 0, loveDrawable.getMinimumWidth(), loveDrawable.getMinimumHeight());
                        mTopicLove.setCompoundDrawables(loveDrawable, null, null, null);
                        // 1 点赞 0 未点赞
                        topicModel.setIs_good("1");
                        topicModel.setGood_total(goodLikeVideoModel.getGood_total());
                        mTopicLove.setText(TextFormatUtils.formatCountLegacy(goodLikeVideoModel.getGood_total()));
                    }
                });

    }

    /**
     * The reverse of likeTopic. It cancels the like, sets result 243, shows the empty heart,
     * stores "0" and takes the new total from the response.
     */
    private void unlikeTopic() {
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getBasicService2().topicCancelGood(topicModel.getJid()),
                new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object response, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        onGoodSuccess((GoodVideoModel) response, responseInfo);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        ToastUtil.getInstance().showToast5(msg);
                    }

                    void onGoodSuccess(GoodVideoModel goodLikeVideoModel, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        setResult(243);
                        // 取消点赞成功，更新图标和点赞数
                        Drawable unloveDrawable = ContextCompat.getDrawable(context.getApplicationContext(), com.bokecc.dance.R.drawable.icon_daping_love_42);
                        unloveDrawable.setBounds(0, 0, unloveDrawable.getMinimumWidth(), unloveDrawable.getMinimumHeight());
                        mTopicLove.setCompoundDrawables(unloveDrawable, null, null, null);
                        // 1 点赞 0 未点赞
                        topicModel.setIs_good("0");
                        topicModel.setGood_total(goodLikeVideoModel.getGood_total());
                        mTopicLove.setText(TextFormatUtils.formatCountLegacy(goodLikeVideoModel.getGood_total()));
                    }
                });
    }

    /**
     * Stores the bound model under the extra "TopicModel" with the given code as the host
     * Activity's result, so a later call overwrites an earlier one. For example, a like (242)
     * followed by a follow in type "3" leaves 245.
     */
    private void setResult(int requestCode) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("TopicModel", topicModel);
        ((Activity) context).setResult(requestCode, dataIntent);
    }

    /**
     * Login is checked before the null model check, so a logged-out user is sent to login even
     * when nothing is bound.
     */
    private void shareTopic() {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(context);
            return;
        }
        if (topicModel == null) {
            ToastUtil.getInstance().showToast5("不能分享");
            return;
        }
        // The topic's Jid is put in the app-wide share_tid static before the share screen opens,
        // so it stays set after this view is gone.
        GlobalApplication.share_tid = topicModel.getJid();
        // 分享
        IntentUtils.shareVideo((Activity) context, topicModel.getShare_pic(), topicModel.getShare_url(),
                topicModel.getVice_title(), "", topicModel.getIs_title(), "分享", 2, "14");

    }

    /**
     * 2 sets the toggle to "收起" with the collapse icon, and 3 sets "展开" with the expand icon. Any
     * other value changes nothing. Bounds are set because setCompoundDrawables draws only within
     * them.
     */
    private void updateToggleText(int textState) {
        switch (textState) {
            case 2:
                mTvTopicAll.setText("收起");
                Drawable up = getResources().getDrawable(com.bokecc.dance.R.drawable.icon_content_collapsed);
                up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                mTvTopicAll.setCompoundDrawables(null, null, up, null);
                break;
            case 3:
                mTvTopicAll.setText("展开");
                Drawable down = getResources().getDrawable(com.bokecc.dance.R.drawable.icon_content_expanded);
                down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                mTvTopicAll.setCompoundDrawables(null, null, down, null);
                break;
        }
    }

    /**
     * Changes only the shown comment count; the bound model's comment_total is left as it was.
     */
    public void setComment(String comment) {
        mTopicComment.setText(comment);
    }

    /**
     * Called after a follow succeeds, with the follow broadcast action and the bound model.
     */
    public void setOnOptionListener(OnOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Called with the bound model once the server confirms a delete.
     */
    public interface OnDeleteListener {
        void onDelete(TopicModel model);
    }

    /**
     * Receives a string key naming the action and the model it applied to.
     */
    public interface OnOptionListener {
        void onOptionSelected(String key, TopicModel model);
    }


}
