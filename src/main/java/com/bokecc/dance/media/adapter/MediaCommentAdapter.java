/*
 * Shows a video's comments as rows in a RecyclerView and routes each row's taps to a menu, profile
 * screens or a like handler. bindData fills a row from one Comment and uses the adapter's video
 * for uploader highlighting and for the like-state key. Taps on the comment body go to
 * showCommentMenu, which picks a menu by the viewer's role and passes the choice on to delete,
 * report, blacklist or the listener. Likes, menu item 0 for non-authors and the refresh after a
 * delete all call the CommentActionListener given to setListener. The adapter-wide
 * showingEmptyState flag, set by showEmptyComments and cleared by restoreComments, turns the
 * single placeholder row into a full-height empty view.
 */
package com.bokecc.dance.media.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.BaseAdapterRV;
import com.bokecc.basic.BaseHolderRV;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.SingleChooseDialog;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.RelativeTimeFormatter;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.TextClickSpan;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.SmallLevelHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Items are Comment objects; while the empty state is on, the list holds one blank Comment
 * instead.
 */
public class MediaCommentAdapter extends BaseAdapterRV<Comment> {
    /**
     * Video whose comments are listed: its uid drives the name colour and menu role, and its vid
     * keys likes, deletes and reports. bindData calls getUid on it for every row.
     */
    private TDVideoModel video;
    private Activity activity;
    /**
     * One flag for the whole adapter, not for each item: while it is true, every row bound renders
     * as the empty view.
     */
    private boolean showingEmptyState;
    /**
     * Receives likes, reports and refresh requests. It stays null until setListener is called;
     * only the like tap checks it for null.
     */
    private CommentActionListener listener;
    /**
     * The index of each label is the selected value handled in showMenuDialog's switch, so
     * reordering an array changes which action a label runs.
     */
    final String[] videoOwnerMenu = {"回复评论", "删除评论", "拉入黑名单"};
    final String[] otherUserMenu = {"回复评论", "举报评论"};
    final String[] selfMenu = {"删除评论"};
    /**
     * Tags passed to showMenuDialog so onChoose knows which of the three arrays is on screen.
     */
    final int MENU_TYPE_SELF = 0;
    final int MENU_TYPE_VIDEO_OWNER = 1;
    final int MENU_TYPE_OTHER = 2;

    public MediaCommentAdapter(Activity activity, TDVideoModel videoModel){
        super(activity);
        video = videoModel;
        this.activity = activity;
    }


    /**
     * Replaces all items with one blank Comment so exactly one row binds. The flag is set before
     * replaceItems so that row binds as the empty view.
     */
    public void showEmptyComments(){
        showingEmptyState = true;
        List<Comment> commentList = new ArrayList<>();
        Comment comment = new Comment();
        commentList.add(comment);
        replaceItems(commentList);
    }

    /**
     * Does nothing unless the placeholder is showing. The flag is cleared before the removal, so a
     * failed removal still leaves the adapter in normal mode.
     */
    public void restoreComments(){
        if(showingEmptyState){
            showingEmptyState = false;
            try {
                // Assumes the placeholder is still at index 0; any exception from the removal is
                // printed and swallowed.
                removeItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Every view type is built from the same item_media_comment layout.
     */
    @Override
    public BaseHolderRV createItemHolder(Context context, ViewGroup viewGroup, int viewType) {
        return new ItemHolder(context, viewGroup, MediaCommentAdapter.this, viewType,
                              R.layout.item_media_comment);
    }


    /**
     * Its fields are filled from item_media_comment by the matching view binding class before
     * bindData runs.
     */
    class ItemHolder extends BaseHolderRV<Comment> {

        @BindView(R.id.rl_comment)
        RelativeLayout rlComment;
        @BindView(R.id.rlCommentRoot)
        RelativeLayout rlCommentRoot;
        @BindView(R.id.iv_item_avatar)
        ImageView ivItemAvatar;
        @BindView(R.id.iv_item_avatar_mask)
        ImageView ivItemAvatarMask;
        @BindView(R.id.tv_item_name)
        TextView tvItemName;
        @BindView(R.id.rl_level_small)
        RelativeLayout rlLevelSmall;
        @BindView(R.id.iv_item_user_medal)
        ImageView ivItemUserMedal;
        @BindView(R.id.iv_item_good_medal)
        ImageView ivItemGoodMedal;
        @BindView(R.id.tl_item_layoutname)
        TableLayout tlItemLayoutname;
        @BindView(R.id.lotv_item_zan)
        LottieAnimationView lotvItemZan;
        @BindView(R.id.tv_item_zan)
        TextView tvItemZan;
        @BindView(R.id.ll_item_zan)
        LinearLayout llItemZan;
        @BindView(R.id.tv_item_desc)
        TextView tvItemDesc;
        @BindView(R.id.tv_item_redesc)
        TextView tvItemRedesc;
        @BindView(R.id.tv_item_time)
        TextView tvItemTime;
        @BindView(R.id.iv_item_jinghua)
        ImageView ivItemJinghua;
        @BindView(R.id.rl_item_jinghua)
        RelativeLayout rlItemJinghua;
        @BindView(R.id.v_item_line)
        View vItemLine;
        @BindView(R.id.ll_nocomment)
        LinearLayout llNocomment;

        public ItemHolder(Context context, ViewGroup viewGroup, BaseAdapterRV adapterRV,
                          int position, int layoutId) {
            super(context, viewGroup, adapterRV, position, layoutId);
        }


        /**
         * Runs on every bind, including recycled rows, so each branch below sets both the shown
         * and the hidden state and colour. Otherwise a row would keep what the previous comment
         * left behind.
         */
        @Override
        protected void bindData(final Comment comment, final int position) {
            // Empty mode hides the comment body, shows llNocomment and stretches the root to
            // MATCH_PARENT. Normal mode puts the root back to WRAP_CONTENT. Binding then carries
            // on with the blank Comment's fields.
            if (showingEmptyState) {
                rlComment.setVisibility(View.GONE);
                llNocomment.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = rlCommentRoot.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                rlCommentRoot.setLayoutParams(layoutParams);
            } else {
                llNocomment.setVisibility(View.GONE);
                rlComment.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = rlCommentRoot.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rlCommentRoot.setLayoutParams(layoutParams);
            }


            // Plain content is set first; the setCommentText call further down replaces it when
            // content is non-empty.
            tvItemDesc.setText(comment.content);


            // Resetting to the default head first means a recycled row never shows the previous
            // avatar while Glide loads, or when avatar is empty.
            ivItemAvatar.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(comment.avatar)) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(comment.avatar), ivItemAvatar,
                        R.drawable.default_round_head, R.drawable.default_round_head);
            }

            // The mask shows only when head_effect_url is set, and it is loaded at a fixed 120 by
            // 128 size.
            if (!TextUtils.isEmpty(comment.head_effect_url)) {
                ivItemAvatarMask.setVisibility(View.VISIBLE);
                GlideUtils.displayUrlSizedOnly(comment.head_effect_url, ivItemAvatarMask, 120, 128);
            } else {
                ivItemAvatarMask.setVisibility(View.GONE);
            }

            // The commenter's name turns orange only when their uid equals the video's uid. For
            // example, a video uid "42" and a comment uid "42" give #ff9800; any other uid, or an
            // empty video uid, gives #333333.
            if (!TextUtils.isEmpty(video.getUid())) {
                if (video.getUid().equals(comment.uid)) {
                    tvItemName.setTextColor(Color.parseColor("#ff9800"));
                } else {
                    tvItemName.setTextColor(Color.parseColor("#333333"));
                }
            } else {
                tvItemName.setTextColor(Color.parseColor("#333333"));
            }


            if (!TextUtils.isEmpty(comment.name)) {
                tvItemName.setText(comment.name);
            } else {
                tvItemName.setText("");
            }

            // A level of "5" shows 5. An empty level shows 0, and a level of "abc" makes
            // Integer.valueOf throw, which the catch turns into 0.
            SmallLevelHelper smallLevelHelper = new SmallLevelHelper(context,rlLevelSmall);
            try {
                if (!TextUtils.isEmpty(comment.level)) {
                    smallLevelHelper.setLevel(Integer.valueOf(comment.level));
                } else {
                    smallLevelHelper.setLevel(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                smallLevelHelper.setLevel(0);
            }



            if (comment.lite_medal == 1) {
                ivItemUserMedal.setVisibility(View.VISIBLE);
            } else {
                ivItemUserMedal.setVisibility(View.GONE);
            }

            if (comment.goods_medal == 1) {
                ivItemGoodMedal.setVisibility(View.VISIBLE);
            } else {
                ivItemGoodMedal.setVisibility(View.GONE);
            }

            // The count is shown as is up to 10000; from 10001 up it becomes "1万+".
            tvItemZan.setText(comment.praise + "");


            if (comment.praise > 10000) {
                tvItemZan.setText("1万+");
            }

            // The liked state is read from prefs under vid concatenated with cid, so vid "100" and
            // cid "7" look up "1007". A like shows the finished animation frame and an orange
            // count; otherwise frame 0 and grey. Both use scale 0.7.
            if (!TextUtils.isEmpty(comment.cid)
                    && AppPrefs.isZanVideo(GlobalApplication.getAppContext(), video.getVid() + comment.cid)) {
                lotvItemZan.setProgress(1f);
                lotvItemZan.setScale(0.7f);
                tvItemZan.setTextColor(Color.parseColor("#ff9800"));
            } else {
                lotvItemZan.setProgress(0f);
                lotvItemZan.setScale(0.7f);
                tvItemZan.setTextColor(Color.parseColor("#999999"));
            }

            // The same content goes through setCommentText. The fourth flag is true only when the
            // comment also has recontent. Clicked user spans open that user's profile.
            if (!TextUtils.isEmpty(comment.content)) {

                if (TextUtils.isEmpty(comment.recontent)) {
                    TextFormatUtils.setCommentText(GlobalApplication.getAppContext(), comment, tvItemDesc, false, false,new TextClickSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View view, String uid) {
                            IntentUtils.openUserProfileFrom(activity,uid,22);
                        }
                    });
                } else {
                    TextFormatUtils.setCommentText(activity, comment, tvItemDesc, true, false, new TextClickSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View view, String uid) {
                            IntentUtils.openUserProfileFrom(activity,uid,22);
                        }
                    });
                }
            } else {
                tvItemDesc.setText("");
            }

            // These four areas all open the same menu. The video uid is parsed at click time, and
            // position is the one captured when the row was bound.
            rlComment.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    showCommentMenu(comment, position, TextFormatUtils.parseIntSafe(video.getUid()));
                }
            });
            tvItemRedesc.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    showCommentMenu(comment, position, TextFormatUtils.parseIntSafe(video.getUid()));
                }
            });
            tvItemDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    showCommentMenu(comment, position, TextFormatUtils.parseIntSafe(video.getUid()));
                }
            });
            tlItemLayoutname.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    showCommentMenu(comment, position, TextFormatUtils.parseIntSafe(video.getUid()));
                }
            });

            // hot equal to 1 shows both jinghua views; any other value hides both.
            if (comment.hot == 1) {
                ivItemJinghua.setVisibility(View.VISIBLE);
                rlItemJinghua.setVisibility(View.VISIBLE);
            } else {
                ivItemJinghua.setVisibility(View.GONE);
                rlItemJinghua.setVisibility(View.GONE);
            }


            // Relative time comes from RelativeTimeFormatter; an empty time clears the text so a
            // recycled row shows nothing stale.
            if (!TextUtils.isEmpty(comment.time)) {
                tvItemTime.setText(RelativeTimeFormatter.formatRelative(comment.time));
            } else {
                tvItemTime.setText("");
            }


            // recontent is rendered into its own view with the fifth flag set to true; without it
            // the view is hidden.
            if (!TextUtils.isEmpty(comment.recontent)) {
                tvItemRedesc.setVisibility(View.VISIBLE);
                TextFormatUtils.setCommentText(activity, comment, tvItemRedesc, false, true, new TextClickSpan.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View view, String uid) {
                        IntentUtils.openUserProfileFrom(activity,uid,22);
                    }
                });
            } else {
                tvItemRedesc.setVisibility(View.GONE);
            }

            // Both the avatar and its mask open the commenter's profile with the same 22 that the
            // span clicks pass.
            ivItemAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    IntentUtils.openUserProfileFrom(activity,comment.uid,22);
                }
            });

            ivItemAvatarMask.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    IntentUtils.openUserProfileFrom(activity,comment.uid,22);
                }
            });


            // A like tap needs a logged-in user, a non-empty cid and a listener; failing any of
            // these, it stops after at most a login prompt.
            llItemZan.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    if (!AccountUtils.isLoggedIn()) {
                        IntentUtils.showLogin(activity);
                        return;
                    }


                    if (TextUtils.isEmpty(comment.cid)) {
                        return;
                    }

                    if (listener != null) {
                        // The animation view is found inside the tapped container, and any running
                        // animation is cleared before the listener gets it to play and update the
                        // count.
                        LottieAnimationView lottieImage = v.findViewById(R.id.lotv_item_zan);
                        lottieImage.clearAnimation();
                        listener.onZanClick(comment, position, lottieImage);
                    }
                }
            });
        }

        @Override
        public void initViews(View view) {

        }
    }

    /**
     * Chooses a menu by the viewer's role: the author of the comment gets selfMenu, the video's
     * owner gets videoOwnerMenu, and everyone else gets otherUserMenu. Logged-out users get the
     * login screen instead.
     */
    private void showCommentMenu(final Comment comment, final int position, int video_uid) {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity);
            return;
        }
        // The keyboard is hidden before the dialog opens.
        CommonUtils.hideKeyboard(activity);
        String uid = AccountUtils.getUserId();

        // For example, a user "42" on a video with uid 42 gets selfMenu on their own comment and
        // videoOwnerMenu on a comment by "7". A video_uid of 0 never counts as owned, so the else
        // branch is taken.
        if (!TextUtils.isEmpty(uid) && video_uid != 0 && uid.equals(video_uid + "")) {
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(comment.uid) && uid.equals(comment.uid)) {
                showMenuDialog(comment, position, selfMenu, MENU_TYPE_SELF);
            } else {
                if (!TextUtils.isEmpty(uid) && uid.equals(video_uid + "")) {
                    showMenuDialog(comment, position, videoOwnerMenu, MENU_TYPE_VIDEO_OWNER);
                } else {
                    showMenuDialog(comment, position, otherUserMenu, MENU_TYPE_OTHER);
                }
            }
        } else {
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(comment.uid) && uid.equals(comment.uid)) {
                showMenuDialog(comment, position, selfMenu, MENU_TYPE_SELF);
            } else {
                showMenuDialog(comment, position, otherUserMenu, MENU_TYPE_OTHER);
            }
        }


    }

    /**
     * Builds a SingleChooseDialog from the given labels and maps the tapped index to an action
     * according to menuType.
     */
    public void showMenuDialog(final Comment comment, final int position,
                               String[] menuItems, final int menuType){

        // All three arrays match the label count; the icons stay 0 and the choices stay null.
        int[] menuIcons = new int[menuItems.length];
        Boolean[] choices = new Boolean[menuItems.length];
        int[] menuColors = new int[menuItems.length];
        try {
            // Indexes 0 and 1 get grey 0xff666666 and index 2 gets 0xffff293f. A one-item menu
            // therefore has only a grey entry, and a three-item menu has a differently coloured
            // third entry.
            for (int i = 0; i < menuColors.length; i++) {

                if (i == 0) {
                    menuColors[0] = 0xff666666;
                } else if (i == 1) {
                    menuColors[1] = 0xff666666;
                } else if (i == 2) {
                    menuColors[2] = 0xffff293f;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        Dialog dialog = new SingleChooseDialog(
                activity, menuIcons,
                menuItems,
                choices, menuColors);

        ((SingleChooseDialog) dialog)
                .setSingleChooseListener(new DialogFactory.SingleChooseListener() {


                                             @Override
                                             public void onChoose(Dialog dialog, int selected) {

                                                 // The selected index refers to the array that was
                                                 // shown, so the same index runs different actions
                                                 // for different menu types.
                                                 switch (selected) {

                                                     // For selfMenu, item 0 asks to confirm a delete. For
                                                     // the other two menus it calls listener.onReport
                                                     // with no null check.
                                                     case 0:
                                                         if (menuType == MENU_TYPE_SELF) {
                                                             confirmDelete(comment, position);
                                                             //删除
                                                         } else {
                                                             listener.onReport(comment);
                                                             //举报
                                                         }
                                                         break;
                                                     // Item 1 opens the report screen for otherUserMenu
                                                     // and asks to confirm a delete for videoOwnerMenu;
                                                     // selfMenu has no item 1.
                                                     case 1:
                                                         if (menuType == MENU_TYPE_OTHER) {
                                                             reportComment(comment, position);
                                                         } else if (menuType == MENU_TYPE_VIDEO_OWNER) {
                                                             confirmDelete(comment, position);
                                                         }
                                                         break;
                                                     // Only videoOwnerMenu has a third item. It shows a
                                                     // confirmation dialog first, and the blacklist
                                                     // request for the commenter's uid is sent only on
                                                     // its positive button.
                                                     case 2:
                                                         if (menuType == MENU_TYPE_VIDEO_OWNER) {
                                                             DialogFactory.createGeneralDialog(activity,
                                                                     new DialogInterface.OnClickListener() {

                                                                         @Override
                                                                         @SensorsDataInstrumented
                                                                         public void onClick(DialogInterface dialog,
                                                                                             int which) {
                                                                             SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                                             addToBlackList(comment.uid);

                                                                         }
                                                                     }, null, null, "确定拉入黑名单吗？TA将无法评论你的作品", "确定", "取消");
                                                         }
                                                         break;
                                                     case 3:
                                                         break;
                                                     default:
                                                         break;
                                                 }
                                             }
                                         }
                );
        dialog.show();
    }

    /**
     * The delete request is sent only from the positive button; the negative button just records
     * the dialog click.
     */
    public void confirmDelete(final Comment comment, final int position) {
        DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                deleteComment(position, comment.cid, video.getVid());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }, null, "确定要删除吗？", "确定", "取消");
    }


    /**
     * Sends vid and cid, after passing the map through MapUtils.removeEmptyValues, with a loader
     * shown. A success removes the row and asks the listener to refresh.
     */
    private void deleteComment(final int position, final String cid, final String vid) {
        Map<String, Object> map = new HashMap<>();

        map.put("vid", vid);
        map.put("cid", cid);
        MapUtils.removeEmptyValues(map);

        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().deleteComment(map),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        ToastUtil.getInstance().showToast5(info.getMessage());
                        // Removal uses the position captured when the row was bound, then calls
                        // listener.onRefresh without a null check.
                        removeItem(position);
                        listener.onRefresh();
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) throws Exception {
                        ToastUtil.getInstance().showToast5(msg);
                    }
                });

    }

    /**
     * Opens the report screen for this comment and the adapter's video; position is not used.
     */
    public void reportComment(Comment comment, int position) {
        IntentUtils.openReportComment(activity, comment.cid, video.getVid(), "");
    }

    /**
     * Sends the blacklist request for uid and shows the server's message, a fixed failure text, or
     * the login screen depending on which callback fires.
     */
    private void addToBlackList(String uid) {
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                .addBlackList(uid)
                .enqueue(new CommonCallBack<Object>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<Object>> call, BaseModel<Object> data) {
                        // Both branches show the server's message, whatever the code.
                        if (data.getCode() == 0) {
                            ToastUtil.getInstance().showToast4(data.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.getInstance().showToast4(data.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<Object>> call, Throwable error) {
                        ToastUtil.getInstance().showToast4("加入黑名单失败", Toast.LENGTH_SHORT);
                    }


                    // After the base handling, the login screen is opened from this adapter's
                    // activity.
                    @Override
                    public void handleLoginInvalid() {
                        super.handleLoginInvalid();
                        IntentUtils.showLogin(activity);
                    }

                    @Override
                    public void onErrorMessage(String msg) {
                        super.onErrorMessage(msg);
                        ToastUtil.getInstance().showToast5(msg);
                    }
                });
    }

    /**
     * Must be called before any menu item 0 for non-authors, or any delete, is chosen, since those
     * paths call the listener directly.
     */
    public void setListener(CommentActionListener listener){
        this.listener = listener;
    }

    /**
     * Re-runs bindData for one row, for example so a stored like shows its orange state.
     */
    public void refreshItem(int position){
        notifyItemChanged(position);
    }

    /**
     * Callbacks to the host screen: onZanClick gets the row's animation view, onReport handles
     * menu item 0 for non-authors, and onRefresh follows a successful delete.
     */
    public interface CommentActionListener{
        void onZanClick(Comment comment, int position, LottieAnimationView zanView);

        void onReport(Comment comment);

        void onRefresh();
    }
}
