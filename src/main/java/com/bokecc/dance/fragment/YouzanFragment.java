/*
 * Shows a Youzan store page in the YouzanBrowser that the parent fragment supplies, loading the
 * URL passed in through newInstance arguments. onViewCreated reads the arguments, subscribes
 * share, auth and file-chooser events, installs web and chrome clients, sets up the
 * back-to-live-room button, and only then loads the page. Auth events fetch a token from the
 * backend: a login token when the page forces login, otherwise an init token. syncToken then
 * pushes that token to both the SDK and the browser. The host activity is cast to BaseActivity2
 * for its header, so the fragment must run inside such an activity.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.SchemeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;
import com.bokecc.dance.app.GlobalApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.YouzanModel;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;
import com.youzan.androidsdkx5.plugin.WebClientWrapper;

public class YouzanFragment extends YZWebViewFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page address read from the arguments, or an empty string when the key is absent; also
     * checked for the live-room marker in setupLiveRoomButton.
     */
    private String url;
    private YouzanBrowser browser;
    /**
     * Starts from the argument value and can only be switched on again by the URL check in
     * setupLiveRoomButton; it decides whether the back-to-live-room view is shown.
     */
    private boolean fromLiveRoom = false;
    private TextView backToLiveRoomView;
    /**
     * Flips on each shouldOverrideUrlLoading call; the header is reset whenever it ends up true.
     */
    private boolean isErrorPage = false;

    /**
     * Both values go in through putSerializable, and onViewCreated reads them back with getString
     * and getBoolean; this works because the String and Boolean are stored as they are.
     */
    public static YouzanFragment newInstance(String url, boolean fromLiveRoom) {

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_WEBVIEW_URL", url);
        args.putSerializable("mIsFromLiveRoom", fromLiveRoom);
        YouzanFragment fragment = new YouzanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBrowserId() {
        return R.id.view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read without a null check, so the fragment has to be created through
        // newInstance.
        Bundle bundle = getArguments();

        url = bundle.getString("EXTRA_WEBVIEW_URL", "");
        fromLiveRoom = bundle.getBoolean("mIsFromLiveRoom");

        backToLiveRoomView = view.findViewById(R.id.tv_back_to_live_room);
        // initBrowser must run first because every later call uses the browser field.
        // Subscriptions and clients are installed before loadUrl so that the first page load
        // already reports through them.
        initBrowser();
        bindBrowserEvents();
        setupLiveRoomButton();
        browser.loadUrl(url);
        ((BaseActivity2) getHostActivity()).getHeader().initHeader();
        ((BaseActivity2) getHostActivity()).getHeader().setIvFinishViewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                browser.sharePage();
            }
        });
    }

    private void initBrowser() {
        browser = getBrowser();
    }

    private void bindBrowserEvents() {

        // Share requests with no data or an empty link are dropped. Otherwise image, link,
        // description and title are passed on to IntentUtils.shareVideo along with fixed extra
        // arguments.
        browser.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel data) {
                if (data == null || TextUtils.isEmpty(data.getLink())){
                    return;
                }
                IntentUtils.shareVideo(getHostActivity(), data.getImgUrl(), data.getLink(), data.getDesc(), "", data.getTitle(), "分享",  2, "18");
            }
        });

        //登录鉴权
        browser.subscribe(
                new AbsAuthEvent() {
                    @Override
                    public void call(final Context context, boolean forceLogin) {
                        // With forceLogin the user must be logged in before the login token is
                        // requested. Without it an init token is fetched straight away. In both
                        // branches a failed request shows the message and finishes the host
                        // activity.
                        if (forceLogin) {
                            LoginUtil.checkLogin(context, new LoginUtil.SimpleLoginCallback() {
                                @Override
                                public void onLogin() {
                                    ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                                            ApiRequestHelper.getBasicService2().loginYouzanToken(), new SimpleResponseCallback() {
                                                @Override
                                                public void onSuccess(Object result, ResponseCallback.ResponseInfo info) throws Exception {
                                                    onTokenLoaded((YouzanModel) result, info);
                                                }

                                                // A plain helper rather than an override; onSuccess
                                                // casts the untyped result to YouzanModel before
                                                // handing it here.
                                                public void onTokenLoaded(final YouzanModel model, ResponseCallback.ResponseInfo info) throws Exception {
                                                    syncToken(model);
                                                }

                                                @Override
                                                public void onFailure(String message, int status_code) throws Exception {
                                                    ToastUtil.getInstance().showToast5(message);
                                                    getHostActivity().finish();
                                                }
                                            });
                                }


                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    browser.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (browser.canGoBack()) {
                                                browser.pageGoBack();
                                            } else {
                                                getHostActivity().finish();
                                            }
                                        }
                                    },50);

                                }
                            });
                        } else {
                            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                                    ApiRequestHelper.getBasicService2().initYouzanToken(), new SimpleResponseCallback() {
                                        @Override
                                        public void onSuccess(Object result, ResponseCallback.ResponseInfo info) throws Exception {
                                            onTokenLoaded((YouzanModel) result, info);
                                        }

                                        public void onTokenLoaded(final YouzanModel model, ResponseCallback.ResponseInfo info) throws Exception {
                                            syncToken(model);
                                        }

                                        @Override
                                        public void onFailure(String message, int status_code) throws Exception {
                                            ToastUtil.getInstance().showToast5(message);
                                            getHostActivity().finish();
                                        }
                                    });
                        }
                    }
                });
        browser.setWebViewClient(new WebClientWrapper(getHostActivity()){
            @Override
            public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
                // A load error resets the host header after the wrapper's own handling.
                super.onReceivedError(webview, request, error);
                ((BaseActivity2) getHostActivity()).getHeader().resetHeader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // The flag becomes true only when it was false and the URL is not a scheme URL;
                // any other case sets it false. Three plain web URLs in a row give true, false,
                // true, and a scheme URL always gives false.
                if (!isErrorPage && !SchemeUtils.isSchemeUrl(url)){
                    isErrorPage = true;
                } else {
                    isErrorPage = false;
                }
                if (isErrorPage){
                    ((BaseActivity2) getHostActivity()).getHeader().resetHeader();
                }
                // The wrapper still decides whether loading is overridden; this override only
                // updates the header state.
                return super.shouldOverrideUrlLoading(webview, url);
            }
        });

        browser.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webview, String title) {
                super.onReceivedTitle(webview, title);
                // Empty titles are ignored, so the header keeps the previous title.
                if (!TextUtils.isEmpty(title)) {
                    ((BaseActivity2) getHostActivity()).getHeader().setTitle(title);
                }
            }
        });

        browser.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent intent, int position) throws ActivityNotFoundException {
                // The flag is set before the chooser starts. The position is used as the request
                // code, which returns to onActivityResult and is passed on to receiveFile.
                GlobalApplication.isOtherLoginOrShare = true;
                startActivityForResult(intent, position);
            }
        });
    }

    private void setupLiveRoomButton() {
        // A URL containing "pagetype=live" turns the button on even when the argument was false;
        // nothing here turns it off once it is set.
        if (url.contains("pagetype=live")) {
            fromLiveRoom = true;
        }

        if (fromLiveRoom) {
            backToLiveRoomView.setVisibility(View.VISIBLE);
        } else {
            backToLiveRoomView.setVisibility(View.GONE);
        }

        backToLiveRoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Tapping the button only finishes the host activity.
                getHostActivity().finish();
            }
        });
    }

    /**
     * Copies access token and cookie key/value into a YouzanToken, syncs it with the SDK using the
     * host activity, then with this browser. model must be non-null.
     */
    private void syncToken(final YouzanModel model) {
        final YouzanToken youzanToken = new YouzanToken();
        youzanToken.setAccessToken(model.access_token);
        youzanToken.setCookieKey(model.cookie_key);
        youzanToken.setCookieValue(model.cookie_value);
        YouzanSDK.sync(getHostActivity(), youzanToken);
        browser.sync(youzanToken);
    }

    @Override
    public boolean shouldHandleBack() {
        // Returns true when a page of browser history was consumed; otherwise the superclass
        // decides.
        if (browser.pageCanGoBack()) {
            browser.pageGoBack();
            return true;
        }
        return super.shouldHandleBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_youzan;
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current browser page.
        browser.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are delivered to the browser; cancelled file choices are not
        // passed on.
        if (resultCode == Activity.RESULT_OK) {
            browser.receiveFile(requestCode, data);
        }
    }
}
