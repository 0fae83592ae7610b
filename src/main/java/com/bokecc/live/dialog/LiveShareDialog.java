/*
 * Bottom-sheet share panel for a live broadcast. Callers fill the share fields through the chained
 * setters and show the dialog, so that onCreate inflates and styles the window. They then call
 * setupViews, which hides the QQ entries, hands the fields to a ShareToFriendUtil and starts
 * loading the images. Image loads finish later and push their bitmaps into that helper when ready.
 * A tap on a share target passes the view id to the optional callback, counts a statistics event
 * and closes the dialog.
 */
package com.bokecc.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.login.ShareToFriendUtil;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;

/**
 * @description 直播分享对话框
 */
public class LiveShareDialog extends Dialog {
    @BindView(R.id.tvCancelShare)
    TextView mTvCancelShare;
    /**
     * 需要分享的标题和内容
     */
    private String title;
    private String content;
    private String url;
    /**
     * 分享的缩略图
     */
    private String thumbUrl;
    private Bitmap thumbBitmap = null;
    /**
     * 分享的图片
     */
    private String imageUrl;
    private String summary;
    private Bitmap iconBitmap = null;
    /**
     * Never reassigned in this class, so the share helper always receives 0.
     */
    private int shareType = 0;
    public ShareToFriendUtil shareHelper;
    private Activity activity;
    private String source;
    private View friendShareView;
    private io.reactivex.functions.Consumer<Integer> shareCallback; // 分享回调

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public LiveShareDialog(Context context) {
        super(context, R.style.NewDialog);
        activity = (Activity) context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public LiveShareDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public LiveShareDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public LiveShareDialog setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public LiveShareDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public LiveShareDialog setImageUrl(String iconUrl) {
        this.imageUrl = iconUrl;
        return this;
    }

    public LiveShareDialog setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public LiveShareDialog setSource(String source) {
        this.source = source;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_share);
        Window dialogWindow = getWindow();
        ButterKnife.bind(this);
        setupCancelClick();

        // The window spans the full width, is pinned to the bottom and dims what lies behind it by
        // 55%.
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.55f;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(lp);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setWindowAnimations(R.style.senddialogstyle);
            // The default title applies only when the window exists and no non-empty title was set
            // before the first show.
            if (TextUtils.isEmpty(title)) {
                title = "乐舞";
            }
        }
    }

    private void setupCancelClick() {
        mTvCancelShare.setOnClickListener(v -> dismiss());
    }

    /**
     * 设置分享回调
     */
    public void setShareCallback(io.reactivex.functions.Consumer<Integer> shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * 初始化分享面板，隐藏QQ相关入口
     */
    public void setupViews() {
        // Reads views from the inflated layout, so it must run after onCreate has set the content
        // view.
        friendShareView = findViewById(R.id.shareToFriend);
        findViewById(R.id.tvShareqq).setVisibility(View.GONE);
        findViewById(R.id.tvQQZone).setVisibility(View.GONE);
        shareHelper = new ShareToFriendUtil(activity, friendShareView, shareType, source);
        shareHelper.setShareInfo(url, summary, title, "");
        shareHelper.setCustomTitle(content);
        // loadImages may replace imageUrl, so it runs before setThumbnail; iconBitmap is usually
        // still null here and is filled in later by the load callback.
        loadImages();
        shareHelper.setThumbnail(iconBitmap, imageUrl);
        shareHelper.setExtraClickListener(this::onShareClick);
    }

    private void onShareClick(View v) {
        if (shareCallback != null) {
            try {
                // Exceptions thrown by the callback are swallowed, so the event count and the
                // dismissal still happen.
                shareCallback.accept(v.getId());
            } catch (Exception e) {
            }
        }
        StatUtils.countEvent(activity, "EVENT_ZHIBO_SHARE");
        dismiss();
    }

    public void updateShare(String url, String summary) {
        // Needs setupViews to have run first, because shareHelper is created there.
        shareHelper.setLiteAppInfo(url, summary);
    }

    private void loadImages() {
        // With an image URL, both images are requested at 100x100; the thumbnail URL is loaded
        // only in this branch.
        if (!TextUtils.isEmpty(imageUrl)) {
            // imageUrl is rewritten to its small-image form, and that form is what later goes to
            // the helper; the request itself also has the API host added.
            imageUrl = TextFormatUtils.toSmallImageUrl(imageUrl);
            GlideUtils.loadUrlBitmapAt(TextFormatUtils.addApiHost(imageUrl), 100, 100, new ImageRequestBuilder.ImageLoadCallback() {
                @Override
                public void onResourceReady(Bitmap resource) {
                    iconBitmap = resource;
                    if (shareHelper != null) {
                        shareHelper.setThumbnail(iconBitmap, imageUrl);
                    }
                }
            });
            if (!TextUtils.isEmpty(thumbUrl)) {
                GlideUtils.loadUrlBitmapAt(TextFormatUtils.addApiHost(thumbUrl), 100, 100, new ImageRequestBuilder.ImageLoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap resource) {
                        thumbBitmap = resource;
                        if (shareHelper != null) {
                            shareHelper.setShareBitmap(thumbBitmap);
                        }
                    }
                });
            }
        } else {
            // Without an image URL, the share image stored in preferences, with the API host
            // added, is used and no bitmap is loaded.
            imageUrl = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(activity));
        }
    }

}
