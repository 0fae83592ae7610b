/*
 * Shows a share panel and hands the content to ShareToFriendUtil, which drives the actual sharing.
 * Content comes from Intent extras, or from the query parameters of a scheme URI that override
 * them, plus an optional sticky DataShare event. A thumbnail is loaded asynchronously and fed to
 * the util whether it arrives before or after the util exists. When playingUrl is set, or utmType
 * is "4", the panel is restyled as a full-width bottom sheet. EventBus registration delivers
 * sticky EventShareLogParam tracking data, and onDestroy clears the sticky data and the static
 * instance.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bokecc.basic.login.ShareToFriendUtil;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.webview.WebCallBack;
import com.bokecc.dance.models.event.EventShareLogParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShareActivity extends AppCompatActivity {
    /**
     * Points to the live instance from onCreate until onDestroy, when clearInstance sets it back
     * to null.
     */
    public static ShareActivity mShareActivity = null;
    public ShareToFriendUtil mShareFriendUtil;

    private Context appContext;

    private WebCallBack.DataShare dataShare;

    private String desc;// 分享内容
    private String shareUrl;// 分享图片
    private String title; // 分享标题
    private String targetUrl;// 分享跳转的url
    private String videoId;//分享的视频id

    /**
     * 分享面板的标题
     */
    private String activityTitle = null;

    /**
     * Passed unchanged to ShareToFriendUtil; 0 when the extra is missing.
     */
    private int shareType = 0;

    private String utmType;

    private Bitmap shareBitmap = null;

    /**
     * 是否来自于Android的scheme调用view action
     */
    private boolean fromViewIntent = false;

    private String liteFlag;
    private String playingUrl;

    /**
     * Stays "0" unless a scheme URI is parsed, and then takes the URI's "type" parameter, which
     * may be null.
     */
    private String pageType  = "0";

    private View bottomView,shareToFriendView,shareToFriendBottomView,topLine;
    private TextView cancelView;
    private LinearLayout windowLayout;

    private String shareAppId, sharePagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mShareActivity = this;
        appContext = this.getApplicationContext();
        // Extras are read first so that parseSchemeIntent can overwrite them with URI values.
        targetUrl = getIntent().getStringExtra("targetUrl");
        shareUrl = getIntent().getStringExtra("shareurl");
        desc = getIntent().getStringExtra("sharecontent");
        videoId = getIntent().getStringExtra("vid");
        title = getIntent().getStringExtra("title");
        activityTitle = getIntent().getStringExtra("activity_title");
        shareType = getIntent().getIntExtra("share_type", 0);
        utmType = getIntent().getStringExtra("utm_type");
        liteFlag = getIntent().getStringExtra("lite");
        playingUrl = getIntent().getStringExtra("playingUrl");
        shareAppId = getIntent().getStringExtra("shareAppId");
        sharePagePath = getIntent().getStringExtra("sharePagePath");

        // Optional share data posted as a sticky event by the caller; it may be null.
        dataShare = EventBus.getDefault().getStickyEvent(WebCallBack.DataShare.class);
        boolean isyouzanshop = getIntent().getBooleanExtra("youzan", false);

        parseSchemeIntent();
        // Applied after scheme parsing, so a URI without a title also falls back to this default.
        if (TextUtils.isEmpty(title)) {
            title = "糖豆";
        }
        // Loading is asynchronous. If the bitmap arrives before initShareUtil, it is kept in
        // shareBitmap and passed in there; if it arrives later, the null check lets it update the
        // existing util directly.
        if (isyouzanshop) {
            GlideUtils.loadUrlBitmapSized(TextFormatUtils.addApiHost(shareUrl), 100, 100, new ImageRequestBuilder.ImageLoadCallback() {
                @Override
                public void onResourceReady(Bitmap bmp) {
                    shareBitmap = bmp;
                    if (mShareFriendUtil != null) {
                        mShareFriendUtil.setThumbnail(shareBitmap, shareUrl);
                    }
                }
            });
        } else if(!TextUtils.isEmpty(shareUrl)){
            // Only the non-shop branch swaps in the small-image form of the URL before loading.
            shareUrl = TextFormatUtils.toSmallImageUrl(shareUrl);
            GlideUtils.loadUrlBitmapSized(TextFormatUtils.addApiHost(shareUrl), 100, 100, new ImageRequestBuilder.ImageLoadCallback() {
                @Override
                public void onResourceReady(Bitmap bmp) {
                    shareBitmap = bmp;
                    if (mShareFriendUtil != null) {
                        mShareFriendUtil.setThumbnail(shareBitmap, shareUrl);
                    }
                }
            });
        }else{
            // With no image URL, the stored default share image is used as a URL only; no bitmap
            // is loaded and shareBitmap stays null.
            shareUrl = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(appContext));
        }
        initView();
        applyBottomStyle();
        initShareUtil();
        // Registration comes last because sticky subscribers are delivered during register, and
        // onShareLogNewParam needs mShareFriendUtil to exist by then.
        EventBus.getDefault().register(this);
    }

    public void initView() {
        TextView tvtitle = (TextView) findViewById(R.id.tipTitle);
        if (!TextUtils.isEmpty(activityTitle)) {
            tvtitle.setText(activityTitle);
        }

        cancelView = (TextView) findViewById(R.id.tvcancle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The non-short-circuit & gives the same result as &&. For example, a VIEW link
                // with type "0" reopens the main screen before closing, while a missing type
                // (null) just closes.
                if (fromViewIntent & (!TextUtils.isEmpty(pageType) && pageType.equals("0"))) {
                    IntentUtils.openMainWithScheme(ShareActivity.this,fromViewIntent);
                }
                finish();
            }
        });

        shareToFriendView = findViewById(R.id.shareToFriend);
        shareToFriendBottomView = findViewById(R.id.shareToFriendBottom);

        bottomView = findViewById(R.id.v_bottom);
        topLine = findViewById(R.id.v_top_line);
        windowLayout = (LinearLayout)findViewById(R.id.window);
    }

    /**
     * Both branches switch to a bottom sheet with slide-in animation; the "4" branch alone also
     * hides the download entry, leaving its space in place.
     */
    private void applyBottomStyle() {
        if(!TextUtils.isEmpty(playingUrl)){
            shareToFriendBottomView.setVisibility(View.VISIBLE);
            shareToFriendView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            cancelView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            cancelView.setTextColor(ContextCompat.getColor(this,R.color.c_333333));
            ((LinearLayout.LayoutParams)cancelView.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams)cancelView.getLayoutParams()).rightMargin = 0;
            windowLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c_fafafa));
            getWindow().getAttributes().gravity = Gravity.BOTTOM;
            getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            overridePendingTransition(R.anim.slide_in_up, 0);
        }else if(TextUtils.equals("4", utmType)){
            shareToFriendBottomView.setVisibility(View.VISIBLE);
            shareToFriendView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            findViewById(R.id.tv_bottom_download).setVisibility(View.INVISIBLE);
            cancelView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            cancelView.setTextColor(ContextCompat.getColor(this,R.color.c_333333));
            ((LinearLayout.LayoutParams)cancelView.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams)cancelView.getLayoutParams()).rightMargin = 0;
            windowLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c_fafafa));
            getWindow().getAttributes().gravity = Gravity.BOTTOM;
            getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            overridePendingTransition(R.anim.slide_in_up, 0);
        }
    }

    private void initShareUtil() {
        // Configuration must follow initView and applyBottomStyle, since it binds the views those
        // methods looked up.
        mShareFriendUtil = new ShareToFriendUtil(this, shareToFriendView,shareType,utmType,dataShare);
        mShareFriendUtil.setLiteAppInfo(shareAppId, sharePagePath);
        mShareFriendUtil.bindBottomBar(shareToFriendBottomView);
        mShareFriendUtil.setLiteParam(liteFlag);
        mShareFriendUtil.setShareInfoWithExtra(desc, targetUrl, title, videoId,playingUrl);
        mShareFriendUtil.setThumbnail(shareBitmap, shareUrl);
        mShareFriendUtil.setExtraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Subscribe(sticky = true)
    public void onShareLogNewParam(EventShareLogParam eventShareLogParam) {
        // Tracking data is applied only for utm types "0", "7" and "20"; other types ignore the
        // event.
        if (TextUtils.equals(utmType, "0") || TextUtils.equals(utmType, "7")|| TextUtils.equals(utmType, "20")) {
            if(mShareFriendUtil != null) {
                mShareFriendUtil.setTrackInfo(eventShareLogParam.logNewParam);
                mShareFriendUtil.setVideoModel(eventShareLogParam.videoinfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the sticky DataShare stops a later share panel from picking up this one's data.
        if (EventBus.getDefault().getStickyEvent(WebCallBack.DataShare.class) != null) {
            EventBus.getDefault().removeStickyEvent(WebCallBack.DataShare.class);
        }
        clearInstance();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (fromViewIntent & (!TextUtils.isEmpty(pageType) && pageType.equals("0"))) {
            IntentUtils.openMainWithScheme(ShareActivity.this,fromViewIntent);
        }
        finish();
    }

    /**
     * Calls finish again even though the activity is already being destroyed.
     */
    private void clearInstance() {
        if (mShareActivity != null) {
            mShareActivity = null;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out exit matches the slide-in used by the bottom-sheet style set up when
        // playingUrl is present.
        if(!TextUtils.isEmpty(playingUrl)){
            overridePendingTransition(0,R.anim.slide_out_down);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result unfiltered; nothing is forwarded before initShareUtil has run.
        if(mShareFriendUtil != null){
            mShareFriendUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void parseSchemeIntent() {
        String scheme = getIntent().getScheme();
        String schme_ixdatia = getResources().getString(R.string.tangdouscheme);
        // Only intents whose scheme equals the app's configured scheme are parsed; any other
        // intent keeps its extras.
        if (TextUtils.isEmpty(scheme) || !scheme.equals(schme_ixdatia)) {
            return;
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Each field is overwritten even when its parameter is absent, so missing parameters
            // become null.
            title = uri.getQueryParameter("title");
            pageType = uri.getQueryParameter("type");
            shareUrl = uri.getQueryParameter("icon");
            desc = uri.getQueryParameter("desc");
            targetUrl = uri.getQueryParameter("link");
            playingUrl = uri.getQueryParameter("playingUrl");
            String share_app_id = uri.getQueryParameter("meta_name");
            String page = uri.getQueryParameter("page");
            // page 参数为 Base64 编码，解码失败时使用空串
            String pagePath = "";
            if (!TextUtils.isEmpty(page)) {
                try {
                    // The Base64 bytes are decoded and turned into a String with the platform
                    // default charset; on failure pagePath keeps "".
                    pagePath = new String(Base64.decode(page.getBytes("UTF-8"),Base64.DEFAULT));
                    AppLogger.info("", pagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            shareAppId = share_app_id;
            sharePagePath = pagePath;

            // Marks a browser-style launch, which makes cancel and back reopen the main screen
            // when pageType is "0".
            if (!TextUtils.isEmpty(targetUrl) && "android.intent.action.VIEW".equals(getIntent().getAction())) {
                fromViewIntent = true;
            }
        }
    }
}
