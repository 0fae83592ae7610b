/*
 * Shows a web page in a WebView screen with a header, a bottom bar and navigation buttons, and
 * ties the page's lifecycle and back handling to page-side scripts through SystemWebViewUtil.
 * onCreate builds the final URL from intent extras or a scheme URI's url parameter and appends
 * common parameters unless told not to. It then wires the views, a loading-dialog Handler, the
 * WebViewInterface callbacks, the login and network receivers, and the full-screen and close flags
 * read from the URL text. Page callbacks write shared fields such as pageUrl, webTitle,
 * backButtonType, hasExternalUrl and networkAlertShown, which the back key, the back buttons and
 * exitPage later consult. Numeric bridge events 300 to 303 go to the page through bridgeTrigger,
 * and login broadcasts reload the page with account fields.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.rpc.NoSignalException;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.JsSignUtils;
import com.bokecc.basic.utils.SchemeUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.activity.webview.SystemWebViewUtil;
import com.bokecc.dance.activity.webview.WebCallBackTrigger;
import com.bokecc.dance.activity.webview.WebViewInterface;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.broadcastReceiver.NetworkChangedReceiver;
import com.bokecc.features.homestudy.ProjectionSearchController;
import com.ixdatia.datasdk.model.Account;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemWebViewActivity extends BaseActivity {


    private static final String TAG = "SystemWebViewActivity";

    /**
     * title
     */
    private View titleContainer = null;
    /**
     * web view
     */
    private WebView webView = null;
    /**
     * pageUrl
     */
    private String pageUrl;

    /***
     * pageName
     */
    private String pageName;

    /**
     * 分享图片
     */
    private String picUrl;

    /**
     * 是否分享.
     */
    private String isShare = "0";
    /**
     * 是否第一次页面.
     */
    private boolean isFirstPageValue = true;
    /**
     * Its range is fixed at 0 to 100 in onCreate to match the progress values the page callbacks
     * report.
     */
    private ProgressBar progressBar;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * fixTitle comes from the intent and is shown at startup; webTitle keeps the last non-empty
     * page title and is the fallback share content.
     */
    private String fixTitle;
    private String webTitle;
    /**
     * Message 0 shows the loading dialog and message 1 dismisses it; created in initHandler and
     * cleared of pending messages in onDestroy.
     */
    private Handler handler = null;
    // 失败页面
    private String errorHtml;
    private View closeView;
    private View backButton;
    private View forwardButton;
    private View refreshButton;
    private ImageView closeButton;
    private View backView;
    private ImageView finishButton;
    /**
     * Set from "is_full=1" in the URL or by the page's fullScreen callback; nothing in this class
     * sets it back to false after that callback.
     */
    private boolean isFullScreen;
    private RelativeLayout headerLayout;
    private View lineView;
    private ImageView fullBackButton;

    private String shareTitle;
    private String shareContent;
    private String title;
    private SystemWebViewUtil webViewUtil;
    /**
     * True only when the scheme URI carries a non-empty liteapp_id; combined with hasScheme, it
     * makes leaving the page open the main screen first.
     */
    private boolean isLiteApp = false;
    /**
     * True while the last URL checked by updateCloseFlag contains "is_close=1"; back actions then
     * leave the page instead of walking the WebView history.
     */
    private boolean isClose;

    // 外部链接
    private boolean hasExternalUrl = false;

    /**
     * At most one dialog is kept: message 0 dismisses any earlier one before showing a new one.
     */
    private LoadingDialog2 loadingDialog = null;

    private NetworkChangedReceiver networkReceiver;
    /**
     * Becomes true only when the page passes "1" and is never reset, so from then on the
     * disconnect dialog can appear for the rest of this activity.
     */
    private boolean networkAlertShown;
    private boolean noCommonParam;
    private boolean isFromSplash;
    /**
     * When it equals "h5", every back path sends event 303 to the page and does nothing else
     * natively.
     */
    private String backButtonType;
    private ProjectionSearchController projectionSearchController;
    /**
     * Last URL given to handleProjection; it decides between updating an open search and showing a
     * new one.
     */
    private String projectionUrl;

    /**
     * Reads an int under a fixed key from a private preferences file named after the package plus
     * "_tbs_public_settings", with 100 as the default when the key is absent. It writes only when
     * the stored value differs from switchNumber, and commit writes synchronously, so a repeat
     * call with the same value costs only the reads. onCreate passes 0.
     */
    public static void X5ImageScanSwitch(Context context, int switchNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_tbs_public_settings", 0);
        AppLogger.debug(TAG, "x5 image click setting = " + sharedPreferences.getInt("key_tbs_general_feature_switch_click_image_scan", 100));
        if (sharedPreferences.getInt("key_tbs_general_feature_switch_click_image_scan", 100) != switchNumber) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("key_tbs_general_feature_switch_click_image_scan", switchNumber);
            edit.commit();
        }
    }

    /**
     * The back key is always consumed, and the checks run in this order: no network finishes at
     * once, an open projection search takes the press, then the "h5" bridge, then the close flag,
     * then WebView history. Only when none apply does it leave, opening the main screen first for
     * splash or lite-app scheme launches. Every other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!NetWorkHelper.isNetworkAvailable((Context) currentActivity)) {
                finish();
                return true;
            }

            if (projectionBack()) {
                return true;
            }

            if ("h5".equals(backButtonType)) {
                bridgeH5Back();
                return true;
            }

            if (isClose) {
                exitPage();
                return true;
            }

            if (goBackIfPossible(webView)) {
                return true;
            }

            if (isFromSplash || (hasScheme && isLiteApp)) {
                IntentUtils.openMainWithScheme(this, isFromSplash);
                finish();
            } else {
                this.finish();
            }

            return true;
        }


        return false;
    }

    /**
     * Pending handler messages are removed first so a late 0 or 1 cannot touch the dialog after
     * destruction. resumeTimers acts on every WebView in the process. The steps share one try
     * block, so a failure in one skips the rest, including the receiver unregistration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            webView.resumeTimers();
            webView.destroy();
            webView.setVisibility(View.GONE);
            webView = null;
            webViewUtil.unRegisterEventBus();
            unregisterLoginReceiver();
            unregisterNetworkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Order matters: prepareUrl must fill pageUrl and fixTitle before initViews reads fixTitle,
     * initViews must find webView before initWebViewUtil receives it, and applyFullScreen and
     * updateCloseFlag call contains on pageUrl, so it must be non-null by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.bokecc.dance.R.layout.activity_system_webview);

        progressBar = findViewById(com.ixdatia.fitness.R.id.progressBar1);
        progressBar.setMax(100);
        X5ImageScanSwitch(this, 0);

        setSwipeEnable(false);
        prepareUrl();
        initViews();
        initHandler();
        initWebViewUtil();
        initNavButtons();
        registerLoginReceiver();
        initNetworkReceiver();
        applyFullScreen();
        updateCloseFlag(pageUrl);
    }

    /**
     * Creates the util with the current webView and pageUrl and hands it callbacks that write this
     * activity's fields; its event bus is registered here and unregistered in onDestroy.
     */
    private void initWebViewUtil() {
        webViewUtil = new SystemWebViewUtil(currentActivity, webView, pageUrl, new WebViewInterface() {

            @Override
            public void onProgressChanged(int newProgress) {
                // At 100 the bar is hidden and the activity title reset to the app name; any lower
                // value shows the bar again, so reloads make it reappear.
                if (newProgress == 100) {
                    SystemWebViewActivity.this.setTitle(com.bokecc.dance.R.string.app_name);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(String title) {
                // The header always takes the page's title, even an empty one, replacing fixTitle;
                // webTitle keeps only non-empty titles for sharing.
                if (!TextUtils.isEmpty(title)) {
                    CommonUtils.logDebug(TAG, "title: " + title);
                    webTitle = title;
                }
                titleView.setText(title);
            }

            @Override
            public void onPageStarted(String url) {
                // Only the first page start in this activity shows the loading dialog; later
                // navigations do not, while every finish or error sends message 1.
                if (isFirstPageValue) {
                    isFirstPageValue = false;
                    SystemWebViewActivity.this.handler.sendEmptyMessage(0);
                }
                // Keeps pageUrl on the page currently loading, so sharing and the login reload use
                // the latest URL rather than the launch URL.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(String url) {
                // Event 301 is also sent from onResume, so the page may receive it on both
                // triggers; the reply value is ignored.
                SystemWebViewActivity.this.handler.sendEmptyMessage(1);
                WebCallBackTrigger trigger = new WebCallBackTrigger();
                trigger.event = 301;
                webViewUtil.bridgeTrigger(trigger, new WebCallBackTrigger.OnJsCallBack() {

                    @Override
                    public void event(int value) {
                    }
                });
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                // The close button is shown so the user can leave, and the page content is
                // replaced by a centred error message loaded with a null base URL.
                closeButton.setVisibility(View.VISIBLE);
                SystemWebViewActivity.this.handler.sendEmptyMessage(1);
                CommonUtils.logDebug(TAG, String.format("onReceivedError: errorCode:%d desc:%s url:%s", errorCode, description, failingUrl));
                errorHtml = CommonUtils.getErrorMessage(currentActivity, new NoSignalException(), com.bokecc.dance.R.string.CommonError);

                webView.loadDataWithBaseURL(null, "<Center>" + errorHtml + "</Center>", "text/html", "utf-8", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Once any URL fails SchemeUtils.isTrustedUrl, hasExternalUrl stays true for the
                // rest of the activity and the close button stays visible. Returning false lets
                // the WebView load every URL itself.
                if (hasExternalUrl || SchemeUtils.isTrustedUrl(url)) {
                    // DO NOTHING
                } else {
                    hasExternalUrl = true;
                }
                if (hasExternalUrl) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void finishActivity() {
                // Opens the main screen through openMainWithScheme, passing isFromSplash, and then
                // finishes.
                IntentUtils.openMainWithScheme(currentActivity, isFromSplash);
                currentActivity.finish();
            }

            @Override
            public void viewAction(int actionType, String jsonString) {
                // 1004 leaves the page, 1005 goes back in history or leaves, 1000 hides the share
                // button; any other action type is ignored.
                switch (actionType) {
                    //finish
                    case 1004:
                        exitPage();
                        break;
                    case 1005:
                        goBackOrExit();
                        break;
                    case 1000: {
                        finishButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void fullScreen() {
                // Same view changes as the full-screen branch of applyFullScreen, but one-way:
                // nothing in this class restores the header afterwards.
                isFullScreen = true;
                headerLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                fullBackButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void setBackButtonType(String type) {
                backButtonType = type;
            }

            @Override
            public void setNetworkExcptionAlert(String flag) {
                // Only "1" turns the alert on; other values never turn it off.
                if ("1".equals(flag)) {
                    networkAlertShown = true;
                }
            }

            @Override
            public void controlProjection(String url) {
                handleProjection(url);
            }

        });
        webViewUtil.registerEventBus();
    }

    /**
     * Creates the controller lazily with search key "6". For a sequence of URLs a, b, b, then an
     * empty one: the first call shows the fragment because projectionUrl is empty, the second
     * updates because b differs from a, the third shows again because the URLs match, and the
     * empty one dismisses and stores the empty value.
     */
    private void handleProjection(String url) {
        if (projectionSearchController == null) {
            projectionSearchController = new ProjectionSearchController(this);
            projectionSearchController.setSearchKey("6");
        }

        if (TextUtils.isEmpty(url)) {
            projectionSearchController.dismissSearch();
            projectionUrl = url;
            return;
        }

        if (!TextUtils.isEmpty(projectionUrl) && !TextUtils.equals(projectionUrl, url)) {
            projectionSearchController.showOrUpdateSearch(url, 0);
        } else {
            projectionSearchController.showSearchFragment(url, 0);
        }
        projectionUrl = url;
    }

    /**
     * Returns false when no projection controller was ever created, letting the other back checks
     * run.
     */
    public boolean projectionBack() {
        return projectionSearchController != null && projectionSearchController.handleBackPress();
    }

    /**
     * A plain substring test, so "is_close=10" also matches; url must not be null.
     */
    private void updateCloseFlag(String url) {
        isClose = url.contains("is_close=1");
    }

    /**
     * Like updateCloseFlag, this is a substring test on pageUrl, run once in onCreate after the
     * views exist.
     */
    private void applyFullScreen() {
        isFullScreen = pageUrl.contains("is_full=1");
        if (isFullScreen) {
            headerLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            fullBackButton.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            fullBackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts two launch forms. In the serialized map form, each absent key keeps the field's
     * current value, such as isShare's initial "0", and a value of the wrong type throws
     * ClassCastException. In the plain-extras form, missing strings become null and missing
     * booleans false.
     */
    @SuppressWarnings("unchecked")
    private void readIntentParams() {
        HashMap<String, Object> data = (HashMap<String, Object>) getIntent().getSerializableExtra("EXTRA_WEBVIEW_PARAMS_MAP");
        if (data != null) {
            pageUrl = (String) ((data.get("EXTRA_WEBVIEW_URL") == null) ? pageUrl : data.get("EXTRA_WEBVIEW_URL"));
            fixTitle = (String) ((data.get("EXTRA_WEBVIEW_FIX_TITLE") == null) ? fixTitle : data.get("EXTRA_WEBVIEW_FIX_TITLE"));
            picUrl = (String) ((data.get("EXTRA_WEBVIEW_PIC") == null) ? picUrl : data.get("EXTRA_WEBVIEW_PIC"));
            isShare = (String) ((data.get("EXTRA_WEBVIEW_ISSHARE") == null) ? isShare : data.get("EXTRA_WEBVIEW_ISSHARE"));
            noCommonParam = ((data.get("EXTRA_WEBVIEW_NO_COMMON_PARAM") == null) ? noCommonParam : (Boolean) data.get("EXTRA_WEBVIEW_NO_COMMON_PARAM"));
            isFromSplash = (data.get("KEY_PARAM_IS_FROM_SPLASH") == null) ? isFromSplash : (Boolean) data.get("KEY_PARAM_IS_FROM_SPLASH");
            shareTitle = (String) ((data.get("EXTRA_WEBVIEW_SHARE_TITLE") == null) ? shareTitle : data.get("EXTRA_WEBVIEW_SHARE_TITLE"));
            shareContent = (String) ((data.get("EXTRA_WEBVIEW_SHARE_CONTENT") == null) ? shareContent : data.get("EXTRA_WEBVIEW_SHARE_CONTENT"));
            title = (String) ((data.get("EXTRA_WEBVIEW_TITLE") == null) ? title : data.get("EXTRA_WEBVIEW_TITLE"));
        } else {
            pageUrl = getIntent().getStringExtra("EXTRA_WEBVIEW_URL");
            fixTitle = getIntent().getStringExtra("EXTRA_WEBVIEW_FIX_TITLE");
            picUrl = getIntent().getStringExtra("EXTRA_WEBVIEW_PIC");
            isShare = getIntent().getStringExtra("EXTRA_WEBVIEW_ISSHARE");
            noCommonParam = getIntent().getBooleanExtra("EXTRA_WEBVIEW_NO_COMMON_PARAM", false);
            isFromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
            shareTitle = getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_TITLE");
            shareContent = getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_CONTENT");
            title = getIntent().getStringExtra("EXTRA_WEBVIEW_TITLE");
        }
    }

    /**
     * Scheme parsing runs after the intent is read, so a scheme URL replaces the intent URL, and
     * common parameters are then appended to whichever URL won.
     */
    private void prepareUrl() {
        readIntentParams();
        parseLiteAppUrl();
        // 为当前请求添加统一参数
        if (pageUrl != null && !noCommonParam) {
            pageUrl = TextFormatUtils.appendCommonParams(pageUrl, "");
        }

        // Counts a statistics event when the URL contains one specific page address.
        if (!TextUtils.isEmpty(pageUrl) && pageUrl.contains("https://h5.example/spa/hotrank/?is_full=1")) {
            StatUtils.countEvent(this, "EVENT_XIUWU_BANGDAN_H52");
        }

        // pageName, the c_page_name query value, feeds getPageName; getQueryParameter throws on
        // opaque URIs, which the catch absorbs and leaves pageName null.
        if (!TextUtils.isEmpty(pageUrl)) {
            try {
                pageName = Uri.parse(pageUrl).getQueryParameter("c_page_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i("WebViewActivity", "mPic-----" + picUrl);
    }

    /**
     * Only these four extras are re-read. The map form, the scheme, the close and full-screen
     * flags and the common parameters are not applied here before the URL is loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        pageUrl = getIntent().getStringExtra("EXTRA_WEBVIEW_URL");
        fixTitle = getIntent().getStringExtra("EXTRA_WEBVIEW_FIX_TITLE");
        picUrl = getIntent().getStringExtra("EXTRA_WEBVIEW_PIC");
        isShare = getIntent().getStringExtra("EXTRA_WEBVIEW_ISSHARE");

        if (webView != null)
            webView.loadUrl(pageUrl);
        Log.i("WebViewActivity", "onNewIntent-----" + pageUrl);
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating it, the main thread in
     * onCreate, so the dialog calls run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = LoadingDialog2.show(currentActivity);
                            loadingDialog.setMessage(getResources().getString(com.bokecc.dance.R.string.loading));
                            break;
                        case 1:
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * The full-screen back icon is replaced by an image from a stored address, prefixed by
     * addApiHost, only when that preference is non-empty; otherwise the layout's own image stays.
     */
    private void initViews() {
        headerLayout = findViewById(com.bokecc.dance.R.id.rlHeader);
        lineView = findViewById(com.bokecc.dance.R.id.vLine);
        fullBackButton = findViewById(com.bokecc.dance.R.id.ivFullBack);

        if (!TextUtils.isEmpty(AppPrefs.getIconH5Back(currentActivity))) {
            GlideUtils.displayUrl(
                    TextFormatUtils.addApiHost(AppPrefs.getIconH5Back(currentActivity)), fullBackButton);
        }

        // Uses the same priority as the bottom back view: the "h5" bridge first, then the close
        // flag, then history or exit.
        fullBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("h5".equals(backButtonType)) {
                    bridgeH5Back();
                } else if (isClose) {
                    exitPage();
                } else {
                    goBackOrExit();
                }
            }
        });
        titleContainer = findViewById(com.bokecc.dance.R.id.titleContainer);
        // webView is found here, which is why initViews must run before initWebViewUtil in
        // onCreate.
        webView = findViewById(com.ixdatia.fitness.R.id.webView);

        titleContainer.setVisibility(View.VISIBLE);
        closeButton = findViewById(com.ixdatia.fitness.R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        initBottomBar();
    }

    /**
     * For splash launches, lite-app scheme launches or scheme type "0", the main screen is opened
     * before finishing; every other case only finishes.
     */
    private void exitPage() {
        if (isFromSplash || (hasScheme && isLiteApp) || (hasScheme && "0".equals(schemeType))) {
            IntentUtils.openMainWithScheme(currentActivity, isFromSplash);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The share button starts INVISIBLE, and action 1000 hides it again; nothing in this class
     * makes it visible.
     */
    @SuppressLint("WrongConstant")
    private void initBottomBar() {
        backView = findViewById(com.ixdatia.fitness.R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("h5".equals(backButtonType)) {
                    bridgeH5Back();
                } else if (isClose) {
                    exitPage();
                } else {
                    goBackOrExit();
                }
            }
        });
        finishButton = findViewById(com.bokecc.dance.R.id.finish);
        finishButton.setVisibility(View.INVISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("ConstantConditions")
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                WebCallBackTrigger trigger = new WebCallBackTrigger();
                trigger.event = 300;
                // Event 300 asks the page first. A reply of 300 skips native sharing; any other
                // value opens the share sheet. An empty shareTitle falls back to the intent title
                // and an empty shareContent to the last page title, and these fallbacks are
                // written back, so later shares reuse them.
                webViewUtil.bridgeTrigger(trigger, new WebCallBackTrigger.OnJsCallBack() {

                    @Override
                    public void event(int value) {
                        if (value != 300) {
                            shareTitle = TextUtils.isEmpty(shareTitle) ? title : shareTitle;
                            shareContent = TextUtils.isEmpty(shareContent) ? webTitle : shareContent;
                            IntentUtils.shareVideo(currentActivity, picUrl, pageUrl, shareContent, null, shareTitle, null, 0, "1");
                        }
                    }
                });
            }
        });

        titleView = findViewById(butterknife.R.id.title);
        titleView.setVisibility(View.VISIBLE);
        // The header starts blank and shows fixTitle only when one was passed; page titles replace
        // it later.
        titleView.setText("");
        if (!TextUtils.isEmpty(fixTitle)) {
            titleView.setText(fixTitle);
        }
    }

    /**
     * Without a network the activity finishes at once, skipping exitPage and its main-screen
     * handling.
     */
    private void goBackOrExit() {
        if (!NetWorkHelper.isNetworkAvailable((Context) currentActivity)) {
            finish();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exitPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to webViewUtil, and super is not called.
        webViewUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The close view finishes directly, bypassing exitPage's main-screen logic; the other three
     * act on the WebView and do nothing once it is null.
     */
    private void initNavButtons() {
        closeView = findViewById(com.bokecc.dance.R.id.butnClose);
        backButton = findViewById(com.bokecc.dance.R.id.butnBack);
        forwardButton = findViewById(com.bokecc.dance.R.id.butnForward);
        refreshButton = findViewById(com.bokecc.dance.R.id.butnRefresh);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }

                if (!NetWorkHelper.isNetworkAvailable((Context) currentActivity)) {
                    finish();
                }

                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }

                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }

                webView.reload();
            }
        });
    }

    /**
     * Unlike onKeyDown, the splash and scheme check comes before the network and history checks,
     * so on those launches back opens the main screen without walking history. When the WebView is
     * GONE, back calls webViewUtil.onHideCustomView instead of closing.
     */
    @Override
    public void onBackPressed() {
        if ("h5".equals(backButtonType)) {
            bridgeH5Back();
            return;
        }

        if (isClose) {
            exitPage();
            return;
        }

        if (isFromSplash || (hasScheme && isLiteApp) || "0".equals(schemeType)) {
            IntentUtils.openMainWithScheme(this, isFromSplash);
            super.onBackPressed();
            return;
        }

        if (!NetWorkHelper.isNetworkAvailable((Context) currentActivity)) {
            finish();
            return;
        }

        if (goBackIfPossible(webView)) {
            return;
        }

        int visible = webView.getVisibility();
        if (visible == View.GONE) {
            webViewUtil.onHideCustomView();
            return;
        }

        super.onBackPressed();
    }

    /**
     * The page decides what back means; the reply value is only logged, and nothing native closes
     * or navigates.
     */
    private void bridgeH5Back() {
        WebCallBackTrigger trigger = new WebCallBackTrigger();
        trigger.event = 303;
        webViewUtil.bridgeTrigger(trigger, new WebCallBackTrigger.OnJsCallBack() {

            @Override
            public void event(int value) {
                AppLogger.info(TAG, "h5BackType-value:" + value);
            }
        });
    }

    /**
     * Goes back only when the WebView is visible and has history, and returns true exactly when it
     * navigated.
     */
    private Boolean goBackIfPossible(WebView webView) {
        Boolean preventClose = false;
        int visible = webView.getVisibility();
        if (visible == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            preventClose = true;
        }
        return preventClose;
    }

    @Override
    protected String getPageName() {
        // Null when the URL had no c_page_name or could not be parsed.
        return pageName;
    }

    @TargetApi(11)
    @Override
    protected void onPause() {
        // Statistics and the WebView are paused before event 302 tells the page it is hidden.
        super.onPause();
        StatUtils.pauseStats(this);
        webView.onPause();

        WebCallBackTrigger trigger = new WebCallBackTrigger();
        trigger.event = 302;
        webViewUtil.bridgeTrigger(trigger, new WebCallBackTrigger.OnJsCallBack() {

            @Override
            public void event(int value) {
            }
        });
    }

    @TargetApi(11)
    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        // Mirrors onPause: statistics and the WebView resume, then event 301 is sent, the same
        // event sent after each page finish.
        super.onResume();
        StatUtils.resumeStats(this);
        webView.onResume();

        WebCallBackTrigger trigger = new WebCallBackTrigger();
        trigger.event = 301;
        webViewUtil.bridgeTrigger(trigger, new WebCallBackTrigger.OnJsCallBack() {

            @Override
            public void event(int value) {
            }
        });
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so only broadcasts from this
     * app reach it; older versions register without the flag. onDestroy unregisters it.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bokecc.dance.login.h5.shugege");
        intentFilter.addAction("com.bokecc.dance.login.h5");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, intentFilter);
        }
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    /**
     * Package-private and null whenever the receiver is not registered, which makes
     * unregisterLoginReceiver safe to call twice.
     */
    LoginReceiver loginReceiver;

    /**
     * For the "h5" login action, the account JSON is narrowed to the comma-separated fields named
     * in EXTRA_WEBVIEW_PARAMS. If the util reports that it owns the current WebView, the broadcast
     * URL is loaded with those fields. Otherwise pageUrl is reloaded with "&uid=&" removed and the
     * user id appended, which only happens if the URL still contains that empty uid pair. The
     * other action injects a script call built from the user id and the stored callback name,
     * skipped when no callback is stored.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AppLogger.debug(TAG, "receiver login");
            switch (intent.getAction()) {
                case "com.bokecc.dance.login.h5":
                    String url = intent.getStringExtra("EXTRA_WEBVIEW_URL");
                    String params = intent.getStringExtra("EXTRA_WEBVIEW_PARAMS");
                    String jsonParams = filterJsonParams(params, Account.toJsonString(AccountUtils.getAccount()));
                    if (webViewUtil.isCurrentWebView()) {
                        loadUrlWithParams(url, jsonParams);
                    } else {
                        if (!TextUtils.isEmpty(pageUrl) && pageUrl.contains("&uid=&")) {
                            pageUrl = pageUrl.replace("&uid=&", "");
                            pageUrl = pageUrl + "&uid=" + AccountUtils.getUserId();
                            AppLogger.debug(TAG, "mUrl " + pageUrl);
                            updateCloseFlag(pageUrl);
                            webView.loadUrl(pageUrl);
                        }
                    }
                    break;
                case "com.bokecc.dance.login.h5.shugege":
                    if (!TextUtils.isEmpty(webViewUtil.getShuGeGeAuthCallBack())) {
                        String authCallBack = JsSignUtils.buildJsCall(AccountUtils.getUserId(), webViewUtil.getShuGeGeAuthCallBack());
                        webView.loadUrl(authCallBack);
                    }
                    break;
            }
        }
    }

    /**
     * Listens for connectivity broadcasts. The dialog appears only when the reported state is 1
     * and the page has enabled the alert. Its first listener finishes the activity and the second
     * does nothing.
     */
    private void initNetworkReceiver() {
        networkReceiver = new NetworkChangedReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        networkReceiver.setStateListener(new NetworkChangedReceiver.NetworkStateListener() {
            @Override
            public void onState(int netState) {
                if (netState == 1 && networkAlertShown) {
                    DialogFactory.createGeneral2Dialog(currentActivity,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, "", "网络连接中断，请检测手机网络环境",
                            "返回", "");
                }
            }
        });
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * An empty url is ignored. Null or empty params add only the common parameters. Otherwise the
     * JSON's UTF-8 bytes are Base64-encoded without line breaks and then URL-encoded, so "+", "/"
     * and "=" become "%2B", "%2F" and "%3D", and the result is sent as userinfo. The close flag is
     * recomputed from the built URL, and any exception is logged with nothing loaded.
     */
    private void loadUrlWithParams(String url, String params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            String pUrl = "";
            if (TextUtils.isEmpty(params)) {
                pUrl = TextFormatUtils.appendCommonParams(url, "");
            } else {
                String userInfo = "userinfo=" + URLEncoder.encode(new String(Base64.encode(params.getBytes("UTF-8"), Base64.NO_WRAP)));
                pUrl = TextFormatUtils.appendCommonParams(url, userInfo);
            }
            updateCloseFlag(pUrl);
            webView.loadUrl(pUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits filterFields on commas without trimming, so "uid, name" looks up " name". Keys that
     * are missing or JSON null are skipped and values are turned into strings. For example,
     * "uid,name" over {"uid":7,"age":3} gives {"uid":"7"}. It returns null for empty fields, no
     * matches or unparsable JSON.
     */
    private String filterJsonParams(String filterFields, String srcJson) {
        if (TextUtils.isEmpty(filterFields))
            return null;
        String[] fieldsArray = filterFields.split(",");
        try {
            JSONObject json = new JSONObject(srcJson);
            JSONObject dstJsonObject = new JSONObject();
            for (int i = 0; i < fieldsArray.length; i++) {
                String key = fieldsArray[i];
                if (!json.isNull(key)) {
                    String value = json.optString(key);
                    dstJsonObject.put(key, value);
                }
            }
            return dstJsonObject.length() > 0 ? dstJsonObject.toString() : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs only for scheme launches with a parsable URI; pageUrl then takes the url parameter's
     * value, which is null when that parameter is absent.
     */
    private void parseLiteAppUrl() {
        if (hasScheme) {
            Uri uri = parseSchemeUri();
            if (uri != null) {
                pageUrl = uri.getQueryParameter("url");
                // 是否为轻应用页面
                if (!TextUtils.isEmpty(uri.getQueryParameter("liteapp_id"))) {
                    isLiteApp = true;
                }
            }
        }
    }
}
