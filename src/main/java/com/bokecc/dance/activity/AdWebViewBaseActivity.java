/*
 * Base screen for ad web pages. onCreate inflates the layout and runs initWebView, which
 * configures the settings, a chrome client that shows script alert, confirm and prompt messages in
 * native dialogs, and a client that records the current page URL and routes navigations by URL
 * form. Subclasses read url, pageUrl, webView and rewardData, add their own bridges after calling
 * super.onCreate, and override openShopUrl and onPageTitle. Back presses walk the web history
 * while the network is up, and the lifecycle callbacks are forwarded to the web view.
 */
package com.bokecc.dance.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.util.List;

@SuppressWarnings("unused")
public class AdWebViewBaseActivity extends BaseActivity2 {

    /**
     * Page to load; subclasses fill it from the launch intent, and onNewIntent refreshes it.
     */
    protected String url;
    /** The page the web view shows now (set on the main thread, read by the page's bridge calls). */
    protected volatile String pageUrl;
    /**
     * Null until initWebView runs in onCreate, and set back to null in onDestroy.
     */
    protected WebView webView = null;
    /**
     * Reward payload left here by a subclass bridge.
     */
    protected String rewardData;

    private static final String TAG = AdWebViewBaseActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initWebView looks up the web view.
        setContentView(R.layout.activity_ad_webview);
        setSwipeEnable(false);
        initWebView();
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        Window window = getWindow();
        // 设置透明
        window.setFormat(PixelFormat.TRANSLUCENT);

        webView = (WebView) findViewById(com.ixdatia.fitness.R.id.webView);

        WebSettings webSetting = webView.getSettings();
        // Script must be on for the bridges that subclasses add to work.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);

        // Lets page media start playing without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows a secure page to load some insecure sub-resources, as a browser does.
            webSetting.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            // Shows the message in a two-button dialog; the buttons confirm or cancel the pending
            // result. Only the first press of a held back key cancels, because repeats are
            // filtered out. The key listener returns false, so the dialog still handles the key
            // itself. Returning true marks the message as handled here.
            public boolean onJsAlert(WebView view, String url,
                                     final String message, final JsResult result) {
                DialogFactory.createGeneral2Dialog(AdWebViewBaseActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();

                            }
                        }, "", message, "", "").setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {
                                    result.cancel();
                                }
                                return false;
                            }
                        });
                return true;
            }

            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                DialogFactory.createGeneral2Dialog(currentActivity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        }, "", message, "", "").setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {
                                    result.cancel();
                                }
                                return false;
                            }
                        });
                return true;
            }

            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                // 构建一个Builder来显示网页中的对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        view.getContext());
                builder.setTitle("").setMessage(message);
                final EditText input = new EditText(view.getContext());
                input.setSingleLine();
                input.setText(defaultValue);
                builder.setView(input)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                result.confirm(input.getText().toString());
                            }
                        })
                        .setNeutralButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        });

                // Returning true consumes every key, back included, so the dialog can only be
                // closed with its buttons.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        Log.v("onJsPrompt", "keyCode==" + keyCode + "event="
                                + event);
                        return true;
                    }
                });

                // 显示
                builder.create().show();
                return true;
            }

            // 设置页面标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title) && (title.contains("http:") || title.contains("https:"))) {
                    // 标题是网址时不显示
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        onPageTitle(title);
                    }
                }
            }
        });

        // 跳转及网页的呈现
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the page now loading; subclass bridges compare it against the launch
                // host.
                pageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url == null) {
                    return false;
                }
                try {
                    if (url.contains("youzan.com")) {
                        openShopUrl(url);
                        return true;
                    } else if (url.startsWith("http")
                            || url.startsWith("https")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            return false;
                        } else {
                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                            return true;
                        }
                    } else if (url.startsWith("alipays")) {
                        return openExternalUrl(url);
                    } else if (url.startsWith("intent://")) {// 处理intent协议
                        try {
                            Intent intent;
                            // An intent URI is parsed with its component and selector cleared, so
                            // it is resolved only by its action, data and categories, with
                            // BROWSABLE added. It starts only when some activity matches, and the
                            // method returns true even when none does. A parse failure returns
                            // false.
                            intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                            if (list.size() > 0) {
                                startActivityIfNeeded(intent, -1);
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    } else if (url.startsWith("tbopen://")) {
                        return openExternalUrl(url);
                    } else if (url.startsWith("")) {
                        return openExternalUrl(url);
                    } else if (url.startsWith("")) {
                        return openExternalUrl(url);
                    } else if (url.startsWith("pinduoduo://")) {
                        return openExternalUrl(url);
                    } else {
                        goBackOrFinish();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception in the routing ends here, and the web view then does not load the
                // URL.
                return true;
            }
        });
    }

    private boolean openExternalUrl(String url) {
        // Opens the URL in whatever app handles it, as a new task. It returns true even when the
        // start throws, such as when no app is installed, so the web view never tries to load the
        // scheme itself.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Hook for shop-domain URLs; it does nothing by default.
     */
    protected void openShopUrl(String url) {
    }

    /**
     * Hook receiving page titles that are not addresses; it does nothing by default.
     */
    protected void onPageTitle(String title) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls see the new launch, and the new URL is
        // loaded into the existing web view.
        setIntent(intent);
        url = getIntent().getStringExtra("");
        if (webView != null)
            webView.loadUrl(url);
        Log.i("WebViewActivity", "onNewIntent-----" + url);
    }

    private void goBackOrFinish() {
        // When offline the screen closes at once. Otherwise it steps back in web history, or
        // closes when there is none.
        if (!NetWorkHelper.isNetworkAvailable((Context) currentActivity)) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes at once when offline. Otherwise it steps back in web history when possible, and
        // falls through to the default back handling when not.
        if (!NetWorkHelper.isNetworkAvailable((Context) currentActivity)) {
            finish();
        } else {
            if (goBackIfPossible(webView)) {
                return;
            }
            super.onBackPressed();
        }
    }

    private Boolean goBackIfPossible(WebView view) {
        // True only when the view is visible and had history to go back through, in which case it
        // has already stepped back.
        Boolean result = false;
        if (view.getVisibility() == View.VISIBLE) {
            if (view.canGoBack()) {
                view.goBack();
                result = true;
            }
        }
        return result;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause so the page's media and scripts pause with the screen.
        webView.onPause();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // resumeTimers acts on every web view in the process, so timers resume before this one is
        // destroyed. Any exception, such as the view already being null, is printed and ignored.
        super.onDestroy();
        try {
            webView.resumeTimers();
            // 释放资源
            webView.destroy();
            webView.setVisibility(View.GONE);
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
