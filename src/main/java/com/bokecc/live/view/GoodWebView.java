/*
 * Shows a web page in a panel that slides up over the current screen. The constructors inflate the
 * panel and build a WebViewUtil around the WebView. setUrl then supplies the address, and show
 * loads it and slides the panel in. The close button, the mask and two page action types all go
 * through onClose. onDestroy releases the helper and destroys the WebView, and after that show and
 * onClose must no longer be called.
 */
package com.bokecc.live.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bokecc.basic.rpc.NoSignalException;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.webview.WebViewInterfaceImpl;
import com.bokecc.dance.activity.webview.WebViewUtil;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebView;

public class GoodWebView extends RelativeLayout {
    private Context mContext;
    private WebViewUtil mWebViewUtil;
    /**
     * Empty until setUrl is called. onPageStarted overwrites it, so the next show loads the last
     * page that began loading rather than the URL first given.
     */
    private String mUrl;
    private static final String TAG = GoodWebView.class.getSimpleName();

    private WebView mWebView = null;

    public GoodWebView(Context context) {
        super(context);
        this.mContext = context;
        initUI();
    }

    public GoodWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUI();
    }

    public GoodWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initUI();
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    private void initUI() {
        inflate(mContext, R.layout.live_layout_good_webview_pannel, this);
        mWebView = findViewById(com.ixdatia.fitness.R.id.webView);

        findViewById(R.id.iv_good_panel_close).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onClose();
            }
        });

        findViewById(R.id.iv_mask_place_holder).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onClose();
            }
        });

        initWebView();
    }

    @TargetApi(11)
    private void initWebView() {
        // This runs from the constructor, so mUrl is still null when WebViewUtil is created, and
        // the address is only loaded later in show. The context must be a BaseActivity, or this
        // cast throws.
        mWebViewUtil = new WebViewUtil(((BaseActivity) mContext), mWebView, mUrl, new WebViewInterfaceImpl() {
            @Override
            public void onReceivedTitle(String title) {
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                CommonUtils.logDebug(TAG, "title: " + title);
            }

            @Override
            public void onPageStarted(String url) {
                mUrl = url;
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                CommonUtils.logDebug(TAG, String.format("onReceivedError: errorCode:%d desc:%s url:%s", errorCode, description, failingUrl));
                // On a load error the WebView content is replaced with the app's common error
                // message, centred, instead of the failed page.
                String errorMessage = CommonUtils.getErrorMessage(mContext, new NoSignalException(), R.string.CommonError);
                mWebView.loadDataWithBaseURL(null, "<Center>" + errorMessage + "</Center>", "text/html", "utf-8", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Each navigation reported here hides the panel, and the method then returns
                // false.
                hide();
                return false;
            }

            @Override
            public void finishActivity() {
                ((Activity) mContext).finish();
            }

            @Override
            public void viewAction(int type, String info) {
                // Only types 1004 and 1005 act, and both close the panel. Type 1000 and any other
                // value do nothing.
                switch (type) {
                    case 1000:
                        break;
                    case 1004:
                        onClose();
                        break;
                    case 1005:
                        onClose();
                        break;
                }
            }
        });

        // Paired with release in onDestroy.
        mWebViewUtil.registerEventBus();
    }

    public void show() {
        // An empty or null URL makes show do nothing, so the panel stays hidden until setUrl has
        // been given a value.
        if (invalidUrl()) return;

        mWebView.loadUrl(mUrl);
        this.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
        this.startAnimation(animation);
    }

    private boolean invalidUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            Log.d(TAG, "webview load url is null");
            return true;
        }

        return false;
    }

    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down);
        this.startAnimation(animation);
        this.setVisibility(View.GONE);
    }


    /**
     * When the WebView has back history, closing first steps back one page and then hides. It goes
     * back only one step, however deep the history is.
     */
    private void onClose() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
        hide();
    }

    /**
     * Errors during cleanup are printed and swallowed. mWebView is set to null here, so show and
     * onClose must not be called afterwards.
     */
    public void onDestroy() {
        try {
            if (mWebViewUtil != null) {
                mWebViewUtil.release();
            }
            if (mWebView != null) {
                mWebView.destroy();
                mWebView.setVisibility(View.GONE);
                mWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
