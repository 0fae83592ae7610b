/*
 * Hosts a Tencent X5 WebView in a fragment and creates it lazily, the first time the fragment has
 * both been asked to load and has its view. onCreate reads the URL, id, title and title flag from
 * arguments and registers a login receiver. onCreateView binds the views and, if a load was
 * already asked for, runs lazyLoad again, so initWebView attaches the WebView and a WebViewUtil
 * bridge. Visibility and lifecycle callbacks push numeric events through that bridge and start or
 * end PageTracker pages under the util's current page key. Login broadcasts reload the page with
 * user data, and onDestroy releases the util, WebView, tracked pages and receiver.
 */
package com.bokecc.dance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.NoSignalException;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.JsSignUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.webview.WebCallBackTrigger;
import com.bokecc.dance.activity.webview.WebViewInterfaceImpl;
import com.bokecc.dance.activity.webview.WebViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.liblog.app.PageTracker;
import com.tencent.smtt.sdk.WebView;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {
    private static final String TAG = "WebViewFragment";
    @BindView(R.id.fragment_progressBar)
    ProgressBar mProg;
    @BindView(R.id.rl_fg_web)
    RelativeLayout rlFgWeb;
    @BindView(R.id.ll_web_title)
    LinearLayout llWebTitle;
    @BindView(R.id.tv_web_title)
    TextView tvWebTitle;
    @BindView(R.id.ll_load_error)
    LinearLayout llLoadError;
    @BindView(R.id.tv_reload)
    TextView tvReload;
    private String title;
    private Integer webViewId;
    private boolean showTitle; //是否显示自定义title
    private WebViewUtil webViewUtil;
    private WebView webView;

    private String errorMessage;
    /**
     * The argument URL with common params appended; the reload button always returns here, while
     * currentUrl follows each page start.
     */
    private String initialUrl;
    private String currentUrl;
    private boolean isSpecialPage;
    /**
     * Set once onCreateView has bound the views; initWebView needs them, so lazyLoad waits for
     * this flag.
     */
    private boolean viewCreated = false;

    /**
     * Set by the first lazyLoad call; onViewReady resets it to replay a deferred load, and after
     * that it stays true.
     */
    private boolean pendingInit = false;

    LoginReceiver loginReceiver;

    /**
     * Packs the four values into arguments under the same keys readArguments reads, so they
     * survive fragment recreation.
     */
    public static WebViewFragment newInstance(String mUrl, int webViewId, String title, boolean isShowTitle) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_WEBVIEW_URL", mUrl);
        bundle.putInt("EXTRA_WEBVIEW_ID", webViewId);
        bundle.putString("EXTRA_WEBVIEW_TITLE", title);
        bundle.putBoolean("EXTRA_WEBVIEW_SHOW_TITLE", isShowTitle);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    /**
     * Two orders reach initWebView. Called before the view exists, it sets pendingInit and
     * returns; onViewReady then clears the flag and calls back in, which reports, sets the flag
     * again and initializes. Called after the view exists, it reports, sets the flag and
     * initializes at once.
     */
    @Override
    protected void lazyLoad() {
        // reportShow runs only once the view exists. Before that, title and webViewId are logged on
        // a later call.
        if (this.viewCreated) {
            reportShow();
        }
        // After initialization pendingInit stays true, so later calls only run reportShow and never
        // build a second WebView.
        if (this.pendingInit) {
            return;
        }
        this.pendingInit = true;
        if (!viewCreated) {
            return;
        }
        AppLogger.debug("initWebView");
        initWebView();
    }

    /**
     * Re-registers the current page key with its stored page before starting it, then sends event
     * 301 to the page; before initWebView the util is null and both steps are skipped.
     */
    @Override
    protected void onUserVisible(){
        super.onUserVisible();
        AppLogger.debug(TAG, "onVisible");
        if (webViewUtil != null && webViewUtil.getCurrentPageKey() != null){
            PageTracker.getInstance().setPage(webViewUtil.getCurrentPageKey(), PageTracker.getInstance().getPage(webViewUtil.getCurrentPageKey()));
            PageTracker.getInstance().startPage(webViewUtil.getCurrentPageKey());
        }
        sendVisibleEvent(301);
    }

    /**
     * Mirrors onUserVisible in reverse order: it sends 302 first, then ends the tracked page.
     */
    @Override
    protected void onUserInvisible(){
        super.onUserInvisible();
        AppLogger.debug(TAG, "onInvisible");
        sendInvisibleEvent(302);
        if (webViewUtil != null && webViewUtil.getCurrentPageKey() != null) {
            PageTracker.getInstance().endPage(webViewUtil.getCurrentPageKey());
        }
    }

    /**
     * Event 305 is sent only on calls after initialization, when pendingInit is true again. An id
     * above 1, such as 3, logs the title with a prefix and flag 1; ids 0 and 1 log the bare title
     * with flag 0.
     */
    public void reportShow() {
        if(pendingInit){
            sendVisibleEvent(305);
        }
        if (webViewId > 1) {
            ActionLogger.LogSender.send("首页-" + title, "1");
        } else {
            ActionLogger.LogSender.send(title, "0");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the receiver is registered and before any view exists, so
        // lazyLoad and onCreateView can rely on title, showTitle and the URLs.
        readArguments();
        registerLoginReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("MainActivity,HomeFragment", "WebViewFragment:onCreateView");
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        // Binding must come before onViewReady, which may run initWebView against rlFgWeb and
        // tvReload.
        ButterKnife.bind(this, root);
        onViewReady();
        updateTitleVisibility();
        return root;
    }

    /**
     * When showTitle is true the title bar shows the argument title; otherwise GONE removes the
     * bar from the layout.
     */
    private void updateTitleVisibility() {
        if (showTitle) {
            llWebTitle.setVisibility(View.VISIBLE);
            tvWebTitle.setText(title);
        } else {
            llWebTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Replays a lazyLoad that arrived before the view; pendingInit is cleared so lazyLoad does not
     * take its early return.
     */
    private void onViewReady() {
        viewCreated = true;
        if (pendingInit) {
            pendingInit = false;
            lazyLoad();
        }
    }

    public void reload(boolean autoRefresh) {
        webView.reload();
    }

    /**
     * Waits 200 ms, then scrolls to the top and sends event 305; webView is checked again inside
     * because the runnable runs later. Nothing happens when no WebView exists yet.
     */
    public void scrollToTop() {
        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.scrollTo(0, 0);
                    }
                    sendVisibleEvent(305);
                }
            }, 200);
        }
    }


    /**
     * Without arguments every field keeps its default and currentUrl stays null, so no common
     * params are appended and initialUrl is null too.
     */
    private void readArguments() {
        if (getArguments() != null) {
            currentUrl = getArguments().getString("EXTRA_WEBVIEW_URL");
            title = getArguments().getString("EXTRA_WEBVIEW_TITLE");
            webViewId = getArguments().getInt("EXTRA_WEBVIEW_ID", 0);
            showTitle = getArguments().getBoolean("EXTRA_WEBVIEW_SHOW_TITLE", false);
            isSpecialPage = webViewId == 11;
        }

        if (currentUrl != null) {
            currentUrl = TextFormatUtils.appendCommonParams(currentUrl, "");
        }
        initialUrl = currentUrl;
    }

    /**
     * Reuses an existing WebView when the view is recreated, so page state carries over. It is
     * detached from its old parent first, because addView throws for a view that already has a
     * parent. It then fills the container below the progress bar.
     */
    private void initWebView() {
        if (webView == null) {
            webView = new WebView(getContext());
        }

        webView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.fragment_progressBar);
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        rlFgWeb.addView(webView, layoutParams);

        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if(NetWorkHelper.isNetworkAvailable(getHostActivity())) {
                    llLoadError.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    mProg.setVisibility(View.VISIBLE);
                    webView.loadUrl(initialUrl);
                }else{
                    ToastUtil.getInstance().showToastRes(R.string.network_error_please_check);
                }
            }
        });

        // A util from an earlier view of this fragment is taken off the bus before it is replaced.
        if (webViewUtil != null && EventBus.getDefault().isRegistered(webViewUtil)) {
            EventBus.getDefault().unregister(webViewUtil);
        }
        // The util receives currentUrl, which onPageStarted keeps updating; the callbacks below
        // drive the progress bar, the error panel and back navigation.
        webViewUtil = new WebViewUtil(getActivity(), webView, currentUrl, new WebViewInterfaceImpl() {

            @Override
            public void onProgressChanged(int percent) {
                // Progress 100 hides the bar; any other value shows it, so 40 shows the bar at 40.
                if (percent == 100) {
                    mProg.setVisibility(View.GONE);
                } else {
                    mProg.setVisibility(View.VISIBLE);
                }
                mProg.setProgress(percent);
            }

            @Override
            public void onPageStarted(String url) {
                currentUrl = url;
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                sendVisibleEvent(301);
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                // On any load error the page content is replaced by a centered generic message,
                // and the WebView is hidden behind the error panel, whose reload button restores
                // both.
                errorMessage = CommonUtils.getErrorMessage(getHostActivity(), new NoSignalException(), R.string.CommonError);
                webView.loadDataWithBaseURL(null, "<Center>" + errorMessage + "</Center>", "text/html", "utf-8", null);
                llLoadError.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

            }

            @Override
            public void viewAction(int action, String data) {
                switch (action) {
                    // Action 1005 steps back in WebView history only with a network and only when
                    // history exists; other actions are ignored.
                    case 1005:
                        if (!NetWorkHelper.isNetworkAvailable(getHostActivity())) {
                            return;
                        }
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        break;
                }
            }
        });

        // Pairs with the unregister check above, which takes the previous util off before this one
        // registers.
        webViewUtil.registerEventBus();
    }

    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginReceiver.ACTION_LOGIN_H5_SHUGEGE);
        filter.addAction(LoginReceiver.ACTION_LOGIN_H5);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app; it is registered
        // on the host activity in onCreate and removed in onDestroy.
        getHostActivity().registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterLoginReceiver() {
        // Nulling the field makes a second call a no-op; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (loginReceiver != null) {
            getHostActivity().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    /**
     * The JSON is encoded as UTF-8, then Base64 without line breaks, then URL-encoded, and
     * appended as the userinfo parameter together with the common params; with no JSON only the
     * common params are added. An empty URL loads nothing, and any encoding failure is printed and
     * the load skipped.
     */
    private void loadUrlWithUserInfo(String url, String userInfoJsonString) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            String targetUrl = TextUtils.isEmpty(userInfoJsonString) ? TextFormatUtils.appendCommonParams(url, "") : TextFormatUtils.appendCommonParams(url, "userinfo=" + URLEncoder.encode(new String(Base64.encode(userInfoJsonString.getBytes("UTF-8"), Base64.NO_WRAP))));
            webView.loadUrl(targetUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the listed comma-separated keys whose values are present and not JSON null,
     * copying each as a string. For fields "uid,name" and {"uid":5,"name":null,"age":3} the result
     * is {"uid":"5"}. Returns null for empty fields, when no key matches, or when the JSON cannot
     * be parsed. Keys are not trimmed, so "uid, name" looks up " name".
     */
    private String filterUserInfo(String fields, String userInfoJsonString) {
        if (TextUtils.isEmpty(fields)) {
            return null;
        }
        String[] fieldArgs = fields.split(",");
        String userInfoRet = null;
        try {
            JSONObject jsonObject = new JSONObject(userInfoJsonString);
            JSONObject filterJsonObject = new JSONObject();
            for (int i = 0; i < fieldArgs.length; i++) {
                String fieldKey = fieldArgs[i];
                if (!jsonObject.isNull(fieldKey)) {
                    filterJsonObject.put(fieldKey, jsonObject.optString(fieldKey));
                }
            }
            if (filterJsonObject.length() > 0) {
                userInfoRet = filterJsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfoRet;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG, "onResume");
        if (webView != null) {
            webView.onResume();
        }
        // pageId comes from the base class; the page starts only while the fragment is visible to
        // the user, the same condition onPause checks.
        if(isVisibleToUser()) {
            PageTracker.getInstance().startPage(pageId);
        }
        sendVisibleEvent(301);
    }

    /**
     * Sends the code to the page through the util's bridge with an empty callback; before
     * initWebView it does nothing.
     */
    private void sendVisibleEvent(int WEB_ON_VISIBLE) {
        if (webViewUtil == null) {
            return;
        }
        WebCallBackTrigger callBackTrigger = new WebCallBackTrigger();
        callBackTrigger.event = WEB_ON_VISIBLE;
        webViewUtil.bridgeTrigger(callBackTrigger, new WebCallBackTrigger.OnJsCallBack() {
            @Override
            public void event(int event) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page only while visible, the same condition onResume uses to start one.
        if(isVisibleToUser()) {
            if (webViewUtil != null && webViewUtil.getCurrentPageKey() != null) {
                PageTracker.getInstance().endPage(webViewUtil.getCurrentPageKey());
            }
        }
        AppLogger.info(TAG, "onPause");
        if (webView != null) {
            webView.onPause();
        }
        sendInvisibleEvent(302);
    }

    private void sendInvisibleEvent(int WEB_ON_INVISIBLE) {
        if (webViewUtil == null) {
            return;
        }
        WebCallBackTrigger callBackTrigger = new WebCallBackTrigger();
        callBackTrigger.event = WEB_ON_INVISIBLE;
        webViewUtil.bridgeTrigger(callBackTrigger, new WebCallBackTrigger.OnJsCallBack() {
            @Override
            public void event(int event) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The util is released before the WebView it wraps is destroyed; its page keys are then
        // removed from PageTracker so they do not outlive the fragment.
        if (webViewUtil != null) {
            webViewUtil.release();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (webViewUtil != null) {
            for (String key:webViewUtil.getPageKeys()) {
                PageTracker.getInstance().removePage(key);
            }
        }
        unregisterLoginReceiver();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    private class LoginReceiver extends BroadcastReceiver {

        public static final String ACTION_LOGIN_H5_SHUGEGE = "com.bokecc.dance.login.h5.shugege";
        public static final String ACTION_LOGIN_H5 = "com.bokecc.dance.login.h5";

        /**
         * ACTION_LOGIN_H5 loads the broadcast URL with the requested account fields when this
         * fragment's util reports itself as the current WebView. Otherwise it acts only when
         * currentUrl carries an empty "&uid=&" segment: that segment is cut out, the current user
         * id is appended as uid, and the page reloads.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debug(TAG, "receiver login");
            String action = intent.getAction();
            switch (action) {
                case ACTION_LOGIN_H5:
                    String url = intent.getStringExtra("EXTRA_WEBVIEW_URL");
                    String field = intent.getStringExtra("EXTRA_WEBVIEW_PARAMS");
                    String userInfoJsonString = filterUserInfo(field, Account.toJsonString(AccountUtils.getAccount()));
                    if (webViewUtil != null && webViewUtil.isCurrentWebView()) {
                        loadUrlWithUserInfo(url, userInfoJsonString);
                    } else {
                        if (webView != null && !TextUtils.isEmpty(currentUrl) && currentUrl.contains("&uid=&")) {
                            currentUrl = currentUrl.replace("&uid=&", "");
                            currentUrl = currentUrl + "&uid=" + AccountUtils.getUserId();
                            AppLogger.debug(TAG, "mUrl " + currentUrl);
                            webView.loadUrl(currentUrl);
                        }
                    }
                    break;
                case ACTION_LOGIN_H5_SHUGEGE:
                    // The auth callback name comes from the util; without one, or before the
                    // WebView exists, the broadcast is ignored.
                    if (webViewUtil != null && webView != null && !TextUtils.isEmpty(webViewUtil.getShuGeGeAuthCallBack())) {
                        // The built JavaScript string is loaded as a URL, which runs the callback
                        // inside the page.
                        String callback = JsSignUtils.buildJsCall(AccountUtils.getUserId(), webViewUtil.getShuGeGeAuthCallBack());
                        webView.loadUrl(callback);
                    }
                    break;
                default:
            }
        }
    }
}
