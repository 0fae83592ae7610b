/*
 * Fills one list row with a video's cover, title, duration, uploader name and avatar, flower and
 * comment counts, and wires its clicks. The row and the cover open the player using source and
 * clientModule. The team name and floating avatar open the uploader's profile when a uid is
 * present. In remove mode, an underlined link asks for confirmation, calls teamDelVideo, and on
 * success notifies the RemoveDanceListener. setShowRemoveDance must be called before bindData,
 * because bindData reads it to choose which controls to show. The context must be an Activity, and
 * for the remove request a BaseActivity.
 */
package com.bokecc.dance.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ItemVideoView extends RelativeLayout {

    // 头像
    @BindView(R.id.iv_header)
    CircleImageView ivHeader;
    @BindView(R.id.iv_header_float)
    CircleImageView ivHeaderFloat;
    // 视频封面
    @BindView(com.ixdatia.fitness.R.id.media_wrapper_view)
    MediaWrapperView mMediaWrapperView;
    // 主内容区域点击
    @BindView(com.ixdatia.fitness.R.id.rl_video_root)
    RelativeLayout rlVideoRoot;
    // 关注
    @BindView(com.ixdatia.fitness.R.id.tv_follow)
    TextView tvFollow;
    @BindView(com.ixdatia.fitness.R.id.ll_video_bottom)
    LinearLayout llVideoBottom;
    @BindView(com.ixdatia.fitness.R.id.iv_share)
    ImageView ivShare;
    @BindView(com.ixdatia.fitness.R.id.tv_flower_count)
    TextView tvFlowerCount;
    @BindView(com.ixdatia.fitness.R.id.tv_comments_count)
    TextView tvCommentsCount;
    @BindView(com.ixdatia.fitness.R.id.tv_team_name)
    TextView tvTeamName;
    @BindView(R.id.ll_other_opt)
    LinearLayout ll_other_opt;
    @BindView(R.id.iv_detail)
    ImageView ivDetail;
    @BindView(R.id.tv_remove_dance)
    TextView tv_remove_dance;

    /**
     * Defaults to an empty string, while source stays null until setSource is called. Both are
     * read only when a video is opened.
     */
    private String clientModule = "";
    private String source;
    private Activity activity;
    private boolean showRemoveDance;
    private boolean showOtherOpt;

    public ItemVideoView(Context context) {
        super(context);
        // The context is cast directly, so any Context that is not an Activity makes construction
        // throw ClassCastException.
        this.activity = (Activity) context;
        init();
    }

    public ItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        init();
    }

    public ItemVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = (Activity) context;
        init();
    }

    public void setClientMoudle(String clientModule) {
        this.clientModule = clientModule;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setShowRemoveDance(boolean showRemoveDance) {
        this.showRemoveDance = showRemoveDance;
    }

    private void init() {
        // Inflating must come before ButterKnife.bind, because the binding looks up the annotated
        // ids in this inflated hierarchy.
        inflate(activity, R.layout.item_home_list_video, this);
        ButterKnife.bind(this);
        mMediaWrapperView.destroy();
    }

    /**
     * Each call replaces every click listener, so a recycled row always acts on the most recently
     * bound video.
     */
    public void bindData(final TDVideoModel video) {
        // Remove mode hides ll_other_opt and shows the remove link. Otherwise ll_other_opt follows
        // showOtherOpt and the link is hidden.
        if (showRemoveDance) {
            ll_other_opt.setVisibility(GONE);
            tv_remove_dance.setVisibility(VISIBLE);
            // setPaintFlags replaces all paint flags with the underline flag alone, which drops
            // anti-aliasing. The next line turns anti-aliasing back on.
            tv_remove_dance.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_remove_dance.getPaint().setAntiAlias(true);
        } else {
            if (showOtherOpt) {
                ll_other_opt.setVisibility(VISIBLE);
            } else {
                ll_other_opt.setVisibility(GONE);
            }
            tv_remove_dance.setVisibility(GONE);
        }
        mMediaWrapperView.getCoverTag().setVisibility(GONE);
        mMediaWrapperView.getCoverTitle().setText(video.getTitle());
        tvTeamName.setText(video.getName());
        tvFlowerCount.setText(TextFormatUtils.formatCountLegacy(video.getFlower_num()));
        // A non-numeric duration throws NumberFormatException, which is caught here. The duration
        // view is then cleared.
        try {
            tvCommentsCount.setText(TextFormatUtils.formatCountLegacy(video.getComment_total()));
            if (!TextUtils.isEmpty(video.getDuration())) {
                int videoDurationTime = Integer.parseInt(video.getDuration());
                // The duration string is taken as seconds and multiplied to milliseconds. For
                // example, "95" becomes 95000. An empty duration leaves the previous text in
                // place.
                mMediaWrapperView.getCoverDuration().setText(DurationFormatter.formatDuration(videoDurationTime * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaWrapperView.getCoverDuration().setText("");
        }
        rlVideoRoot.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                openVideo(video);
            }
        });
        tvTeamName.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Without a uid, the click does nothing.
                if (!TextUtils.isEmpty(video.getUid())) {
                    IntentUtils.openUserProfileFrom(activity, video.getUid(), 0);
                }
            }
        });
        ivHeaderFloat.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

                if (!TextUtils.isEmpty(video.getUid())) {
                    IntentUtils.openUserProfileFrom(activity, video.getUid(), 0);
                }
            }
        });
        // The debounced listener's own onClick is called before the confirmation dialog is built.
        tv_remove_dance.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                // Only the first listener does anything: it sends the delete request. The cancel
                // side passes null, so cancelling just closes the dialog.
                DialogFactory.createGeneral2Dialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        // The activity must be a BaseActivity for this request. The video is
                        // identified only by its vid.
                        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) activity, ApiRequestHelper.getBasicService2().teamDelVideo(video.getVid()), new SimpleResponseCallback<Object>() {
                            @Override
                            public void onSuccess(Object data, ResponseCallback.ResponseInfo resp) throws Exception {
                                // The row does not remove itself. The listener, if one is set,
                                // must update the list.
                                if (removeListener != null) {
                                    removeListener.onRemove();
                                }
                            }

                            @Override
                            public void onFailure(String msg, int code) throws Exception {
                                // The failure message from the server is shown as a toast, and the
                                // row stays.
                                ToastUtil.getInstance().showToast5(msg);
                            }
                        });
                    }
                }, null, "", "确认将该舞蹈移出？", "移出", "取消");
            }
        });

        // 头像
        if (!TextUtils.isEmpty(video.getAvatar())) {
            // Loaded only when an avatar path exists. Otherwise the image from an earlier bind
            // remains.
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(video.getAvatar()), ivHeaderFloat, R.drawable.default_round_head, R.drawable.default_round_head);
        }
        // 封面
        if (!TextUtils.isEmpty(video.getPic())) {
            // The picture path gets a size suffix and the API host before loading, with defaut_pic
            // used as both placeholder and error image.
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(video.getPic(), "!s640")), mMediaWrapperView.getCoverImg(), R.drawable.defaut_pic, R.drawable.defaut_pic);
        }
        // The cover gets its own debounced listener, since it sits inside the root and would
        // otherwise open the video through that root's listener.
        mMediaWrapperView.getCoverImg().setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                openVideo(video);
            }
        });
    }

    public void openVideo(TDVideoModel video) {
        // The page and position stored on the model are passed along with this row's source and
        // clientModule.
        IntentUtils.playVideo(activity, video, source, clientModule, video.page, video.position);
    }

    /**
     * Stays null unless setIRemoveDance is called, and then a successful removal gives no
     * callback.
     */
    private RemoveDanceListener removeListener;

    public void setIRemoveDance(RemoveDanceListener removeListener) {
        this.removeListener = removeListener;
    }

    public interface RemoveDanceListener {
        void onRemove();
    }
}
